// Stand-in for the host IDE's editors of document entities: the model edits the document through a change.
package fleet.frontend.ui.editor

import andel.editor.Document
import andel.editor.Editor
import andel.editor.MutableEditor
import andel.editor.simpleEditor
import andel.editor.mutate
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.compose.theme.Theme
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap
import kotlinx.coroutines.Job
import noria.NoriaContext
import noria.model.components.editor.EditorModel
import noria.ui.components.editor.EditorData

@Suppress("UNUSED_PARAMETER", "UnusedReceiverParameter")
fun NoriaContext.editorData(editor: EditorEntity, theme: Theme, options: BoundedOpenMap): EditorData = EditorData(theme)

@Suppress("UNUSED_PARAMETER")
fun editorModel(editor: EditorEntity, pluginScope: PluginScope, readOnly: Boolean): EditorModel = object : EditorModel {
  override val editor: Editor get() = object : Editor {
    override val document: Document get() = Document(editor.document.text, andel.editor.Components())
  }

  override fun mutate(f: (MutableEditor) -> Unit): Job {
    val edited = mutate(simpleEditor(text = editor.document.text, insertTab = false, softWrap = false, softWrapBuilder = PtyOutputState.softWrapBuilder), f)
    return pluginScope.changeAsync { this[editor.document, DocumentEntity.textAttr] = edited.document.text }
  }
}
