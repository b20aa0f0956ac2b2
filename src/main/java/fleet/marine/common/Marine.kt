/*
 * Marks documents as Marine input and reads the cell uid and the exec flag off stdin and PTY
 * commands. A stdin command that is not StdinCommand.Input has no cell uid and never counts as
 * exec input.
 */
package fleet.marine.common

import com.jetbrains.rhizomedb.Attribute
import fleet.common.document.DocumentEntity
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.util.UID

val isMarineInputAttr = Attribute<DocumentEntity, Boolean?>("isMarineInput")

/**
 * An unset attribute reads as null, which counts as false here.
 */
fun DocumentEntity.isMarineInput(): Boolean = this[isMarineInputAttr] == true

val StdinCommand.cellUID: UID? get() = (this as? StdinCommand.Input)?.commandUid

fun StdinCommand.isExecInput(): Boolean = (this as? StdinCommand.Input)?.isExec == true

val PtyCommand.cellUID: UID? get() = commandUid

// Marks the task so that the shell's rc file sets it up as a Marine terminal
fun TaskLauncherParams<CommandLineParams>.asMarine(): TaskLauncherParams<CommandLineParams> =
  copy(env = env + ("TERMINAL_MARINE" to "1"))
