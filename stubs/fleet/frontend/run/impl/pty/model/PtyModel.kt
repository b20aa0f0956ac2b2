// Stand-in for the host IDE's PTY output model: the output state of a terminal and the pure helpers that update it.
package fleet.frontend.run.impl.pty.model

import andel.editor.Components
import andel.editor.Document
import andel.editor.SimpleEditorState
import andel.editor.simpleEditor
import andel.lines.SoftWrapBuilder
import andel.text.Text
import andel.tokens.Tokens
import fleet.api.exec.Line
import fleet.common.run.api.CursorShape
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.PtyHyperlinkComponent
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

data class Coords(val row: Int, val col: Int)

data class CursorPosition(val offset: Long, val vCol: Int)

data class PtyCaret(val offset: Long, val vCol: Int, val isVisible: Boolean, val isBlinking: Boolean, val shape: CursorShape)

data class PtyLexeme(val length: Int)

data class PtyMode(val mouseMode: Boolean, val arrowKeysMode: Boolean, val keypadMode: Boolean)

data class VisibleOffsets(val startOffset: Long, val endOffset: Long, val lastLayoutText: Text, val timestamp: Any)

class History {
  val lines: MutableList<Line> = mutableListOf()
}

class PtyLines private constructor(private val lengths: List<Int>) {
  fun view(): List<Int> = lengths

  companion object {
    val EMPTY: PtyLines = PtyLines(emptyList())

    fun fromLineLengths(lengths: List<Int>): PtyLines = PtyLines(lengths)
  }
}

data class PtyOutputState(
  val editorState: SimpleEditorState,
  val lexemeStore: Tokens<PtyLexeme>,
  val mode: PtyMode,
  val hyperlinkLines: Set<Int>,
  val caret: PtyCaret,
  val keyboardChannel: SendChannel<Blob>?,
) {
  companion object {
    // Terminal rows come already cut to the screen's width.
    val softWrapBuilder: SoftWrapBuilder = SoftWrapBuilder { listOf(it) }
  }
}

fun Line.length(withNewline: Boolean): Int = text().length + if (withNewline && !isWrapped()) 1 else 0

fun Line.toTokenList(): List<PtyLexeme> = listOf(PtyLexeme(length(false)))

@Suppress("UNUSED_PARAMETER")
fun initPtyOutputState(outputHolder: PtyOutputSubscriberEntity, softWrap: Boolean, keyboardChannel: SendChannel<Blob>?): PtyOutputState =
  PtyOutputState(
    editorState = simpleEditor(
      insertTab = false,
      softWrap = softWrap,
      softWrapBuilder = PtyOutputState.softWrapBuilder,
      components = Components(mapOf(PtyHyperlinkComponent to PtyHyperlinkComponent(emptySet()))),
    ),
    lexemeStore = Tokens(emptyList()),
    mode = PtyMode(mouseMode = false, arrowKeysMode = false, keypadMode = false),
    hyperlinkLines = emptySet(),
    caret = PtyCaret(offset = 0, vCol = 0, isVisible = true, isBlinking = false, shape = CursorShape.BLOCK),
    keyboardChannel = keyboardChannel,
  )

// A wrapped line goes on in the next one; any other line ends with a line break.
private fun linesText(lines: List<Line>): String = buildString {
  lines.forEachIndexed { i, line ->
    if (i > 0 && !lines[i - 1].isWrapped()) append('\n')
    append(line.text())
  }
}

private fun SimpleEditorState.withLines(lines: List<Line>): SimpleEditorState {
  val text = linesText(lines)
  val hyperlinks = text.split('\n').mapIndexedNotNull { i, line -> i.takeIf { URL.containsMatchIn(line) } }.toSet()
  val components = Components(mapOf(PtyHyperlinkComponent to PtyHyperlinkComponent(hyperlinks)))
  return copy(document = Document(Text.fromString(text), components))
}

private val URL = Regex("""\w+://\S+""")

fun SimpleEditorState.updateEditor(history: History, appendHistory: List<PtyCommand.AppendHistory>): SimpleEditorState {
  appendHistory.forEach { history.lines += it.lines }
  return withLines(history.lines)
}

fun SimpleEditorState.updateEditor(history: History, updateScreen: PtyCommand.UpdateScreen): SimpleEditorState =
  withLines(history.lines + updateScreen.screen.lines)

@Suppress("UNUSED_PARAMETER")
fun Tokens<PtyLexeme>.updateLexemeStore(history: History, historyEndOffset: Int, appendHistory: List<PtyCommand.AppendHistory>): Tokens<PtyLexeme> =
  Tokens((history.lines + appendHistory.flatMap { it.lines }).flatMap { it.toTokenList() })

// The first historyEndOffset lexemes stay; the screen's follow them.
fun Tokens<PtyLexeme>.updateLexemeStore(historyEndOffset: Int, updateScreen: PtyCommand.UpdateScreen): Tokens<PtyLexeme> =
  Tokens(tokens.take(historyEndOffset) + updateScreen.screen.lines.flatMap { it.toTokenList() })

fun PtyCommand.UpdateScreen.getCursorPoint(): Coords = Coords(screen.cursorRow, screen.cursorCol)

// Row 0 is the first screen line, laid after the history.
fun getCursorPositionByCoordinates(history: History, text: Text, coords: Coords): CursorPosition {
  val chars = text.toString()
  val historyLength = linesText(history.lines).length
  var offset = if (history.lines.isEmpty() || history.lines.last().isWrapped()) historyLength else historyLength + 1
  repeat(coords.row) { offset = chars.indexOf('\n', offset).let { if (it < 0) chars.length else it + 1 } }
  return CursorPosition(offset = offset.toLong() + coords.col, vCol = coords.col)
}

fun pollCommands(batch: List<PtyCommand>, channel: ReceiveChannel<List<PtyCommand>>): MutableList<PtyCommand> {
  val commands = batch.toMutableList()
  while (true) commands += channel.tryReceive().getOrNull() ?: return commands
}
