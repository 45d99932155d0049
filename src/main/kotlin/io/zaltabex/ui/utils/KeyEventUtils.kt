package io.zaltabex.ui.utils

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

/** True for the "+" key: plus, "=" (plus without Shift on most layouts) or the keypad's plus. */
fun KeyEvent.isPlusPressed(): Boolean = key == Key.Plus || key == Key.Equals || key == Key.NumPadAdd

/** True for the "-" key or the keypad's minus. */
fun KeyEvent.isMinusPressed(): Boolean = key == Key.Minus || key == Key.NumPadSubtract
