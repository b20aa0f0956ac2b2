/*
 * Reads the cell's current status from its state each time it is invoked.
 */
package fleet.marine.frontend

import fleet.marine.common.MarineCellStatus
import noria.Cell
import noria.NoriaContext

internal class MarineCellStatusMemo(val cellState: Cell<MarineCell>) : Function1<NoriaContext, MarineCellStatus> {
  override fun invoke(context: NoriaContext): MarineCellStatus {
    return cellState.read().cellStatus
  }
}
