/*
 * Lists the two deployment platforms, each with the label text to display.
 */
package io.zaltabex.domain.mobiledeployment.model

enum class MobileDeploymentTab(val label: String) {
    Android("Android"),
    Ios("iOS"),
}
