/*
 * Draws a cell's footer row. The elapsed time is shown on the left and the exit code is pushed to
 * the right edge. Each is drawn only when its value is not null, so a cell with neither value gets
 * an empty row.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.UiText
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import kotlin.time.Duration.Companion.nanoseconds
import noria.ui.withModifier

internal class MarineCellFooterRowContent(val elapsedTime: Long?, val exitCode: Int?) : Function1<RowScope, Unit> {
  override fun invoke(rowScope: RowScope) {
    with(rowScope) {
      // The raw Long is read as a count of nanoseconds and then turned into a Duration for
      // formatting.
      elapsedTime?.let { elapsedTime ->
        UiText(elapsedTime.nanoseconds.prettyPrint(3),
               color = getTheme()[ThemeKeys.textTertiary])
      }
      exitCode?.let { exitCode ->
        withModifier(Modifier.fillMaxWidth()) {
          Box(contentAlignment = Alignment.TopEnd) {
            UiText("Exit code: $exitCode", color = getTheme()[ThemeKeys.textTertiary])
          }
        }
      }
    }
  }
}
