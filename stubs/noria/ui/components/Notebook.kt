// Stand-in for the host IDE's notebook: draws its cells in order, each in a scope of its key, the focused one focused.
package noria.ui.components

import androidx.compose.runtime.MutableState
import fleet.compose.foundation.FocusBinding
import noria.NoriaContext
import noria.ui.core.ScrollState

class NotebookCellState<K, S>(val key: K, val state: S)

@Suppress("UNUSED_PARAMETER")
fun <K, S> NoriaContext.notebook(
  cells: List<NotebookCellState<K, S>>,
  focusState: FocusBinding<K?>,
  scrollState: MutableState<ScrollState>,
  cellUIAndModifierFun: (NoriaContext, K, S) -> Unit,
) {
  val focusedKey = focusState.readFocused(this)
  for (cell in cells) {
    cellUIAndModifierFun(child(key = cell.key, focused = cell.key == focusedKey), cell.key, cell.state)
  }
}
