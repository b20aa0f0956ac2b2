/*
 * Database change queued by EditorCellBoundary when its boundary is destroyed, reversing the flags
 * that the cell's focus observer sets.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared

// Unfocuses and hides the editor entity if it still exists
internal class EditorHideChange(
  private val editor: EditorEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    change.maybeShared(editor) {
      // Makes the change a no-op for an entity removed before it runs.
      if (editor.exists()) {
        this[editor, EditorEntity.focusedAttr] = false
        this[editor, EditorEntity.visibleAttr] = false
      }
    }
  }
}
