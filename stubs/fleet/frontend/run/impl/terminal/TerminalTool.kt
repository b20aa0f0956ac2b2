// Stand-in for the host IDE's terminal tools: the tool contract, its registration and the shell task it starts.
package fleet.frontend.run.impl.terminal

import androidx.compose.runtime.Composable
import fleet.api.FileAddress
import fleet.common.run.api.ShellName
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.frontend.run.api.pty.PtyOutputSubscription
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.Profile
import fleet.navigation.common.api.PtyOutputFlavor
import java.io.File
import fleet.frontend.ZeroStateScope
import noria.NoriaContext
import noria.ZeroStateComponent

interface TerminalTool {
  val terminalProgram: String
  val outputKind: PtyOutputFlavor
  val terminalVersion: String

  suspend fun createTerminalTask(workingDirectory: FileAddress, profile: Profile): TaskLauncherParams<CommandLineParams>

  @Composable
  fun NoriaContext.terminalView(runNode: PtyOutputSubscriberEntity, subscription: PtyOutputSubscription)
}

class TerminalToolContribution(val outputFlavor: PtyOutputFlavor, val zeroStateComponent: ZeroStateScope.() -> ZeroStateComponent)

fun ContributionScope.terminalTool(outputFlavor: PtyOutputFlavor, zeroStateComponent: ZeroStateScope.() -> ZeroStateComponent) {
  register("terminalTool", TerminalToolContribution(outputFlavor, zeroStateComponent))
}

suspend fun createShellTerminalRunTask(
  title: String,
  systemWorkingDirectory: FileAddress,
  profile: Profile,
  commandLine: suspend (CommandLineParams, ShellName) -> CommandLineParams,
): TaskLauncherParams<CommandLineParams> {
  val shell = profile.shell ?: System.getenv("SHELL") ?: "/bin/sh"
  val params = commandLine(CommandLineParams(shell, listOf("-l")), ShellName.of(shell))
  return TaskLauncherParams(title = title, workingDirectory = systemWorkingDirectory, params = params)
}

const val RC_FILE_ENV: String = "TERMINAL_RC_FILE"

// The rc file lives in a folder of the id's own; the hash is not checked.
@Suppress("UNUSED_PARAMETER")
fun TaskLauncherParams<CommandLineParams>.withRCFileOrNull(
  id: String,
  hash: String,
  rcFile: (FileAddress, ShellName) -> FileAddress?,
): TaskLauncherParams<CommandLineParams>? {
  val folder = FileAddress(workingDirectory.hostId, File(System.getProperty("java.io.tmpdir"), id).path)
  val path = rcFile(folder, ShellName.of(params.executable)) ?: return null
  return copy(env = env + (RC_FILE_ENV to path.path))
}
