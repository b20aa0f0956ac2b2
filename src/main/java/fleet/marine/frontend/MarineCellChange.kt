package fleet.marine.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared
import fleet.marine.common.MarineCellStatus

// Focuses and shows the input editor of a new cell; EditorHideChange undoes it
internal fun marineCellChange(cell: MarineCell): (ChangeScope) -> Unit = { change ->
  val editor = cell.inputEditorState
  change.maybeShared(editor) {
    // The editor may no longer exist when the change runs. In that case nothing is set.
    if (editor.exists()) {
      this[editor, EditorEntity.focusedAttr] = true
      this[editor, EditorEntity.visibleAttr] = true
    }
  }
}

/**
 * Created, Waiting and every Complete value all count as not running.
 */
internal fun isNotRunning(cell: MarineCell): Boolean = cell.cellStatus != MarineCellStatus.Running
