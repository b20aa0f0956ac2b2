/*
 * Holds the state shared by a Marine terminal: its ordered cells, the channel that stdin commands
 * pass through, and the current prompt. A focus names a cell by uid together with its part.
 */
package fleet.marine.frontend

import fleet.common.run.api.StdinCommand
import fleet.util.UID
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.channels.Channel
import noria.StateCell

data class MarineState(
  val cells: PersistentList<StateCell<MarineCell>>,
  val commandInput: Channel<StdinCommand>,
  val currentPrompt: MarinePrompt,
)

enum class MarineCellPart { INPUT, OUTPUT }

data class MarineCellFocus(val cellUID: UID, val part: MarineCellPart)
