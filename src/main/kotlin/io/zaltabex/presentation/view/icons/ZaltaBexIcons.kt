package io.zaltabex.presentation.view.icons

/** Receiver of ZaltaBex's own icon vectors (`ZaltaBexIcons.Xxx`). */
object ZaltaBexIcons
