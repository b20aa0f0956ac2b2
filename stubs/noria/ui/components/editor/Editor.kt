// Stand-in for the host IDE's editor component: draws the text of its model's editor.
package noria.ui.components.editor

import andel.editor.SimpleEditorState
import andel.editor.mutate
import andel.tokens.Tokens
import androidx.compose.ui.Modifier
import fleet.compose.theme.Theme
import kotlinx.coroutines.CompletableDeferred
import noria.NoriaContext
import noria.StateCell
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.EditorModel

class EditorData(val theme: Theme)

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Editor(data: EditorData, editor: EditorModel, modifier: Modifier = Modifier) {
  editor.editor.document.text.toString().lines().forEach { emit(it) }
}

@Suppress("UNUSED_PARAMETER")
fun SimpleEditorState.editorData(
  model: StateCell<SimpleEditorState>,
  theme: Theme,
  syntax: Pair<Tokens<*>, List<Int>>,
  highlighter: ClosedSyntaxHighlighter,
): EditorData = EditorData(theme)

fun StateCell<SimpleEditorState>.simpleEditorModel(): EditorModel = object : EditorModel {
  override val editor get() = read()

  override fun mutate(f: (andel.editor.MutableEditor) -> Unit) = CompletableDeferred<Unit>().also { done ->
    update { mutate(it, f) }
    done.complete(Unit)
  }
}

data class InterlineHostKey(val id: Long)

private var interlineHosts = 0L

fun NoriaContext.createInterlineHostId(): Long = synchronized(ui) { ++interlineHosts }
