package io.zaltabex.domain.model.parameter.wrapper

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/** A two-dimensional alignment the user picks; [alignment] is its Compose value, [codeName] its name in code. */
enum class AlignmentWrapper(val alignment: Alignment, val codeName: String) {
    TopStart(Alignment.TopStart, "TopStart"),
    TopCenter(Alignment.TopCenter, "TopCenter"),
    TopEnd(Alignment.TopEnd, "TopEnd"),
    CenterStart(Alignment.CenterStart, "CenterStart"),
    Center(Alignment.Center, "Center"),
    CenterEnd(Alignment.CenterEnd, "CenterEnd"),
    BottomStart(Alignment.BottomStart, "BottomStart"),
    BottomCenter(Alignment.BottomCenter, "BottomCenter"),
    BottomEnd(Alignment.BottomEnd, "BottomEnd"),
}

/** A horizontal alignment (in a Column, or the align modifier in one). */
enum class AlignmentHorizontalWrapper(val alignment: Alignment.Horizontal, val codeName: String) {
    Start(Alignment.Start, "Start"),
    CenterHorizontally(Alignment.CenterHorizontally, "CenterHorizontally"),
    End(Alignment.End, "End"),
}

/** A vertical alignment (in a Row, or the align modifier in one). */
enum class AlignmentVerticalWrapper(val alignment: Alignment.Vertical, val codeName: String) {
    Top(Alignment.Top, "Top"),
    CenterVertically(Alignment.CenterVertically, "CenterVertically"),
    Bottom(Alignment.Bottom, "Bottom"),
}

/** A horizontal arrangement of a Row or LazyRow. */
enum class ArrangementHorizontalWrapper(val arrangement: Arrangement.Horizontal, val codeName: String) {
    Start(Arrangement.Start, "Start"),
    Center(Arrangement.Center, "Center"),
    End(Arrangement.End, "End"),
    SpaceBetween(Arrangement.SpaceBetween, "SpaceBetween"),
    SpaceEvenly(Arrangement.SpaceEvenly, "SpaceEvenly"),
    SpaceAround(Arrangement.SpaceAround, "SpaceAround"),
}

/** A vertical arrangement of a Column or LazyColumn. */
enum class ArrangementVerticalWrapper(val arrangement: Arrangement.Vertical, val codeName: String) {
    Top(Arrangement.Top, "Top"),
    Center(Arrangement.Center, "Center"),
    Bottom(Arrangement.Bottom, "Bottom"),
    SpaceBetween(Arrangement.SpaceBetween, "SpaceBetween"),
    SpaceEvenly(Arrangement.SpaceEvenly, "SpaceEvenly"),
    SpaceAround(Arrangement.SpaceAround, "SpaceAround"),
}

/** The arrangement a Column-like container uses: the chosen one, else spaced by [spacedByDp], else Top. */
fun verticalArrangementOf(wrapper: ArrangementVerticalWrapper?, spacedByDp: Float?): Arrangement.Vertical =
    wrapper?.arrangement ?: spacedByDp?.let { Arrangement.spacedBy(it.dp) } ?: Arrangement.Top

/** The arrangement a Row-like container uses: the chosen one, else spaced by [spacedByDp], else Start. */
fun horizontalArrangementOf(wrapper: ArrangementHorizontalWrapper?, spacedByDp: Float?): Arrangement.Horizontal =
    wrapper?.arrangement ?: spacedByDp?.let { Arrangement.spacedBy(it.dp) } ?: Arrangement.Start
