/*
 * Resolves AiAssistantUseCases from Koin each time it is invoked, using the stored qualifier and
 * parameters. A receiver that is a KoinScopeComponent is looked up in its own scope, and any other
 * receiver in the global Koin container.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.domain.ai.usecases.AiAssistantUseCases
import org.koin.core.parameter.ParametersHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.Qualifier

class AiAssistantUseCasesProvider(
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> AiAssistantUseCases {
    public override operator fun invoke(): AiAssistantUseCases =
        if (receiver is KoinScopeComponent) {
            receiver.scope.get(AiAssistantUseCases::class, qualifier, parameters)
        } else {
            receiver.getKoin().get(
                AiAssistantUseCases::class, qualifier, parameters
            )
        }
}
