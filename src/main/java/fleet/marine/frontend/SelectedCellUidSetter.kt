/*
 * Updates selectorState. If nothing is focused yet, passing a UID still leaves the focus empty.
 */
package fleet.marine.frontend

import fleet.util.UID

import noria.StateCell

internal fun SelectedCellUidSetter(
  selectorState: StateCell<MarineCellFocus?>,
  newCellUid: UID?,
) = selectorState.update(SelectedCellFocusUpdate(newCellUid))
