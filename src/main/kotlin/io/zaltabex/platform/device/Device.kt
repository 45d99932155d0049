package io.zaltabex.platform.device

/** A target the preview app can run on; devices are told apart by [getDeviceName]. */
sealed interface Device {
    fun getDeviceName(): String

    /** The web browser of this computer. */
    data object Web : Device {
        override fun getDeviceName(): String = "Web browser"
    }

    /** A desktop window of this computer. */
    data object Desktop : Device {
        override fun getDeviceName(): String = "Desktop"
    }
}
