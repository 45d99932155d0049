/*
 * Serves as a provider function that resolves a UiBuilderOperator from Koin on every call. It
 * passes the stored qualifier and the parameter factory through unchanged.
 */
package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.uibuilder.usecases.UiBuilderOperator

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [UiBuilderOperator] from the component's own scope, or from the root scope otherwise. */
class UiBuilderOperatorLookup(
  private val koinComponent: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : () -> UiBuilderOperator {
  /**
   * The opt-in covers the Koin internal API used below to reach the scopes.
   */
  @OptIn(KoinInternalApi::class)
  override fun invoke(): UiBuilderOperator {
    // A scoped component resolves from its own scope, and any other component falls back to the
    // root scope.
    return if (koinComponent is KoinScopeComponent) {
      koinComponent.scope.get(UiBuilderOperator::class, qualifier, parameters)
    } else {
      koinComponent.getKoin().scopeRegistry.rootScope.get(UiBuilderOperator::class, qualifier, parameters)
    }
  }
}
