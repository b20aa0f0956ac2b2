/*
 * Draws a cell header: a column of prompt text with a status icon overlaid in the top end corner.
 * When the cell is focused, the current prompt is always shown, and the history prompt appears
 * above it only if the two texts differ. When the cell is unfocused, the history prompt replaces
 * the current one if it exists. The status picks the icon: nothing for Created, a history icon
 * while Waiting, a green checkmark when Complete and a spinner while Running.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import fleet.frontend.icons.IconKeys
import fleet.marine.common.MarineCellStatus
import noria.ui.withModifier

internal class MarineCellHeaderContent(val isFocused: Boolean, val historyPrompt: MarinePrompt?, val prompt: MarinePrompt, val textSpec: TextSpec, val cellStatus: MarineCellStatus) : Function1<BoxScope, Unit> {
  override fun invoke(boxScope: BoxScope) {
    with(boxScope) {
      Column {
        if (isFocused) {
          // Comparing texts avoids a repeated line; for example, history "ls" with prompt "ls"
          // renders "ls" only once.
          if (historyPrompt != null && historyPrompt.text != prompt.text) {
            UiText(historyPrompt.text, color = getTheme()[ThemeKeys.textTertiary], textSpec = textSpec)
          }
          promptView(prompt, textSpec = textSpec)
        }
        else {
          if (historyPrompt != null) {
            promptView(historyPrompt, textSpec = textSpec)
          }
          else {
            promptView(prompt, textSpec = textSpec)
          }
        }
      }
      // matchParentSize fits this overlay to the size set by the column without adding to it, so
      // the status icon never changes the header's height.
      Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
        withModifier(Modifier.fillMaxWidth()) {
          Box(contentAlignment = Alignment.TopEnd) {
            Box(contentAlignment = Alignment.Center) {
              when (cellStatus) {
                MarineCellStatus.Created -> {
                }
                MarineCellStatus.Waiting -> Icon(iconKey = IconKeys.Vcs.history)
                is MarineCellStatus.Complete -> Icon(iconKey = IconKeys.checkmark,
                                                     colorOverrides = mapOf("icon" to getTheme()[ThemeKeys.iconBackgroundGreen]))
                MarineCellStatus.Running -> ProgressSpinner()
              }.let { } // used as an expression so the when stays exhaustive
            }
          }
        }
      }
    }
  }
}
