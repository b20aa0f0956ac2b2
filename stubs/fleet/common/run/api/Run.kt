// Stand-in for the host IDE's run protocol: PTY commands, stdin commands, shells and the sequential run node.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Attribute
import fleet.api.exec.Line
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.rpc.core.Blob
import fleet.util.UID
import java.io.File

enum class CursorShape { BLOCK, UNDERLINE, BAR }

class Screen(
  val lines: List<Line>,
  val cursorRow: Int,
  val cursorCol: Int,
  val mouseMode: Boolean = false,
  val arrowKeysMode: Boolean = false,
  val keypadMode: Boolean = false,
  val isCursorVisible: Boolean = true,
  val isCursorBlinking: Boolean = false,
  val cursorShape: CursorShape = CursorShape.BLOCK,
)

sealed class PtyCommand {
  abstract val timestamp: Long
  abstract val commandUid: UID?

  data class AppendHistory(override val timestamp: Long, override val commandUid: UID?, val lines: List<Line>) : PtyCommand()

  data class ExecutionUnitBegin(override val timestamp: Long, override val commandUid: UID?) : PtyCommand()

  data class ExecutionUnitComplete(
    override val timestamp: Long,
    override val commandUid: UID?,
    val exitCode: Int,
    val elapsedTime: Long,
    val prompt: List<Line>,
  ) : PtyCommand()

  data class UpdateScreen(override val timestamp: Long, override val commandUid: UID?, val screen: Screen) : PtyCommand()

  data class ProcessLaunched(override val timestamp: Long, override val commandUid: UID?) : PtyCommand()
}

sealed class StdinCommand {
  data class Input(val commandUid: UID? = null, val blob: Blob, val isExec: Boolean = false) : StdinCommand()
}

@Suppress("EnumEntryName")
enum class ShellName {
  zsh, fish, bash, pwsh, unknown;

  companion object {
    fun of(executable: String): ShellName = File(executable).nameWithoutExtension.let { name -> entries.firstOrNull { it.name == name } ?: unknown }
  }
}

sealed interface ExecutionUnitState {
  data object Queued : ExecutionUnitState

  data object Started : ExecutionUnitState

  data class Done(val timestamp: Long) : ExecutionUnitState
}

class SequentialRunNodeEntity : PtyOutputSubscriberEntity() {
  val units: Map<UID, ExecutionUnitState> get() = this[unitsAttr] ?: emptyMap()

  companion object {
    val unitsAttr = Attribute<SequentialRunNodeEntity, Map<UID, ExecutionUnitState>?>("executionUnits")
  }
}
