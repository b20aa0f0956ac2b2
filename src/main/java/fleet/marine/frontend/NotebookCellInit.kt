/*
 * Creates a MarineCell for a cell entity. It first moves the focus to the new cell's input, then
 * builds the cell from the editor and output holder. It then queues the matching change through
 * the plugin scope and returns the cell.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellEntity

import noria.StateCell
import noria.set

internal class NotebookCellInit(
  private val selectorState: StateCell<MarineCellFocus?>,
  private val cellEntity: MarineCellEntity,
  private val editor: EditorEntity,
  private val outputHolder: PtyOutputSubscriberEntity,
  private val pluginScope: PluginScope,
) : () -> MarineCell {

  override fun invoke(): MarineCell {
    // The new cell gets the focus on its input part.
    val marineCellFocus = MarineCellFocus(
      cellUID = deprecatedUid(cellEntity),
      part = MarineCellPart.INPUT
    )
    selectorState.set(marineCellFocus)
    val cell = initMarineCell(deprecatedUid(cellEntity), editor, outputHolder)
    val change = marineCellChange(cell)
    // The change is not awaited, so the cell is returned at once.
    pluginScope.changeAsync(change)
    return cell
  }
}
