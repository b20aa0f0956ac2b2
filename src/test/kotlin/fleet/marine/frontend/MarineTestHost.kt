/*
 * Test helpers shared by the Marine tests. They give a timed coroutine harness, a polling wait,
 * builders for notebooks and cells in the database, and a way to render the terminal view to text.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.text.Text
import androidx.compose.runtime.CompositionLocalProvider
import fleet.common.document.DocumentEntity
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.run.api.pty.PtyBuffer
import fleet.frontend.run.api.pty.PtyOutputSubscription
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineNotebookEntity
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.Ui

internal fun marineTest(block: suspend CoroutineScope.(PluginScope) -> Unit): Unit = runBlocking {
  // After 20 seconds the test fails with a timeout instead of hanging. cancelChildren stops the
  // engine coroutines the block left looping, so runBlocking can return.
  withTimeout(20_000) {
    block(PluginScope(this))
    coroutineContext.cancelChildren()
  }
}

/**
 * Polls every 5 ms until f returns non-null and returns that value. It has no limit of its own and
 * relies on marineTest's timeout.
 */
internal suspend fun <T : Any> eventually(f: () -> T?): T {
  while (true) {
    f()?.let { return it }
    delay(5)
  }
}

internal suspend fun newNotebook(): MarineNotebookEntity = change {
  val runNode = new(SequentialRunNodeEntity())
  new(MarineNotebookEntity()) { this[it, MarineNotebookEntity.outputHolderAttr] = runNode }
}

/**
 * The cast throws ClassCastException if the output holder is not a SequentialRunNodeEntity.
 */
internal val MarineNotebookEntity.runNode: SequentialRunNodeEntity
  get() = this[MarineNotebookEntity.outputHolderAttr] as SequentialRunNodeEntity

// A cell with its input document, and an editor of it for the current user
internal suspend fun newCell(notebook: MarineNotebookEntity, text: String): MarineCellEntity = change {
  val document = new(DocumentEntity()) { this[it, DocumentEntity.textAttr] = Text.fromString(text) }
  new(MarineCellEntity()) {
    this[it, MarineCellEntity.documentAttr] = document
    this[it, MarineCellEntity.notebookAttr] = notebook
    // placeCaret(0) gives the current user an editor of the new document, with the caret at the
    // start.
    it.placeCaret(CaretPosition(0))
  }
}

internal fun Ui.drawTerminal(notebook: MarineNotebookEntity, state: MutableStateFlow<MarineState>, pluginScope: PluginScope): String {
  // The same flow is passed as both data arguments of the subscription.
  val data = MutableStateFlow(PtyOutputSubscriberEntity.Data(state))
  val subscription = PtyOutputSubscription(MutableStateFlow(PtyBuffer.MAIN), data, data, UID("output"))
  return draw {
    CompositionLocalProvider(LocalPluginScope provides pluginScope) {
      with(MarineTool) { terminalView(notebook.runNode, subscription) }
    }
  }
}
