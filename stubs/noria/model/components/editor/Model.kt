// Stand-in for the host IDE's editor model: the editor a component shows and the way edits reach it.
package noria.model.components.editor

import andel.editor.Editor
import andel.editor.MutableEditor
import kotlinx.coroutines.Job
import noria.ui.core.DataKey

interface EditorModel {
  val editor: Editor

  fun mutate(f: (MutableEditor) -> Unit): Job
}

object EditorDataKeys {
  val editorModel = DataKey<EditorModel>("editorModel")
}

data class TextAttributesKey(val name: String)

class ClosedSyntaxHighlighter(val lexemes: List<Any?>)
