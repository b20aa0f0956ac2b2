/*
 * Plugs the Marine terminal into the terminal tool framework: it reports the loaded plugin's
 * version, builds a launch task for a supported shell and renders the terminal view. Task creation
 * lets the shell terminal helper choose a shell, substitutes the first supported shell found on
 * the host's PATH when needed, then attaches a Marine rc file and converts the task, raising an
 * error if that yields null. The view keeps one selector state per run node, shared by the focus
 * binding and the content.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.common.run.api.ShellName
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.common.topology.Host
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.frontend.run.api.pty.PtyOutputSubscription
import fleet.frontend.run.impl.terminal.TerminalTool
import fleet.frontend.run.impl.terminal.createShellTerminalRunTask
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.LoadedPluginEntity
import fleet.marine.common.asMarine
import fleet.navigation.common.api.Profile
import noria.NoriaContext
import noria.remember
import noria.scope
import noria.state

object MarineTool : TerminalTool {
  override val terminalProgram: String = "Jetbrains.Marine"

  override val outputKind = MarineOutputKind

  override val terminalVersion: String
    get() {
      // Throws if no loaded plugin has the Marine plugin name.
      val marinePlugin = entity(LoadedPluginEntity.pluginNameAttr, MARINE_PLUGIN)!!
      return (marinePlugin as LoadedPluginEntity).pluginVersion.presentableText
    }

  override suspend fun createTerminalTask(workingDirectory: FileAddress, profile: Profile): TaskLauncherParams<CommandLineParams> {
    return createShellTerminalRunTask(
      title = "Marine",
      systemWorkingDirectory = workingDirectory,
      profile = profile
    ) { preferedTask, shellName ->
      if (shellName !in SUPPORTED_SHELLS) {
        // Only unsupported shells reach here; shells are tried in SUPPORTED_SHELLS order and the
        // first one on PATH wins.
        val host = requireNotNull(Host.lookup(workingDirectory.hostId)) { "ExecService for $workingDirectory is null" }
        // fall back to the first supported shell available on the host's PATH
        for (shellNameFallback in SUPPORTED_SHELLS) {
          if (isInPath(host.exec, host.os, shellNameFallback.toString())) {
            // zsh gets "-g" besides the login flag "-l"; every other shell gets only "-l".
            val args = when (shellNameFallback) {
              ShellName.zsh -> arrayListOf("-g", "-l")
              else -> arrayListOf("-l")
            }
            return@createShellTerminalRunTask CommandLineParams(shellNameFallback.toString(), args)
          }
        }
      }
      // Also reached when no fallback shell is on PATH, in which case the unsupported preferred
      // task passes on unchanged.
      return@createShellTerminalRunTask if (shellName == ShellName.zsh) preferedTask.copy(args = preferedTask.args + "-g") else preferedTask
    }.withMarineRcFileOrNull()?.asMarine() ?: run {
      // With three supported shells a, b and c this yields "a, b and c"; with one shell, just its
      // name.
      val supported = if (SUPPORTED_SHELLS.size == 1) SUPPORTED_SHELLS[0] else SUPPORTED_SHELLS.dropLast(1).joinToString(", ", postfix = " and ") + SUPPORTED_SHELLS.last()
      error("Supported shell not founded: Marine supports only $supported")
    }
  }

  @Composable
  override fun NoriaContext.terminalView(
    runNode: PtyOutputSubscriberEntity,
    subscription: PtyOutputSubscription,
  ) {
    // Keying the scope by the run node's uid gives each run its own selector state.
    scope(runNode.deprecatedUid()) {
      val selectorState = state(SelectorStateInitializer)
      val focusBinding = remember {
        // remember keeps one binding across recompositions.
        FocusBinding(FocusBindingSelectorGetter(selectorState), FocusBindingSelectorUpdater(selectorState))
      }
      Box(
        modifier = Modifier.focusBinding(focusBinding),
        propagateMinConstraints = true
      ) {
        // TerminalViewBoxContent returns a function that is applied to the Box scope.
        TerminalViewBoxContent(runNode, subscription, selectorState)(this)
      }
    }
  }
}
