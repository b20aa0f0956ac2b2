/*
 * Renders a notebook-style terminal. marineView finds the notebook entity linked to the output
 * holder, turns each of its cells that has an editor into a durable state cell, copies that list
 * into marineState and hands everything to the content composable. marineCell draws each cell as a
 * header, an input, an output and a footer, each inside a boundary. All cells share one focus
 * cell, and each takes only the part tagged with its uid. Keystrokes typed into a cell's output go
 * through a per-cell channel into the shared stdin channel, tagged with that cell's uid.
 */
package fleet.marine.frontend

import andel.tokens.Tokens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberDerivedStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute

import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import fleet.frontend.LocalPluginScope
import fleet.frontend.run.impl.pty.model.PtyLexeme
import fleet.frontend.run.impl.pty.model.VisibleOffsets
import fleet.frontend.run.impl.pty.view.ptyHighlighter
import fleet.frontend.run.impl.pty.view.withPtyOutputTextSpec
import fleet.frontend.run.impl.pty.view.OutputScrollSelectionState
import fleet.frontend.ui.db.durableMutableState
import fleet.frontend.ui.db.durableState
import fleet.kernel.deprecatedUid
import fleet.kernel.saga
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.navigation.common.api.PtyOutput
import fleet.rpc.core.Blob
import fleet.util.UID

import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.receiveAsFlow

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.cell
import noria.lens
import noria.memo
import noria.readNonReactive
import noria.remember
import noria.state
import noria.model.components.editor.ClosedSyntaxHighlighter
import noria.ui.withModifier
import noria.ui.components.editor.Editor
import noria.ui.components.editor.editorData
import noria.ui.components.editor.simpleEditorModel
import noria.ui.core.boundary
import noria.ui.core.contextActions
import noria.ui.core.focusState
import noria.ui.core.overrideContextActions

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

/**
 * Holds the logger used by the trace messages that report which part of a cell is being redrawn.
 */
internal object MarineView {
   val logger: KLogger = KLoggers.logger(MarineView::class)
}

@Composable
fun NoriaContext.marineView(
  viewId: String,
  ptyOutput: PtyOutput,
  outputHolder: PtyOutputSubscriberEntity,
  marineState: StateCell<MarineState>,
  selectorState: StateCell<MarineCellFocus?>,
) {
  // The key includes viewId, so two views on the same output holder with different ids keep
  // separate scroll states.
  val scrollState = durableMutableState(outputHolder, "terminalScrollState/$viewId", ScrollStateFactory)
  val textSpec = memo(TerminalTextSpecMemo)
  // The notebook's command history, or an empty list when no notebook entity refers to this output
  // holder or its history is null.
  val history = cell {
    entityOnNonUniqueAttribute(MarineNotebookEntity.outputHolderAttr, outputHolder)
      ?.history ?: emptyList()
  }
  val notebookState = notebookState(outputHolder, selectorState)
  // The cells are read with readNonReactive, so this copy does not make marineView depend on
  // notebookState, and marineState gets a snapshot of the list each time this code runs.
  marineState.update { it.copy(cells = notebookState.readNonReactive().toPersistentList()) }
  val paddingWidth = 8.dp

  val prompt = cell { marineState.read().currentPrompt }
  val keyboard = cell { marineState.read().commandInput }

  Column(
    modifier = Modifier.fillMaxWidth().background(fleet.compose.theme.theme[ThemeKeys.terminalAnsiBackgroundBrightWhite]),
    propagateMinConstraints = true,
  ) {
    MarineViewContent(notebookState, scrollState, keyboard, ptyOutput, outputHolder, history, prompt, selectorState, textSpec, paddingWidth)
  }
}


/**
 * Builds one durable state cell per notebook cell, ordered by sortKey. Cells without an editor are
 * skipped, and a missing notebook gives an empty list. The durable key contains the cell uid, so
 * each state is found by uid rather than by its position in the list.
 */
@Composable
private fun NoriaContext.notebookState(
  outputHolder: PtyOutputSubscriberEntity,
  selectorState: StateCell<MarineCellFocus?>,
) : Cell<List<StateCell<MarineCell>>> = cell {
  val pluginScope = getCurrent(LocalPluginScope)
  val notebook = entityOnNonUniqueAttribute(MarineNotebookEntity.outputHolderAttr, outputHolder)
    ?: return@cell emptyList()
  notebook.cells
    .sortedBy { it.sortKey(notebook) }
    .mapNotNull { cell ->
      cell.editor?.let { editor ->
        durableState(outputHolder, "marineCell/${cell.deprecatedUid()}", NotebookCellInit(selectorState, cell, editor, outputHolder, pluginScope))
      }
    }
}


/**
 * Lays out one notebook cell in a padded column. The input and the output both receive the full
 * focus cell, not the per-cell lens.
 */
@Composable
internal fun NoriaContext.marineCell(
  uid: UID,
  ptyOutput: PtyOutput,
  outputHolder: PtyOutputSubscriberEntity,
  history: Cell<List<String>>,
  notebookState: Cell<List<Cell<MarineCell>>>,
  cellState: StateCell<MarineCell>,
  prompt: Cell<MarinePrompt>,
  keyboard: SendChannel<StdinCommand>,
  cellSelectionState: StateCell<MarineCellFocus?>,
  textSpec: TextSpec,
  paddingWidth: Dp,
) {
  MarineView.logger.trace { "Redraw Marine Cell: $uid" }

  // Only the part of the focus that belongs to this cell
  val partSelectorState = lens(cellSelectionState, { focus ->
    focus?.takeIf { it.cellUID == uid }?.part
  }, { _, _ ->
    null
  })

  Column(Modifier.padding(paddingWidth)) {
    marineCellHeader(uid, cellState, prompt, textSpec)
    marineCellInput(uid = uid, history = history, notebookState = notebookState, cellState = cellState, selectorState = cellSelectionState, keyboard = keyboard, textSpec = textSpec)

    marineCellOutput(
      uid = uid,
      ptyOutput = ptyOutput,
      outputHolder = outputHolder,
      notebookState = notebookState,
      cellState = cellState,
      selectorState = cellSelectionState,
      keyboard = keyboard,
      textSpec = textSpec,
      modifier = Modifier.fillMaxWidth(),
    )

    marineCellFooter(uid, cellState)
  }
}


/**
 * Shows the prompt in an editor whose state starts from prompt.editorState. The highlighter and
 * the editor data are memoized from the prompt's syntax and lines, and the theme adjusted to the
 * text spec is provided through LocalTheme.
 */
@Composable
internal fun NoriaContext.promptView(prompt: MarinePrompt, textSpec: TextSpec) {
  val model = state { prompt.editorState }
  val editorModel = remember { model.simpleEditorModel() }
  val highlighter = memo {
    ptyHighlighter(prompt.syntax, prompt.linesView.view())
  }
  val data = memo {
    val theme = fleet.compose.theme.theme
    prompt.editorState.editorData(
      model,
      theme.withPtyOutputTextSpec(textSpec),
      syntax = prompt.syntax to prompt.linesView.view(),
      highlighter = highlighter,
    )
  }
  CompositionLocalProvider(
    LocalTheme provides data.theme
  ) {
    Editor(
      data = data,
      editor = editorModel,
      modifier = Modifier.fillMaxWidth(),
    )
  }
}

/**
 * Inside its own boundary, reads the focus state and the prompt, memoizes the cell's history
 * prompt and status, and passes all of them to the header content.
 */
@Composable
internal fun ColumnScope.marineCellHeader(
  uid: UID,
  cellState: Cell<MarineCell>,
  promptCell: Cell<MarinePrompt>,
  textSpec: TextSpec,
) {
  boundary {
    MarineView.logger.trace { "Redraw Marine Cell Header: $uid" }

    val historyPrompt = memo(HistoryPromptMemo(cellState))

    val cellStatus = memo(MarineCellStatusMemo(cellState))

    val isFocused = focusState().read()
    val prompt = promptCell.read()

    Box(propagateMinConstraints = true, content = MarineCellHeaderContent(isFocused, historyPrompt, prompt, textSpec, cellStatus))
  }
}

/**
 * Attaches three context actions to the input: one that executes the cell and two history actions
 * that differ only in their boolean flag. The content is drawn inside a boundary.
 */
@Composable
internal fun NoriaContext.marineCellInput(
  uid: UID,
  history: Cell<List<String>>,
  notebookState: Cell<List<Cell<MarineCell>>>,
  cellState: Cell<MarineCell>,
  selectorState: StateCell<MarineCellFocus?>,
  keyboard: SendChannel<StdinCommand>,
  textSpec: TextSpec,
  modifier: Modifier = Modifier,
) {
  val pluginScope = getCurrent(LocalPluginScope)
  MarineView.logger.trace { "Redraw Marine Cell Input: $uid" }
  withModifier(
    modifier
      .fillMaxWidth()
      .contextActions(
        listOf(
          MarineExecAction(cellState, selectorState, keyboard, pluginScope),
          MarineHistoryAction(uid, history, false, pluginScope),
          MarineHistoryAction(uid, history, true, pluginScope),
        )
      )
  ) {
    boundary(MarineCellInputContent(cellState, textSpec, pluginScope))
  }
}

/**
 * Draws a cell's output as a terminal view tied to this cell's command. Visible offsets are stored
 * durably per cell uid, keystrokes are forwarded to the shared stdin channel, and the two arrow
 * actions override the inherited context actions.
 */
@Composable
private fun NoriaContext.marineCellOutput(
  uid: UID,
  ptyOutput: PtyOutput,
  outputHolder: PtyOutputSubscriberEntity,
  notebookState: Cell<List<Cell<MarineCell>>>,
  cellState: StateCell<MarineCell>,
  selectorState: StateCell<MarineCellFocus?>,
  keyboard: SendChannel<StdinCommand>,
  textSpec: TextSpec,
  modifier: Modifier = Modifier,
) {

  val visibleOffsets = durableState(outputHolder, "visibleOffsets/marine/${uid.id}", MarineCellVisibleOffsetsInitial)

  val outputSelectorState: StateCell<Any?> = state { OutputScrollSelectionState() }
  val composableTextCell = state { "" }

  val pluginScope = getCurrent(LocalPluginScope)
  // Forwards the bytes typed into the output to the running command of this cell
  val keyboardChannel = remember {
    // The channel is created once through remember. A saga in the plugin scope drains it, drops
    // empty blobs and wraps every other blob as StdinCommand.Input with this cell's uid. A 3-byte
    // blob becomes one Input command, and a 0-byte blob sends nothing.
    Channel<Blob>().also { channel ->
      pluginScope.saga {
        channel.receiveAsFlow().collect { if (it.size > 0) keyboard.send(StdinCommand.Input(commandUid = uid, blob = it)) }
      }
    }
  }
  // Copies the cell's output state with the keyboard channel replaced by this cell's channel, so
  // the terminal view writes keystrokes into the forwarding channel above.
  val terminalStateCell = rememberDerivedStateOf {
    cellState.read().outputState.copy(keyboardChannel = keyboardChannel)
  }
  // Built once; it holds the derived cell itself rather than a value read from it.
  val editorModelState = remember {
    MarineCellEditorModel(
      terminalStateCell = terminalStateCell,
      cellState = cellState,
    )
  }

  withModifier(
    modifier.fillMaxWidth()
      .overrideContextActions(
        listOf(
          MarineArrowUpAction(notebookState, cellState, selectorState, pluginScope),
          MarineArrowDownAction(notebookState, cellState, selectorState, pluginScope),
        )
      )
  ) {
    boundary(MarineCellOutputContent(cellState, terminalStateCell, uid, ptyOutput, composableTextCell, editorModelState, visibleOffsets, outputHolder, textSpec, keyboardChannel, outputSelectorState))
  }
}

/**
 * Inside a boundary, memoizes the cell's elapsed time and exit code and passes both, either of
 * which may be null, to the footer row.
 */
@Composable
internal fun ColumnScope.marineCellFooter(uid: UID, cellState: Cell<MarineCell>) {
  boundary {
    MarineView.logger.trace { "Redraw Marine Cell Footer: $uid" }
    val (elapsedTime, exitCode) = memo { cellState.footerTimes() }
    Row(content = MarineCellFooterRowContent(elapsedTime, exitCode))
  }
}

private fun Cell<MarineCell>.footerTimes(): Pair<Long?, Int?> = read().let { it.elapsedTime to it.exitCode }

// Rounds the numeric part of the duration's text to the given precision, keeping its unit suffix
internal fun Duration.prettyPrint(precision: Int): String {
  val presentation = toString()
  // Trailing non-digits are dropped before parsing. For example, 1.5 seconds prints as 1.5s,
  // parses as 1.5, and with precision 2 gives 1.50s. A multi-unit text such as 1m 30s leaves 1m
  // 30, which does not parse, so the text is returned unchanged.
  val number = presentation.dropLastWhile { !it.isDigit() }.toDoubleOrNull() ?: return presentation
  return "%.${precision}f".format(number) + presentation.takeLastWhile { !it.isDigit() }
}
