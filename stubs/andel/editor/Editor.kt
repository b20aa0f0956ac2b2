// Stand-in for the host IDE's editor: a document with components, carets, a line layout and edits.
package andel.editor

import andel.lines.LinesLayout
import andel.lines.SoftWrapBuilder
import andel.text.Text

interface ComponentKey<T : Any>

class Components(private val byKey: Map<ComponentKey<*>, Any> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: ComponentKey<T>): T? = byKey[key] as T?
}

data class Document(val text: Text, val components: Components)

data class CaretPosition(val offset: Long)

data class SimpleMultiCaretState(val caret: CaretPosition, val anchor: CaretPosition?)

class EditorLayout(val linesCache: LinesLayout)

interface Editor {
  val document: Document
}

interface MutableEditor : Editor {
  fun replace(from: Long, to: Long, text: String)
}

data class SimpleEditorState(
  override val document: Document,
  val carets: SimpleMultiCaretState,
  val softWrapBuilder: SoftWrapBuilder?,
) : Editor {
  val layout: EditorLayout by lazy { EditorLayout(LinesLayout.of(document.text, softWrapBuilder)) }
}

@Suppress("UNUSED_PARAMETER")
fun simpleEditor(
  text: Text = Text.fromString(""),
  insertTab: Boolean,
  softWrap: Boolean,
  softWrapBuilder: SoftWrapBuilder,
  components: Components = Components(),
): SimpleEditorState = SimpleEditorState(
  document = Document(text, components),
  carets = SimpleMultiCaretState(CaretPosition(0), null),
  softWrapBuilder = softWrapBuilder.takeIf { softWrap },
)

fun mutate(state: SimpleEditorState, f: (MutableEditor) -> Unit): SimpleEditorState {
  val editor = object : MutableEditor {
    var current = state
    override val document: Document get() = current.document

    override fun replace(from: Long, to: Long, text: String) {
      val old = current.document.text.toString()
      val caret = current.carets.caret.offset
      val moved = when {
        caret < from -> caret
        caret >= to -> caret + text.length - (to - from)
        else -> from + text.length
      }
      current = current.copy(
        document = current.document.copy(text = Text.fromString(old.replaceRange(from.toInt(), to.toInt(), text))),
        carets = SimpleMultiCaretState(CaretPosition(moved), null),
      )
    }
  }
  f(editor)
  return editor.current
}
