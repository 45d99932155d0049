/*
 * Wraps an OnboardingManager as a plain function, so callers can pass onboarding actions along
 * while each call goes straight to handleAction.
 */
package io.zaltabex.presentation.uibuilder.view

import io.zaltabex.presentation.uibuilder.view.onboarding.OnboardingAction
import io.zaltabex.presentation.uibuilder.view.onboarding.OnboardingManager

internal class OnboardingActionHandler(
    private val receiver: OnboardingManager,
) : (OnboardingAction) -> Unit {
    override fun invoke(action: OnboardingAction) {
        receiver.handleAction(action)
    }
}
