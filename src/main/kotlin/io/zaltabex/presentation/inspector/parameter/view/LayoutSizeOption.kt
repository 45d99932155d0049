package io.zaltabex.presentation.inspector.parameter.view

/** Size policy options for width/height modifiers. */
internal enum class LayoutSizeOption {
    Wrap,
    Fill,
    Fixed;

    /**
     * Text is spelled out, so renaming a constant keeps the displayed label.
     */
    override fun toString(): String = when (this) {
        Wrap -> "Wrap"
        Fill -> "Fill"
        Fixed -> "Fixed"
    }
}
