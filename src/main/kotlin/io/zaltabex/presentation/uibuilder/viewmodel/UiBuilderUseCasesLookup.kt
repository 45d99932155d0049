/*
 * Serves as a provider function that resolves UiBuilderUseCases from Koin on every call. The
 * qualifier and the parameter factory given at construction are forwarded unchanged.
 */
package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.uibuilder.usecases.UiBuilderUseCases

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves [UiBuilderUseCases] from the component's own scope, or from the root scope otherwise. */
class UiBuilderUseCasesLookup(
  private val koinComponent: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : () -> UiBuilderUseCases {
  /**
   * The opt-in covers the Koin internal API used below to reach the scopes.
   */
  @OptIn(KoinInternalApi::class)
  override fun invoke(): UiBuilderUseCases {
    // Resolution uses the component's own scope when it has one, and otherwise uses the root
    // scope.
    return if (koinComponent is KoinScopeComponent) {
      koinComponent.scope.get(UiBuilderUseCases::class, qualifier, parameters)
    } else {
      koinComponent.getKoin().scopeRegistry.rootScope.get(UiBuilderUseCases::class, qualifier, parameters)
    }
  }
}
