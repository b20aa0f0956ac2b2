/*
 * Shows a cell's PTY output viewport unless the cell is not running and its terminal text is
 * empty; in that case nothing is drawn. Most constructor values pass straight into ptyViewport.
 * This class only decides whether to render and whether the output is editable. Lines come from a
 * derived state over the terminal editor's lines cache.
 */
package fleet.marine.frontend

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf

import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.text.TextSpec
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.frontend.run.impl.pty.model.VisibleOffsets
import fleet.frontend.run.impl.pty.view.ptyViewport
import fleet.rpc.core.Blob
import fleet.util.UID

import kotlinx.coroutines.channels.Channel

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.createInterlineHostId

@Suppress("NAME_SHADOWING")
internal class MarineCellOutputContent(
  private val cellState: StateCell<MarineCell>,
  private val terminalStateCell: State<PtyOutputState>,
  private val uid: UID,
  private val ptyOutput: UID,
  private val composableTextCell: StateCell<String>,
  private val editorModel: MarineCellEditorModel,
  private val visibleOffsets: StateCell<VisibleOffsets>,
  private val outputHolder: PtyOutputSubscriberEntity,
  private val textSpec: TextSpec,
  private val keyboardChannel: Channel<Blob>,
  private val outputSelectorState: StateCell<Any?>,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    // For example, a stopped cell with 0 characters hides the viewport, while a running cell with
    // 0 characters is still shown. A stopped cell with any text is shown too.
    val terminalEmpty = isNotRunning(cellState.read()) &&
      terminalStateCell.value.editorState.document.text.charCount == 0L

    if (!terminalEmpty) {
      // The host id is created only when output is shown, and it is passed on as the interline
      // host key.
      val outputHostId = noriaContext.createInterlineHostId()
      noriaContext.ptyViewport(
        key = "marineOutput/$uid",
        viewId = ptyOutput,
        editorState = terminalStateCell,
        linesCache = derivedStateOf(MarineCellOutputLines(terminalStateCell)),
        composableTextCell,
        editorModel = editorModel,
        visibleOffsets = visibleOffsets,
        ptyOutputSubscriber = outputHolder,
        host = null,
        textSpec = textSpec,
        keyboardBus = keyboardChannel,
        outputSelectorState = outputSelectorState,
        isEditable = isNotRunning(cellState.read()),
        interlineHostKey = InterlineHostKey(outputHostId),
      )
    }
  }
}
