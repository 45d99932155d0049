package io.zaltabex.presentation.uibuilder.view.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** What the tour's overlay asks of the [OnboardingManager]. */
sealed interface OnboardingAction {
    data object Start : OnboardingAction
    data object Next : OnboardingAction
    data object Previous : OnboardingAction
    data object Finish : OnboardingAction
}

/** One step of the UI builder's tour. */
data class OnboardingStep(val title: String, val text: String)

/** The layout offsets the tour may place its card by; it reads none yet. */
class OnboardingLayoutOffsets

/** The UI builder's tour: [currentStep] is the step shown, or null while the tour is closed. */
class OnboardingManager(val steps: List<OnboardingStep> = defaultSteps) {
    var currentStep: Int? by mutableStateOf(null)
        private set

    fun handleAction(action: OnboardingAction) {
        currentStep = when (action) {
            OnboardingAction.Start -> 0
            OnboardingAction.Next -> currentStep?.let { it + 1 }?.takeIf { it < steps.size }
            OnboardingAction.Previous -> currentStep?.let { (it - 1).coerceAtLeast(0) }
            OnboardingAction.Finish -> null
        }
    }

    companion object {
        val defaultSteps = listOf(
            OnboardingStep("Paleta", "Arrastra un componente al lienzo, o haz clic para añadirlo al contenedor seleccionado."),
            OnboardingStep("Lienzo", "Haz clic en un nodo para seleccionarlo. Supr lo elimina, Esc quita la selección, Ctrl+Z / Ctrl+Y deshacen y rehacen."),
            OnboardingStep("Árbol de nodos", "Reordena los nodos con las flechas o muévelos dentro de otro contenedor."),
            OnboardingStep("Inspector", "Edita los parámetros, modificadores y acciones del nodo seleccionado."),
            OnboardingStep("Pantallas", "Añade, renombra, duplica, reordena o elimina las pantallas de la app."),
        )
    }
}
