// Plays the host IDE's part: loads the plug-in, starts a Marine terminal on this folder and runs each line of stdin in a new cell.
package fleet.marine.example

import andel.text.Text
import androidx.compose.runtime.CompositionLocalProvider
import fleet.api.FileAddress
import fleet.bundles.PluginVersion
import fleet.common.document.DocumentEntity
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.common.topology.Host
import fleet.frontend.LocalPluginScope
import fleet.frontend.run.api.pty.PtyBuffer
import fleet.frontend.run.api.pty.PtyOutputSubscription
import fleet.frontend.run.impl.terminal.RunService
import fleet.kernel.change
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.LoadedPluginEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitForNotNull
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.marine.common.isMarineInputAttr
import fleet.marine.frontend.MARINE_EXEC
import fleet.marine.frontend.MARINE_PLUGIN
import fleet.marine.frontend.MarinePlugin
import fleet.marine.frontend.MarineState
import fleet.marine.frontend.MarineTool
import fleet.marine.frontend.editor
import fleet.marine.frontend.initMarineState
import fleet.marine.frontend.updateMarineCell
import fleet.navigation.common.api.Profile
import fleet.util.UID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import noria.Ui
import noria.readNonReactive

/**
 * Acts as the host: it registers the plug-in, starts a Marine shell in the current folder, and
 * runs each stdin line as a cell until stdin ends.
 */
fun main(): Unit = runBlocking {
  val pluginScope = PluginScope(this)
  // MarineTool.terminalVersion reads the version from this entity, as the plug-in test checks, so
  // it is created before the plug-in loads.
  change {
    new(LoadedPluginEntity()) {
      this[it, LoadedPluginEntity.pluginNameAttr] = MARINE_PLUGIN
      this[it, LoadedPluginEntity.pluginVersionAttr] = PluginVersion("1.0")
    }
  }
  with(MarinePlugin()) { ContributionScope().load(pluginScope) }

  val workingDirectory = FileAddress(Host.LOCAL_ID, System.getProperty("user.dir"))
  val task = MarineTool.createTerminalTask(workingDirectory, Profile())
  // Prints the shell command line that MarineTool chose, so the shell in use can be seen.
  println((listOf(task.params.executable) + task.params.args).joinToString(" "))

  val runNode = change { new(SequentialRunNodeEntity()) }
  val notebook = change { new(MarineNotebookEntity()) { this[it, MarineNotebookEntity.outputHolderAttr] = runNode } }
  val runService = RunService(task, workingDirectory, runNode, MarineTool)
  runService.start(this)

  // Holds null until the body of updateMarineCell publishes the Marine state. noData stays null
  // throughout.
  val mainState = MutableStateFlow(PtyOutputSubscriberEntity.Data(null))
  val noData = MutableStateFlow(PtyOutputSubscriberEntity.Data(null))
  val subscription = PtyOutputSubscription(MutableStateFlow(PtyBuffer.MAIN), mainState, noData, UID.random())
  val ui = Ui()
  fun draw(): String = ui.draw {
    CompositionLocalProvider(LocalPluginScope provides pluginScope) {
      with(MarineTool) { terminalView(runNode, subscription) }
    }
  }

  val ended = CompletableDeferred<Unit>()
  launch {
    updateMarineCell(runNode, runService.input, runService.output, initMarineState(), body = { state: StateFlow<MarineState> ->
      mainState.value = PtyOutputSubscriberEntity.Data(state)
      println(draw())
      while (true) {
        // readlnOrNull blocks, so it runs on the IO dispatcher. At end of input it gives null,
        // which ends the loop.
        val line = withContext(Dispatchers.IO) { readlnOrNull() } ?: break
        val cell = change {
          val document = new(DocumentEntity()) {
            this[it, DocumentEntity.textAttr] = Text.fromString(line)
            this[it, isMarineInputAttr] = true
          }
          new(MarineCellEntity()) {
            this[it, MarineCellEntity.documentAttr] = document
            this[it, MarineCellEntity.notebookAttr] = notebook
          }
        }
        // The input and its cell must have an editor before drawing, so that this draw puts the
        // cell's actions into ui.contextActions.
        waitForNotNull { cell.editor }
        draw()
        // first throws if no drawn action has the MARINE_EXEC id.
        ui.contextActions.first { it.id == MARINE_EXEC }.perform()
        // Polls every 10 ms with no time limit until the state holds this cell as Complete.
        while (state.value.cells.map { readNonReactive(it) }.none { it.uid == cell.deprecatedUid() && it.cellStatus is MarineCellStatus.Complete }) {
          delay(10)
        }
        println(draw())
      }
      ended.complete(Unit)
    }, pluginScope = pluginScope)
  }
  // The run service and the cell loop never finish on their own. After stdin ends they are
  // cancelled, so that runBlocking can return.
  ended.await()
  coroutineContext.cancelChildren()
}
