/*
 * Acts as a zero-argument provider of a ToolDispatcher, so it can be passed wherever a Function0
 * is expected. Each invoke runs a new Koin lookup with the stored qualifier and parameters and
 * does not cache the result.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.domain.ai.usecases.ToolDispatcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves a ToolDispatcher from the component's own scope, or from Koin's root scope otherwise.
 */
internal class ToolDispatcherLookup(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ToolDispatcher> {
    override fun invoke(): ToolDispatcher {
        // This type check comes first because a KoinScopeComponent is also a KoinComponent, and
        // the smart cast is what exposes scope here.
        return if (thisInject is KoinScopeComponent) {
            thisInject.scope.get(ToolDispatcher::class, qualifier, parameters)
        } else {
            thisInject.getKoin().get(ToolDispatcher::class, qualifier, parameters)
        }
    }
}
