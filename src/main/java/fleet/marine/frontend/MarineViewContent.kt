/*
 * Lays out the marine view. With no cells it fills the space with MarineViewBox. Otherwise it
 * shows a notebook whose cells come from notebookState and whose focus follows the cell UID held
 * in selectorState. Every cell is drawn by one MarineNotebookCellContent built from the same
 * shared state.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.foundation.FocusBinding
import fleet.compose.theme.text.TextSpec
import fleet.navigation.common.api.PtyOutput

import kotlinx.coroutines.channels.Channel

import noria.Cell
import noria.StateCell
import noria.readNonReactive
import noria.remember
import noria.ui.components.NotebookCellState
import noria.ui.components.notebook
import noria.ui.core.ScrollState
import noria.ui.withModifier

internal fun ColumnScope.MarineViewContent(
  notebookState: Cell<List<StateCell<MarineCell>>>,
  scrollState: MutableState<ScrollState>,
  keyboard: Cell<Channel<StdinCommand>>,
  ptyOutput: PtyOutput,
  outputHolder: PtyOutputSubscriberEntity,
  history: Cell<List<String>>,
  prompt: Cell<MarinePrompt>,
  selectorState: StateCell<MarineCellFocus?>,
  ansiTextSpecs: TextSpec,
  paddingWidth: Dp,
) {
  if (notebookState.read().isEmpty()) {
    withModifier(Modifier.fillMaxSize(), MarineViewBox)
  } else {
    // Remembered so that the same binding survives recomposition. Reading focus gives the selected
    // cell's UID, and changing focus moves the selection while keeping the focused part.
    val focusState = remember {
      FocusBinding(
        readFocused = {
          SelectedCellUidGetter(selectorState)
        },
        changeFocus = { uid ->
          SelectedCellUidSetter(selectorState, uid)
        }
      )
    }

    // Each cell's UID is read without subscribing, while the list itself is read reactively, so
    // added or removed cells re-render the notebook.
    val notebookCellsState = notebookState.read().map { cell ->
      NotebookCellState(cell.readNonReactive().uid, cell)
    }
    notebook(
      cells = notebookCellsState,
      focusState = focusState,
      scrollState = scrollState,
      cellUIAndModifierFun =
        MarineNotebookCellContent(
          keyboard,
          ptyOutput,
          outputHolder,
          history,
          notebookState,
          prompt,
          selectorState,
          ansiTextSpecs,
          paddingWidth,
        )
    )
  }
}
