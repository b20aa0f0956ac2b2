/*
 * Unit tests of frontend model pieces: cell output edits, history completion, prompt building,
 * focus helpers, remember-observer forwarding and duration formatting. These tests build noria
 * StateCells over MutableStateFlows directly, with no running terminal.
 */
package fleet.marine.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger
import androidx.compose.runtime.derivedStateOf
import fleet.api.exec.Line
import fleet.common.document.EditorEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.kernel.change
import fleet.marine.common.MarineNotebookEntity
import fleet.marine.frontend.completion.MarineCompletion
import fleet.util.UID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import noria.ClosureContext
import noria.StateCell
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MarineModelTest {
  @Test
  fun `an output edit goes through the cell state, and a failing edit fails its job`(): Unit = runBlocking {
    val cell = StateCell(MutableStateFlow(initMarineCell(UID("c"), EditorEntity(), PtyOutputSubscriberEntity())))
    val model = MarineCellEditorModel(derivedStateOf { cell.read().outputState }, cell)

    // mutate returns a job, and join waits for the edit. The test then expects the text both in
    // the cell state and in the model's editor.
    model.mutate { it.replace(0, 0, "abc") }.join()
    assertEquals("abc", cell.read().outputState.editorState.document.text.toString())
    assertEquals("abc", model.editor.document.text.toString())

    val failure = IllegalStateException("no edit")
    val job = CompletableDeferred<Unit>()
    // Applying a failing MarineCellMutation to a cell rethrows the error and also fails its job
    // with that same exception object. Code waiting on the job therefore sees the failure too.
    assertThrows<IllegalStateException> { MarineCellMutation({ throw failure }, job)(cell.read()) }
    assertSame(failure, job.getCompletionExceptionOrNull())
  }

  @Test
  fun `completion offers the words of the notebook's history that extend the word at the caret`(): Unit = runBlocking {
    val notebook = newNotebook()
    change { this[notebook, MarineNotebookEntity.historyAttr] = listOf("git status", "grep -r git") }
    val document = newCell(notebook, "ls gi").document
    // Offset 4 of "ls gi" leaves "ls g", so the prefix is "g". The history splits into git,
    // status, grep, -r, git. Keeping the words longer than "g" that start with it and removing
    // duplicates leaves [git, grep]. At offset 5 the prefix is "gi", which leaves only git.
    assertEquals(listOf("git", "grep"), MarineCompletion.complete(document, 4))
    assertEquals(listOf("git"), MarineCompletion.complete(document, 5))
  }

  @Test
  fun `a prompt joins a wrapped line to the next and breaks the line after one that ends`() {
    // The wrapped "ab" joins "cd" with no break, and "cd" ends its line, so a newline comes before
    // "ef". linesView is expected to hold 2 for each of the three lines.
    val prompt = MarinePrompt.from(listOf(Line("ab", wrapped = true), Line("cd"), Line("ef")))
    assertEquals("abcd\nef", prompt.text)
    assertEquals(listOf(2, 2, 2), prompt.linesView.view())
  }

  @Test
  fun `the focused cell is read, moved keeping its part, and cleared, and the focus binding reads and replaces its selector`() {
    val (a, b) = UID("a") to UID("b")
    val focus = StateCell<MarineCellFocus?>(MutableStateFlow(MarineCellFocus(a, MarineCellPart.OUTPUT)))
    // The getter returns the focused uid. The setter moves the focus to another uid and keeps the
    // OUTPUT part. Setting null clears the focus, and setting a uid while nothing is focused
    // leaves it null.
    assertEquals(a, SelectedCellUidGetter(focus))
    SelectedCellUidSetter(focus, b)
    assertEquals(MarineCellFocus(b, MarineCellPart.OUTPUT), focus.read())
    SelectedCellUidSetter(focus, null)
    assertNull(SelectedCellUidGetter(focus))
    SelectedCellUidSetter(focus, a)
    assertNull(focus.read())

    val selector = StateCell<Any?>(MutableStateFlow("editor"))
    val context = object : ClosureContext {}
    // The selector getter returns the raw selector value, and the updater replaces it with
    // whatever focus it is given.
    assertEquals("editor", FocusBindingSelectorGetter(selector)(context))
    FocusBindingSelectorUpdater(selector)(context, MarineCellFocus(b, MarineCellPart.INPUT))
    assertEquals(MarineCellFocus(b, MarineCellPart.INPUT), selector.read())
  }

  @Test
  fun `onRemembered is forwarded, and a failure is logged, not thrown`() {
    var remembered = 0
    val observer = object : RememberObserver {
      override fun onRemembered() {
        remembered++
      }
    }
    val failing = object : RememberObserver {
      override fun onRemembered() = error("cannot remember")
    }
    val errors = RuntimeLogger.logger.errors.size
    // Each of the four forwarders is called with a counting observer, a throwing observer and a
    // plain string. The counter rises once per forwarder, for 4 in all. Errors are logged for the
    // throwing observer and for the string, for 8 in all, and none are thrown.
    listOf<(Any) -> () -> Unit>(::RememberCallback1, ::RememberCallback2, ::TerminalViewRememberObserver1, ::TerminalViewRememberObserver2)
      .forEach { forward -> listOf(observer, failing, "no observer").forEach { forward(it)() } }
    assertEquals(4, remembered)
    assertEquals(errors + 8, RuntimeLogger.logger.errors.size)
  }

  @Test
  fun `a duration is shortened to the precision, and a compound one kept as it is`() {
    // With precision 2, 1.234567 s becomes "1.23s". A minutes-and-seconds value such as 90.5 s
    // comes out as "1m 30.5s".
    assertEquals("1.23s", 1.234567.seconds.prettyPrint(2))
    assertEquals("1m 30.5s", 90.5.seconds.prettyPrint(3))
  }
}
