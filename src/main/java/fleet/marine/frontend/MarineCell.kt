/*
 * Holds one Marine cell: its id, the prompt, exit code and elapsed time of the last run, status,
 * input editor and output.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.marine.common.MarineCellStatus
import fleet.util.UID

data class MarineCell(
  val uid: UID,
  val lastExecPrompt: MarinePrompt?,
  val exitCode: Int?,
  val elapsedTime: Long?,
  val cellStatus: MarineCellStatus,
  val inputEditorState: EditorEntity,
  val outputState: PtyOutputState,
)
