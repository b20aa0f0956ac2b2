package fleet.marine.frontend

import fleet.util.UID

// Moves the focus to the given cell, keeping the focused part; no cell clears the focus.
internal fun SelectedCellFocusUpdate(newCellUid: UID?): (MarineCellFocus?) -> MarineCellFocus? =
  { cellFocus ->
    newCellUid?.let { cellFocus?.copy(newCellUid) }
  }
