/*
 * Gives the focused cell's UID, or null when nothing is focused.
 */
package fleet.marine.frontend

import noria.StateCell

internal fun SelectedCellUidGetter(selectorState: StateCell<MarineCellFocus?>) =
  selectorState.read()?.cellUID
