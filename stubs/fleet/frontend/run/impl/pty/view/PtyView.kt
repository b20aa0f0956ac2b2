// Stand-in for the host IDE's PTY output view: the viewport draws the output text; the focused one takes the keyboard.
package fleet.frontend.run.impl.pty.view

import andel.lines.LinesLayout
import andel.tokens.Tokens
import androidx.compose.runtime.State
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.Theme
import fleet.compose.theme.text.TextSpec
import fleet.frontend.run.impl.pty.model.PtyLexeme
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.frontend.run.impl.pty.model.VisibleOffsets
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import noria.NoriaContext
import noria.StateCell
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.model.components.editor.EditorModel
import noria.ui.components.editor.InterlineHostKey

class OutputScrollSelectionState

class PtyFloatingToolbar

val defaultPtyFloatingToolbar = PtyFloatingToolbar()

fun terminalTextSpec(context: NoriaContext): TextSpec = context.getCurrent(fleet.compose.theme.LocalTheme).textSpec

fun Theme.withPtyOutputTextSpec(textSpec: TextSpec): Theme = copy(textSpec = textSpec)

@Suppress("UNUSED_PARAMETER")
fun ptyHighlighter(syntax: Tokens<PtyLexeme>, lines: List<Int>): ClosedSyntaxHighlighter = ClosedSyntaxHighlighter(syntax.tokens)

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.ptyViewport(
  key: String,
  viewId: UID,
  editorState: State<PtyOutputState>,
  linesCache: State<LinesLayout>,
  composableTextCell: StateCell<String>,
  editorModel: EditorModel,
  visibleOffsets: StateCell<VisibleOffsets>,
  ptyOutputSubscriber: PtyOutputSubscriberEntity,
  host: Any?,
  textSpec: TextSpec,
  keyboardBus: SendChannel<Blob>,
  outputSelectorState: StateCell<Any?>,
  isEditable: Boolean,
  interlineHostKey: InterlineHostKey,
) {
  if (focused) ui.keyboard = keyboardBus
  linesCache.value.lines.forEach { emit(it) }
}
