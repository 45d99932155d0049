package io.zaltabex.platform.keyboard

/** Name of the key that shortcuts combine with on this system: "Cmd" on macOS, else "Ctrl". */
val ctrlKeyStr: String =
    if (System.getProperty("os.name").orEmpty().startsWith("Mac", ignoreCase = true)) "Cmd" else "Ctrl"
