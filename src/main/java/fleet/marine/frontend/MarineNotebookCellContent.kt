/*
 * Draws one notebook cell as a function object. It captures the view-wide state once. Each time
 * the notebook calls it with a cell's UID and state, it forwards everything to marineCell together
 * with the current stdin channel.
 */
package fleet.marine.frontend

import androidx.compose.ui.unit.Dp

import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.text.TextSpec
import fleet.navigation.common.api.PtyOutput
import fleet.util.UID

import kotlinx.coroutines.channels.Channel

import noria.Cell
import noria.NoriaContext
import noria.StateCell

internal class MarineNotebookCellContent(
  private val keyboard: Cell<Channel<StdinCommand>>,
  private val ptyOutput: PtyOutput,
  private val outputHolder: PtyOutputSubscriberEntity,
  private val history: Cell<List<String>>,
  private val notebookState: Cell<List<StateCell<MarineCell>>>,
  private val prompt: Cell<MarinePrompt>,
  private val selectorState: StateCell<MarineCellFocus?>,
  private val ansiTextSpecs: TextSpec,
  private val paddingWidth: Dp,
) : (NoriaContext, UID, StateCell<MarineCell>) -> Unit {

  override fun invoke(context: NoriaContext, uid: UID, cellState: StateCell<MarineCell>) {
    // The channel is read on every call, so a channel replaced in the keyboard cell reaches the
    // cell on its next render.
    val stdinSink = keyboard.read()
    context.marineCell(
      uid,
      ptyOutput,
      outputHolder,
      history,
      notebookState,
      cellState,
      prompt,
      stdinSink,
      selectorState,
      ansiTextSpecs,
      paddingWidth,
    )
  }
}
