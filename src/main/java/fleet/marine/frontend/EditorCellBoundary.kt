/*
 * Renders one editor cell inside a Noria boundary and sets up three effects in order. Focus
 * changes of the cell are written into the editor entity as focused plus visible. Destroying the
 * boundary queues EditorHideChange to clear both flags. Last, the Editor component is drawn with
 * focus data that exposes the model and the entity.
 */
package fleet.marine.frontend

import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared
import fleet.frontend.actions.FleetDataKeys
import fleet.kernel.plugins.PluginScope
import noria.observe
import noria.onDestroy
import noria.model.components.editor.EditorDataKeys
import noria.model.components.editor.EditorModel
import noria.ui.components.editor.Editor
import noria.ui.components.editor.EditorData
import noria.ui.core.boundary
import noria.ui.core.focusData
import noria.ui.core.focusState

internal class EditorCellBoundary(
  private val pluginScope: PluginScope,
  private val editor: EditorEntity,
  private val editorData: EditorData,
  private val editorModel: EditorModel,
) : (noria.NoriaContext) -> Unit {
  override fun invoke(context: noria.NoriaContext) {
    run {
      context.boundary {
        run {
          val focused = focusState()
          // Mirror the cell's focus into the editor entity and keep it visible
          observe(focused) { focused: Boolean, _: Boolean ->
            pluginScope.changeAsync {
              maybeShared(editor) {
                if (editor.exists()) {
                  this[editor, EditorEntity.focusedAttr] = focused
                  this[editor, EditorEntity.visibleAttr] = true
                }
              }
            }
            Unit
          }
          Unit
        }
        run {
          // Paired with the observer above, so an editor it made visible is hidden and unfocused
          // once the cell goes away.
          onDestroy { pluginScope.changeAsync(EditorHideChange(editor)) }
          Unit
        }
        run {
          Editor(editorData, editorModel, Modifier.focusData {
            put(EditorDataKeys.editorModel, editorModel)
            put(FleetDataKeys.lastEditorEntity, editor)
          })
          Unit
        }
      }
      Unit
    }
  }
}
