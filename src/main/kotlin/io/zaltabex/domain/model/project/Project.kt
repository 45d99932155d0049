package io.zaltabex.domain.model.project

import io.zaltabex.domain.model.project.appscreen.screen.Screen
import kotlinx.serialization.Serializable
import java.util.UUID

/** A user's app project, stored as JSON by the project repository. */
@Serializable
data class Project(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val packageName: String = "",
    val authorName: String = "",
    val authorPictureUrl: String = "",
    val ownerId: String = "",
    val screenHolder: ScreenHolder = ScreenHolder(),
    val lastModified: Long = System.currentTimeMillis(),
)

/** The project's screens, in order. */
@Serializable
class ScreenHolder(val screens: MutableList<Screen> = mutableListOf(Screen(name = "Home"))) {
    fun addScreen(name: String, screen: Screen) {
        screens.add(screen.copy(name = name))
    }

    fun deleteScreen(screen: Screen) {
        screens.remove(screen)
    }
}
