/*
 * Tests of the marine terminal view, each run inside marineTest with its plug-in scope. Each test
 * builds a notebook with cells, a MutableStateFlow seeded by initMarineState, and a Ui. It draws
 * with drawTerminal and redraws after changing cells or state. Checks read the drawn lines, the
 * commands taken from state.value.commandInput, or entity attributes.
 */
package fleet.marine.frontend

import fleet.api.exec.Line
import fleet.common.document.EditorEntity
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.frontend.run.impl.pty.model.History
import fleet.frontend.run.impl.pty.model.updateEditor
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.rpc.core.Blob
import kotlinx.coroutines.flow.MutableStateFlow
import noria.Ui
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MarineViewTest {
  @Test
  fun `the terminal shows Shell Initializing without cells, then each cell's prompt, status, input, output and footer`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    val state = MutableStateFlow(initMarineState())
    val ui = Ui()
    assertEquals("Shell Initializing…", ui.drawTerminal(notebook, state, pluginScope).trim())

    newCell(notebook, "echo one")
    newCell(notebook, "sleep 5")
    ui.drawTerminal(notebook, state, pluginScope)
    // Destructuring takes the first two entries of state.value.cells, read after the draw above;
    // fewer than two would throw.
    val (first, second) = state.value.cells
    first.update {
      // Applies one AppendHistory, tagged with this cell's uid and holding the single line one, to
      // the cell's output editor.
      val output = it.outputState.editorState.updateEditor(History(), listOf(PtyCommand.AppendHistory(1, it.uid, listOf(Line("one")))))
      // The elapsedTime 1_500_000_000 is drawn below as 1.500s: read as nanoseconds, that is 1.5 s
      // shown with three decimals.
      it.copy(
        lastExecPrompt = MarinePrompt.from(listOf(Line("~ $ "))),
        exitCode = 2,
        elapsedTime = 1_500_000_000,
        cellStatus = MarineCellStatus.Complete(1),
        outputState = it.outputState.copy(editorState = output),
      )
    }
    second.update { it.copy(cellStatus = MarineCellStatus.Running) }

    val drawn = ui.drawTerminal(notebook, state, pluginScope).lines().map { it.trim() }
    // Lines are trimmed before comparing. Each cell gives what it has of prompt, status icon,
    // input, output and footer, and an empty line closes it.
    assertEquals(listOf("~ $", "[checkmark]", "echo one", "one", "1.500s  Exit code: 2", "", "[spinner]", "sleep 5", ""), drawn)
  }

  @Test
  fun `the cell actions execute the input, step through the history and move to the cell above or below`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    // Stepping back from the empty input gives pwd, then ls; stepping forward returns to pwd.
    change { this[notebook, MarineNotebookEntity.historyAttr] = listOf("ls", "pwd") }
    val first = newCell(notebook, "echo one")
    val second = newCell(notebook, "")
    val state = MutableStateFlow(initMarineState())
    val ui = Ui()
    // Draws, then runs the one context action with that id; single fails unless exactly one action
    // matches.
    suspend fun perform(id: String) {
      ui.drawTerminal(notebook, state, pluginScope)
      ui.contextActions.single { it.id == id }.perform()
    }
    // Waits until the cell's text equals text; the lambda gives null until then.
    suspend fun inputOf(cell: fleet.marine.common.MarineCellEntity, text: String) = eventually { cell.document.text.toString().takeIf { it == text } }

    perform(MARINE_HISTORY_PREVIOUS)
    inputOf(second, "pwd")
    perform(MARINE_HISTORY_PREVIOUS)
    inputOf(second, "ls")
    perform(MARINE_HISTORY_NEXT)
    inputOf(second, "pwd")

    // Exec sends the second cell's input, tagged with its uid and with isExec set. It also appends
    // pwd to the history, even though pwd is already last.
    perform(MARINE_EXEC)
    val exec = state.value.commandInput.receive() as StdinCommand.Input
    assertEquals(second.deprecatedUid(), exec.commandUid)
    assertEquals("pwd", exec.blob.bytes.decodeToString())
    assertTrue(exec.isExec)
    eventually { notebook.history.takeIf { it == listOf("ls", "pwd", "pwd") } }
    perform(MARINE_HISTORY_NEXT)
    inputOf(second, "")

    // Arrow up moves the actions to the first cell, so exec sends its uid; arrow down moves back
    // to the second.
    perform(MARINE_ARROW_UP)
    perform(MARINE_EXEC)
    assertEquals(first.deprecatedUid(), (state.value.commandInput.receive() as StdinCommand.Input).commandUid)
    perform(MARINE_ARROW_DOWN)
    perform(MARINE_EXEC)
    assertEquals(second.deprecatedUid(), (state.value.commandInput.receive() as StdinCommand.Input).commandUid)
  }

  @Test
  fun `bytes typed into a running cell go to the shell tagged with the cell, empty ones are dropped`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    val cell = newCell(notebook, "cat")
    val state = MutableStateFlow(initMarineState())
    val ui = Ui()
    ui.drawTerminal(notebook, state, pluginScope)
    state.value.cells.single().update { it.copy(cellStatus = MarineCellStatus.Running) }
    ui.drawTerminal(notebook, state, pluginScope)

    // The empty blob goes first, yet the first command received is x, so the empty one made none.
    ui.keyboard!!.send(Blob(ByteArray(0)))
    ui.keyboard!!.send(Blob("x".encodeToByteArray()))
    val typed = state.value.commandInput.receive() as StdinCommand.Input
    assertEquals(cell.deprecatedUid(), typed.commandUid)
    assertEquals("x", typed.blob.bytes.decodeToString())
    assertFalse(typed.isExec)
  }

  @Test
  fun `a cell editor's focus is mirrored into its entity, and the editor is hidden when its cell goes`() = marineTest { pluginScope ->
    val notebook = newNotebook()
    val first = newCell(notebook, "one").editor!!
    val secondCell = newCell(notebook, "two")
    val second = secondCell.editor!!
    val state = MutableStateFlow(initMarineState())
    val ui = Ui()
    // Gives focused, then visible; either is null while unset.
    fun EditorEntity.shown() = listOf<Boolean?>(this[EditorEntity.focusedAttr], this[EditorEntity.visibleAttr])

    ui.drawTerminal(notebook, state, pluginScope)
    // Both editors are visible; only the second, last created, is focused.
    eventually { (first.shown() + second.shown()).takeIf { it == listOf(false, true, true, true) } }

    change { delete(secondCell) }
    ui.drawTerminal(notebook, state, pluginScope)
    eventually<List<Boolean?>> { second.shown().takeIf { it == listOf(false, false) } }
  }
}
