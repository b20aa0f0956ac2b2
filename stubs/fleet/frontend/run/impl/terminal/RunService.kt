// Stand-in for the host IDE's terminal run service: runs each exec input of a shell task as an execution unit.
package fleet.frontend.run.impl.terminal

import fleet.api.FileAddress
import fleet.api.exec.Line
import fleet.common.run.api.ExecutionUnitState
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.Screen
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.kernel.change
import fleet.util.UID
import java.io.File
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RunService(
  private val task: TaskLauncherParams<CommandLineParams>,
  private val workingDirectory: FileAddress,
  private val runNode: SequentialRunNodeEntity,
  private val tool: TerminalTool,
) {
  private val inputChannel = Channel<StdinCommand>(Channel.UNLIMITED)
  private val outputChannel = Channel<List<PtyCommand>>(Channel.UNLIMITED)
  private val units = Channel<StdinCommand.Input>(Channel.UNLIMITED)
  private val unitsInFlight = AtomicInteger()
  private val clock = AtomicLong()

  @Volatile
  private var stdin: OutputStream? = null

  val input: SendChannel<StdinCommand> get() = inputChannel
  val output: ReceiveChannel<List<PtyCommand>> get() = outputChannel

  // Runs until the input is closed and the last unit is done, or until the scope is cancelled.
  fun start(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) {
    // The shell's first prompt, as it reports it once started
    outputChannel.send(listOf(PtyCommand.ExecutionUnitComplete(tick(), null, 0, 0, prompt())))
    launch {
      for (unit in units) {
        runUnit(unit)
        unitsInFlight.decrementAndGet()
      }
      outputChannel.close()
    }
    for (command in inputChannel) {
      when {
        command !is StdinCommand.Input -> {}
        command.isExec -> {
          if (unitsInFlight.getAndIncrement() > 0) record(command.commandUid, ExecutionUnitState.Queued)
          units.send(command)
        }
        else -> stdin?.run {
          write(command.blob.bytes)
          flush()
        }
      }
    }
    units.close()
  }

  private fun prompt(): List<Line> = listOf(Line("${workingDirectory.path} $ "))

  // Strictly increasing, and later than any stamp of an earlier service.
  private fun tick(): Long = clock.updateAndGet { maxOf(it + 1, System.nanoTime()) }

  private suspend fun record(uid: UID?, state: ExecutionUnitState) {
    if (uid == null) return
    change { set(runNode, SequentialRunNodeEntity.unitsAttr, runNode.units + (uid to state)) }
  }

  private suspend fun runUnit(unit: StdinCommand.Input): Unit = coroutineScope {
    val uid = unit.commandUid
    record(uid, ExecutionUnitState.Started)
    val startedAt = System.nanoTime()
    // Each exec input runs as its own `executable -c` child process over plain pipes, with stderr
    // merged into stdout, so the program sees no terminal. The real service drives the shell
    // through a pseudo-terminal.
    val process = ProcessBuilder(task.params.executable, "-c", unit.blob.bytes.decodeToString())
      .directory(File(workingDirectory.path))
      .redirectErrorStream(true)
      .apply {
        environment().putAll(task.env)
        environment().putAll(mapOf("TERM_PROGRAM" to tool.terminalProgram, "TERM_PROGRAM_VERSION" to tool.terminalVersion))
      }
      .start()
    val killer = launch {
      try {
        awaitCancellation()
      }
      finally {
        process.destroy()
      }
    }
    stdin = process.outputStream
    outputChannel.send(listOf(PtyCommand.ExecutionUnitBegin(tick(), uid), PtyCommand.ProcessLaunched(tick(), uid)))
    val reader = process.inputStream.reader()
    val buffer = CharArray(8192)
    val pending = StringBuilder()
    var shown = ""
    while (true) {
      val read = reader.read(buffer)
      if (read < 0) break
      pending.appendRange(buffer, 0, read)
      val lines = mutableListOf<Line>()
      while (true) {
        val end = pending.indexOf("\n").takeIf { it >= 0 } ?: break
        lines += Line(pending.substring(0, end).removeSuffix("\r"))
        pending.deleteRange(0, end + 1)
      }
      val batch = mutableListOf<PtyCommand>()
      if (lines.isNotEmpty()) {
        batch += PtyCommand.AppendHistory(tick(), uid, lines)
        shown = ""
      }
      if (pending.toString() != shown) {
        shown = pending.toString()
        batch += PtyCommand.UpdateScreen(tick(), uid, Screen(listOf(Line(shown)), cursorRow = 0, cursorCol = shown.length))
      }
      if (batch.isNotEmpty()) outputChannel.send(batch)
    }
    val exitCode = process.waitFor()
    stdin = null
    killer.cancel()
    val timestamp = tick()
    outputChannel.send(listOf(PtyCommand.ExecutionUnitComplete(timestamp, uid, exitCode, System.nanoTime() - startedAt, prompt())))
    record(uid, ExecutionUnitState.Done(timestamp))
  }
}
