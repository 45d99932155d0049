/*
 * Holds a run platform's text label together with its emoji string.
 */
package io.zaltabex.presentation.projecteditor.view

data class RunPlatform(val label: String, val emoji: String)
