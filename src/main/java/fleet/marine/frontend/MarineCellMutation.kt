/*
 * Applies an editor function to a cell's output editor state as a cell update, and reports the
 * outcome through a deferred.
 */
package fleet.marine.frontend

import andel.editor.MutableEditor
import andel.editor.mutate

import kotlinx.coroutines.CompletableDeferred

internal class MarineCellMutation(
  private val f: (MutableEditor) -> Unit,
  private val deferred: CompletableDeferred<Unit>,
) : (MarineCell) -> MarineCell {
  override fun invoke(current: MarineCell): MarineCell {
    return try {
      val updated = current.copy(
        outputState = current.outputState.copy(
          editorState = mutate(current.outputState.editorState, f)
        ))
      // The deferred completes before the updated cell is returned to the updater.
      deferred.complete(Unit)
      updated
    } catch (be: Throwable) {
      deferred.completeExceptionally(be)
      throw be
    }
  }
}
