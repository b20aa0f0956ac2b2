/*
 * Maps a cell to a copy with a new status, first wiping its output through the shared history when
 * the status moves to something other than Complete.
 */
package fleet.marine.frontend

import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.History
import fleet.marine.common.MarineCellStatus
import fleet.util.UID

internal class PropagateNotebookUpdatesCellMapper(private val status: MarineCellStatus, private val sequentialRunNode: SequentialRunNodeEntity, private val history: MutableMap<UID, History>) : Function1<MarineCell, MarineCell> {
  override fun invoke(it: MarineCell): MarineCell {
    val currentStatus = it.cellStatus
    // A status change to anything but Complete also clears the cell's output
    return when {
          // A cell already at the target status is only re-copied, never cleared; the cast throws
          // ClassCastException unless the run node also implements PtyOutputSubscriberEntity.
          currentStatus != status && (status !is MarineCellStatus.Complete) -> it.clear(sequentialRunNode as PtyOutputSubscriberEntity, history).copy(cellStatus = status)
          else -> it.copy(cellStatus = status)
        }
  }
}
