/*
 * Reads the last executed prompt from the cell's state each time it is invoked.
 */
package fleet.marine.frontend

import noria.Cell
import noria.NoriaContext

internal class HistoryPromptMemo(val cellState: Cell<MarineCell>) : Function1<NoriaContext, MarinePrompt?> {
  override fun invoke(context: NoriaContext): MarinePrompt? {
    return cellState.read().lastExecPrompt
  }
}
