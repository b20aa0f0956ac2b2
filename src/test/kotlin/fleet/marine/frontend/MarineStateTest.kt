/*
 * Drives the Marine state engine with in-memory channels in place of a shell. updateMarineCell and
 * consumeOutput read PtyCommand batches from an output channel, and exec input goes from the
 * state's commandInput to an input channel. Run-node unit states are set by hand in the database.
 * Assertions poll with eventually under marineTest's timeout.
 */
package fleet.marine.frontend

import fleet.api.exec.Line
import fleet.common.run.api.ExecutionUnitState
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.Screen
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.History
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import noria.StateCell
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MarineStateTest {
  /**
   * Creates a cell entity with "echo hi" and wraps its initial MarineCell in a StateCell. The
   * editor!! relies on newCell's placeCaret having created the current user's editor.
   */
  private suspend fun cellOf(notebook: MarineNotebookEntity): Pair<UID, StateCell<MarineCell>> {
    val entity = newCell(notebook, "echo hi")
    val uid = entity.deprecatedUid()
    return uid to StateCell(MutableStateFlow(initMarineCell(uid, entity.editor!!, notebook.runNode)))
  }

  private fun MarineCell.text() = outputState.editorState.document.text.toString()

  /**
   * Adds or replaces the unit for uid in the run node's map; MarineCellEntity.status maps these
   * unit states to cell statuses.
   */
  private suspend fun setUnit(runNode: SequentialRunNodeEntity, uid: UID, unit: ExecutionUnitState) {
    change { this[runNode, SequentialRunNodeEntity.unitsAttr] = runNode.units + (uid to unit) }
  }

  @Test
  fun `exec input goes to the shell, and the shell's output and completion fill the cell`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    val (uid, cell) = cellOf(notebook)
    val input = Channel<StdinCommand>(Channel.UNLIMITED)
    val output = Channel<List<PtyCommand>>(Channel.UNLIMITED)
    val initial = initMarineState().copy(cells = persistentListOf(cell))
    val engine = CompletableDeferred<StateFlow<MarineState>>()
    launch {
      // The body hands the state flow to the test and then suspends forever. This keeps
      // updateMarineCell running until marineTest cancels its children.
      updateMarineCell(notebook.runNode, input, output, initial, body = { engine.complete(it); awaitCancellation() }, pluginScope)
    }
    // A completion with no cell uid sets the current prompt to "~ $ " before any cell has run.
    output.send(listOf(PtyCommand.ExecutionUnitComplete(1, null, 0, 0, listOf(Line("~ $ ")))))
    val marineState = engine.await()
    eventually { marineState.value.currentPrompt.text.takeIf { it == "~ $ " } }

    val exec = StdinCommand.Input(uid, Blob("echo hi".encodeToByteArray()), isExec = true)
    // Exec input sent into commandInput is expected on the input channel unchanged. The cell
    // records the prompt of that moment as lastExecPrompt.
    initial.commandInput.send(exec)
    assertEquals(exec, input.receive())
    assertEquals("~ $ ", cell.read().lastExecPrompt?.text)

    setUnit(notebook.runNode, uid, ExecutionUnitState.Started)
    eventually { cell.read().cellStatus.takeIf { it == MarineCellStatus.Running } }
    // The history line "hi" plus the screen line "there" give "hi\nthere". The caret offset of 8
    // is the 3 characters of "hi\n" plus the screen's 5.
    output.send(listOf(PtyCommand.AppendHistory(2, uid, listOf(Line("hi"))), PtyCommand.UpdateScreen(3, uid, Screen(listOf(Line("there")), 0, 5))))
    // The test expects exit code 3 and elapsed time 1500 from this event, and the prompt "~ % "
    // from it. The status Complete(4) comes from the Done(4) unit.
    output.send(listOf(PtyCommand.ExecutionUnitComplete(4, uid, 3, 1500, listOf(Line("~ % ")))))
    setUnit(notebook.runNode, uid, ExecutionUnitState.Done(4))

    val done = eventually { cell.read().takeIf { it.cellStatus is MarineCellStatus.Complete } }
    assertEquals("hi\nthere", done.text())
    assertEquals(8L, done.outputState.editorState.carets.caret.offset)
    assertEquals(3, done.exitCode)
    assertEquals(1500L, done.elapsedTime)
    assertEquals(MarineCellStatus.Complete(4), done.cellStatus)
    assertEquals("~ % ", marineState.value.currentPrompt.text)
  }

  @Test
  fun `a later event on a Complete cell starts a new run, a -1 stamp does not, and an unknown cell is logged`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    val (uid, cell) = cellOf(notebook)
    val state = MutableStateFlow(initMarineState().copy(cells = persistentListOf(cell)))
    val output = Channel<List<PtyCommand>>(Channel.UNLIMITED)
    // consumeOutput is run alone with an empty map and the state flow, with no input side.
    launch { consumeOutput(notebook.runNode, output, mutableMapOf(), state, pluginScope) }

    // The first completion stamps the cell Complete(10).
    output.send(listOf(PtyCommand.AppendHistory(1, uid, listOf(Line("old"))), PtyCommand.ExecutionUnitComplete(10, uid, 0, 1, emptyList())))
    eventually { cell.read().cellStatus.takeIf { it == MarineCellStatus.Complete(10) } }
    // A -1 stamp appends "late" to the completed output and keeps Complete(10).
    output.send(listOf(PtyCommand.AppendHistory(-1, uid, listOf(Line("late")))))
    eventually { cell.read().takeIf { it.text() == "old\nlate" } }
    assertEquals(MarineCellStatus.Complete(10), cell.read().cellStatus)

    val unknown = UID("never-shown")
    // An event for a uid with no cell is expected to end in a logged "Wait for cell ... too long"
    // error, not a crash.
    output.send(listOf(PtyCommand.AppendHistory(11, unknown, listOf(Line("lost")))))
    eventually { marineStateLogger().errors.firstOrNull { it.startsWith("Wait for cell '$unknown' too long") } }
    // Stamp 12 is later than 10, so the completed cell restarts. Its output becomes just "new",
    // its status Running and its exit code null.
    output.send(listOf(PtyCommand.AppendHistory(12, uid, listOf(Line("new")))))
    val rerun = eventually { cell.read().takeIf { it.text() == "new" } }
    assertEquals(MarineCellStatus.Running, rerun.cellStatus)
    assertNull(rerun.exitCode)
  }

  @Test
  fun `exec input without a cell uid fails`(): Unit = runBlocking {
    val state = MutableStateFlow(initMarineState())
    state.value.commandInput.send(StdinCommand.Input(blob = Blob("ls".encodeToByteArray()), isExec = true))
    // consumeInputTo fails with NullPointerException on exec input that has no commandUid.
    assertThrows<NullPointerException> {
      consumeInputTo(state, Channel(Channel.UNLIMITED), PtyOutputSubscriberEntity(), mutableMapOf(), PluginScope(this))
    }
  }

  @Test
  fun `a notebook status change to anything but Complete clears the cell's output`() {
    val runNode = SequentialRunNodeEntity()
    val history = mutableMapOf<UID, History>()
    val ran = initMarineCell(UID("c"), fleet.common.document.EditorEntity(), runNode)
      .copy(exitCode = 1, cellStatus = MarineCellStatus.Complete(5))

    // Moving to Waiting clears the exit code and records the cell's uid in the history map.
    // Complete(6) keeps exit code 1, and Running on an already running cell keeps it too.
    val waiting = PropagateNotebookUpdatesCellMapper(MarineCellStatus.Waiting, runNode, history)(ran)
    assertEquals(MarineCellStatus.Waiting, waiting.cellStatus)
    assertNull(waiting.exitCode)
    assertTrue(UID("c") in history)
    val completeAgain = PropagateNotebookUpdatesCellMapper(MarineCellStatus.Complete(6), runNode, history)(ran)
    assertEquals(1, completeAgain.exitCode)
    val unchanged = PropagateNotebookUpdatesCellMapper(MarineCellStatus.Running, runNode, history)(ran.copy(cellStatus = MarineCellStatus.Running))
    assertEquals(1, unchanged.exitCode)
  }
}
