/*
 * Exposes a PTY output editor as an EditorModel: reads come from the terminal state, while edits
 * are queued on the cell state as a MarineCellMutation.
 */
package fleet.marine.frontend

import andel.editor.Editor
import andel.editor.MutableEditor

import androidx.compose.runtime.State

import fleet.frontend.run.impl.pty.model.PtyOutputState

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

import noria.StateCell
import noria.model.components.editor.EditorModel

class MarineCellEditorModel(
  private val terminalStateCell: State<PtyOutputState>,
  private val cellState: StateCell<MarineCell>,
) : EditorModel {
  override val editor: Editor get() = terminalStateCell.value.editorState

  /**
   * The returned Job is the deferred itself, which MarineCellMutation completes or fails when the
   * update runs.
   */
  override fun mutate(f: (MutableEditor) -> Unit): Job {
    val deferred = CompletableDeferred<Unit>()
    cellState.update(MarineCellMutation(f, deferred))
    return deferred
  }
}
