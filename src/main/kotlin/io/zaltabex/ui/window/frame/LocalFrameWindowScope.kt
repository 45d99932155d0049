package io.zaltabex.ui.window.frame

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.window.FrameWindowScope

/** The scope of the window being composed; `main()` provides it inside `Window { }`. */
val LocalFrameWindowScope = staticCompositionLocalOf<FrameWindowScope> {
    error("LocalFrameWindowScope not provided")
}
