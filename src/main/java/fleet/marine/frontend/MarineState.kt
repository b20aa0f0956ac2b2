/*
 * Keeps the terminal-style output of each notebook cell in step with a PTY run. updateMarineCell
 * creates one MutableStateFlow<MarineState> and one history map keyed by cell UID, and runs four
 * child coroutines that share them inside a single coroutineScope. The cell-changing code shown
 * here routes every edit through the private update. update finds a cell's StateCell by UID,
 * retries while the cell is not yet listed, and first resets a completed cell when a newer command
 * targets it. PTY screen and history commands are written into a cell's editor, lexeme store,
 * caret and terminal modes by the two updateState overloads, which share one cursor coordinate.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.editor.SimpleEditorState
import andel.editor.SimpleMultiCaretState

import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute

import fleet.common.document.EditorEntity
import fleet.common.document.getEditors
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.common.user.UserEntity
import fleet.frontend.run.impl.pty.PtyHyperlinkComponent
import fleet.frontend.run.impl.pty.model.Coords
import fleet.frontend.run.impl.pty.model.History
import fleet.frontend.run.impl.pty.model.PtyCaret
import fleet.frontend.run.impl.pty.model.getCursorPoint
import fleet.frontend.run.impl.pty.model.getCursorPositionByCoordinates
import fleet.frontend.run.impl.pty.model.initPtyOutputState
import fleet.frontend.run.impl.pty.model.pollCommands
import fleet.frontend.run.impl.pty.model.updateEditor
import fleet.frontend.run.impl.pty.model.updateLexemeStore
import fleet.frontend.user.currentUser
import fleet.kernel.deprecatedUid
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.kernel.queryAsFlow
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.marine.common.cellUID
import fleet.marine.common.isExecInput
import fleet.multiplatform.shims.AtomicRef
import fleet.util.UID

import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import noria.StateCell
import noria.readNonReactive

private val logger by lazy { marineStateLogger() }


/**
 * Returns the first editor on the cell's document whose user is the current user. Returns null
 * when that user has no editor for it.
 */
val MarineCellEntity.editor: EditorEntity?
  get() {
    val currentUser: UserEntity = currentUser()
    return document.getEditors().firstOrNull { editor: EditorEntity -> editor.user == currentUser }
  }

/**
 * The stdin channel buffers up to 1000 commands, and send suspends once the buffer is full. The
 * prompt starts as MarinePrompt.EMPTY.
 */
internal fun initMarineState(): MarineState {
  return MarineState(cells = persistentListOf<StateCell<MarineCell>>(),
                     commandInput = Channel<StdinCommand>(capacity = 1000),
                     currentPrompt = MarinePrompt.EMPTY)
}

/**
 * A new cell starts with status Created and a fresh output state bound to outputHolder. Its other
 * three constructor values are null.
 */
internal fun initMarineCell(uid: UID,
                            editor: EditorEntity,
                            outputHolder: PtyOutputSubscriberEntity): MarineCell {
  val state = initPtyOutputState(outputHolder, true, null)
  return MarineCell(uid, null, null,null, MarineCellStatus.Created, editor, state)
}

// Resets the cell output and forgets its history
internal fun MarineCell.clear(outputHolder: PtyOutputSubscriberEntity,
                             history: MutableMap<UID, History>): MarineCell {
  // The history map is changed in place, but the cell reset is only a returned copy. The caller
  // must store that copy or the cell keeps its old output.
  history[uid] = History()
  return copy(exitCode = null,
              elapsedTime = null,
              outputState = initPtyOutputState(outputHolder, true, null))
}

/**
 * Returns only after all four children finish. If one child fails, coroutineScope cancels the rest
 * and rethrows.
 */
internal suspend fun updateMarineCell(
  outputHolder: PtyOutputSubscriberEntity,
  input: SendChannel<StdinCommand>,
  output: ReceiveChannel<List<PtyCommand>>,
  initialState: MarineState,
  body: suspend (StateFlow<MarineState>) -> Unit,
  pluginScope: PluginScope): Unit {
  // This cast throws ClassCastException when outputHolder is not a SequentialRunNodeEntity.
  val sequentialRunNode: SequentialRunNodeEntity = outputHolder as SequentialRunNodeEntity
  val history = mutableMapOf<UID, History>()
  val marineState: MutableStateFlow<MarineState> = MutableStateFlow<MarineState>(initialState)
  coroutineScope {
    launch { updateMarineCellInput(marineState, input, outputHolder, history, pluginScope) }
    launch { runPropagateNotebookUpdates(sequentialRunNode, pluginScope, marineState, history) }
    launch { consumeMarineOutput(outputHolder, output, history, marineState, pluginScope) }
    launch { runMarineStateBody(marineState, body) }
  }
}

internal suspend fun consumeOutput(
  outputSubscriber: PtyOutputSubscriberEntity,
  output: ReceiveChannel<List<PtyCommand>>,
  history: MutableMap<UID, History>,
  marineState: MutableStateFlow<MarineState>,
  pluginScope: PluginScope,
): Unit {
  // One cursor is shared by every command in this loop. A screen update sets it, history appends
  // read it, and each completed unit resets it to the origin.
  val cursor = AtomicRef(initialValue = Coords(0, 0))
  // consume cancels the output channel when this block exits for any reason.
  output.consume {
    while (true) {
      // receiveCatching yields null once the channel is closed, which ends the loop.
      val batch = receiveCatching().getOrNull() ?: break
      var commands = pollCommands(batch, output)
      // Each branch removes the commands it handled, so the list shrinks until the batch is done.
      while (commands.isNotEmpty()) {
        when (val head = commands.first()) {
          is PtyCommand.AppendHistory -> {
            // A run of consecutive AppendHistory commands becomes one update that uses the first
            // command's UID and timestamp. For example, [Append, Append, UpdateScreen] removes two
            // commands here and leaves UpdateScreen for the next pass.
            val take = commands.takeWhile { it is PtyCommand.AppendHistory }.filterIsInstance<PtyCommand.AppendHistory>()
            repeat(take.size) { commands.removeFirst() }
            update(marineState = marineState,
                   outputHolder = outputSubscriber,
                   pluginScope = pluginScope,
                   history = history,
                   uid = head.cellUID,
                   timestamp = head.timestamp) { cell ->
              cell.updateState(
                appendHistory = take,
                cursor = cursor,
                historyEndOffset = 0,
                history = history.getOrPut(cell.uid) { History() }
              )
            }
          }
          is PtyCommand.ExecutionUnitBegin -> {
            commands.removeFirst()
          }
          is PtyCommand.ExecutionUnitComplete -> {
            // A finished unit stores its exit code and elapsed time. It marks the cell Complete
            // with the unit's timestamp and moves the caret to the end of the output text.
            update(marineState = marineState,
                   outputHolder = outputSubscriber,
                   pluginScope = pluginScope,
                   history = history,
                   uid = head.cellUID,
                   timestamp = head.timestamp) { cell ->
              cell.copy(
                exitCode = head.exitCode,
                elapsedTime = head.elapsedTime,
                cellStatus = MarineCellStatus.Complete(head.timestamp),
                outputState = cell.outputState.copy(
                  editorState = cell.outputState.editorState.copy(
                    carets = SimpleMultiCaretState(CaretPosition(cell.outputState.editorState.document.text.charCount), null)
                  ),
                )
              )
            }
            // The prompt belongs to the whole state, not to a cell. It is recorded so that the
            // next exec input can save it as lastExecPrompt.
            marineState.update {
              it.copy(currentPrompt = MarinePrompt.from(head.prompt))
            }
            commands.removeFirst()
            cursor.set(Coords(0, 0))
          }
          is PtyCommand.UpdateScreen -> {
            update(marineState = marineState,
                   outputHolder = outputSubscriber,
                   pluginScope = pluginScope,
                   history = history,
                   uid = head.cellUID,
                   timestamp = head.timestamp) { cell ->
              cell.updateState(
                updateScreen = head,
                cursor = cursor,
                historyEndOffset = 0,
                history = history.getOrPut(cell.uid) { History() }
              )
            }
            commands.removeFirst()
          }
          is PtyCommand.ProcessLaunched -> {
            commands.removeFirst()
          }
        }
      }
    }
  }
}

internal suspend fun consumeInputTo(
  marineState: MutableStateFlow<MarineState>,
  input: SendChannel<StdinCommand>,
  outputHolder: PtyOutputSubscriberEntity,
  history: MutableMap<UID, History>,
  pluginScope: PluginScope,
): Unit {
  // This reads commandInput from the state value once, at the start. Swapping the channel in the
  // state later has no effect on this loop.
  marineState.value.commandInput.consumeEach { command: StdinCommand ->
    if (command.isExecInput()) {
      // An exec input must name its cell; a null UID throws here.
      val uid = command.cellUID!!
      update(marineState = marineState,
             outputHolder = outputHolder,
             pluginScope = pluginScope,
             history = history,
             uid = uid,
             timestamp = -1L,
             f = {
               it.clear(outputHolder, history)
                 .copy(lastExecPrompt = marineState.value.currentPrompt)
             })
    }
    // The command is forwarded only after the cell is cleared, so output for it lands in an empty
    // cell. send suspends while the input channel is full.
    input.send(command)
  }
}

internal suspend fun propagateNotebookUpdates(sequentialRunNode: SequentialRunNodeEntity,
                                             pluginScope: PluginScope,
                                             marineState: MutableStateFlow<MarineState>,
                                             history: MutableMap<UID, History>): Unit {
  // Suspends until a notebook entity names this run node as its output holder.
  val node = waitForNotNull {
    entityOnNonUniqueAttribute(MarineNotebookEntity.outputHolderAttr, sequentialRunNode) as MarineNotebookEntity?
  }
  // collectLatest cancels a pass that is still running when a newer cell-to-status map arrives.
  // The cells of that map are then processed from the start.
  queryAsFlow { node.cells.associateWith { cell -> cell.status } }.collectLatest { cells ->
    for (entry in cells) {
      val cellUID = entry.key.deprecatedUid()
      val cellEntity: MarineCellEntity = entry.key
      // When the current user has no editor on the cell's document, the caret is placed at the end
      // of the document text inside a change transaction.
      if (cellEntity.editor == null) {
        val caret = CaretPosition(cellEntity.document.text.charCount)
        change {
          cellEntity.placeCaret(caret = caret)
        }
      }

      val cellStatusUpdate: (MarineCell) -> MarineCell = PropagateNotebookUpdatesCellMapper(entry.value, sequentialRunNode, history)

      update(marineState = marineState,
             outputHolder = sequentialRunNode as PtyOutputSubscriberEntity,
             pluginScope = pluginScope,
             history = history,
             uid = cellUID,
             timestamp = -1L,
             f = cellStatusUpdate)

    }
  }
}

private suspend fun update(
  marineState: MutableStateFlow<MarineState>,
  outputHolder: PtyOutputSubscriberEntity,
  pluginScope: PluginScope,
  history: MutableMap<UID, History>,
  uid: UID?,
  timestamp: Long,
  f: (MarineCell) -> MarineCell): Unit {
  // A null UID means the command targets no cell, so nothing is changed.
  if (uid == null) return
  // the cell may not be registered yet, so retry for a while
  var tries = 25
  // Each miss waits 20 ms, so a cell that never appears is given up on after about 500 ms. Then f
  // is dropped and only an error is logged.
  while (tries > 0) {
    val element = marineState.value.cells.firstOrNull { cell: StateCell<MarineCell> ->
      readNonReactive(cell).uid == uid
    }
    if (element == null) {
      delay(20)
    }
    else {
      element.update { cell: MarineCell ->
        val status = cell.cellStatus
        // This resets a cell left over from an earlier run. If the cell is Complete(100) and a
        // command with timestamp 150 arrives, the cell is cleared and set to Running before f
        // runs. With timestamp 90 or -1, f gets the cell unchanged.
        val actualState = if (status is MarineCellStatus.Complete && timestamp > status.timestamp) {
          cell.clear(outputHolder, history).copy(cellStatus = MarineCellStatus.Running)
        }
        else cell
        f(actualState)
      }
      return
    }
    tries -= 1
  }
  if(logger.isErrorEnabled) {
    logger.error("Wait for cell '$uid' too long: ${marineState.value.cells.map { readNonReactive(it).uid.id }}")
  }
}


private fun MarineCell.updateState(
  updateScreen: PtyCommand.UpdateScreen,
  cursor: AtomicRef<Coords>,
  historyEndOffset: Int,
  history: History): MarineCell {
  val newLexemeStore = outputState.lexemeStore.updateLexemeStore(
    historyEndOffset = historyEndOffset,
    updateScreen = updateScreen)

  val newEditorState: SimpleEditorState = outputState.editorState.updateEditor(history = history,
                                                                              updateScreen = updateScreen)

  // The shared cursor is updated here so that later history appends in the same unit place their
  // caret from this point.
  cursor.set(updateScreen.getCursorPoint())
  val cursorPosition = getCursorPositionByCoordinates(history, newEditorState.document.text, cursor.get())
  // The offset is clamped to the text length: an offset of 120 on 100 characters becomes 100.
  val caretOffset = cursorPosition.offset.coerceAtMost(newEditorState.document.text.charCount)

  // The terminal's mouse, arrow-key and keypad modes are taken from the new screen. Any other mode
  // fields stay as they were.
  val mode = outputState.mode.copy(
    mouseMode = updateScreen.screen.mouseMode,
    arrowKeysMode = updateScreen.screen.arrowKeysMode,
    keypadMode = updateScreen.screen.keypadMode
  )
  val caret = PtyCaret(offset = caretOffset,
                       vCol = cursorPosition.vCol,
                       isVisible = updateScreen.screen.isCursorVisible,
                       isBlinking = updateScreen.screen.isCursorBlinking,
                       shape = updateScreen.screen.cursorShape)

  // The hyperlink component must be present on the document of the editor state from before this
  // update, or this line throws.
  val hyperlinkComponent: PtyHyperlinkComponent = outputState.editorState.document.components[PtyHyperlinkComponent]!!
  return copy(
    outputState = outputState.copy(
      editorState = newEditorState,
      lexemeStore = newLexemeStore,
      mode = mode,
      hyperlinkLines = hyperlinkComponent.lines,
      caret = caret
    )
  )
}

/**
 * Appending history leaves the cursor coordinates, terminal modes and caret look unchanged. Only
 * the caret's offset and visual column are recomputed against the longer text.
 */
private fun MarineCell.updateState(
  appendHistory: List<PtyCommand.AppendHistory>,
  cursor: AtomicRef<Coords>,
  historyEndOffset: Int,
  history: History): MarineCell {
  val newLexemeStore = outputState.lexemeStore.updateLexemeStore(history, historyEndOffset, appendHistory)
  val newEditorState: SimpleEditorState = outputState.editorState.updateEditor(history, appendHistory)

  val cursorPosition = getCursorPositionByCoordinates(history, newEditorState.document.text, cursor.get())
  // The same clamp as for screen updates keeps the caret inside the text.
  val caretOffset = cursorPosition.offset.coerceAtMost(newEditorState.document.text.charCount)


  val caret = outputState.caret.copy(offset = caretOffset,
                                     vCol = cursorPosition.vCol)
  val hyperlinkComponent = outputState.editorState.document.components[PtyHyperlinkComponent]!!

  return copy(outputState = outputState.copy(
    editorState = newEditorState,
    lexemeStore = newLexemeStore,
    hyperlinkLines = hyperlinkComponent.lines,
    caret = caret
  ))
}
