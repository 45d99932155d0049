package io.zaltabex.presentation.dashboard.view

/** Ключ по умолчанию для элементов сетки: всегда возвращает null. */
object ProjectsGridNullLambda : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item maps to null.
     */
    override fun invoke(p1: Any?) = null
}
