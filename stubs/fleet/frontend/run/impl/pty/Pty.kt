// Stand-in for the host IDE's PTY views: the renderer contract, the default renderer, hyperlinks and the search panel.
package fleet.frontend.run.impl.pty

import andel.editor.ComponentKey
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import fleet.common.run.api.PtyCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.frontend.run.impl.pty.view.PtyFloatingToolbar
import fleet.util.UID
import noria.NoriaContext
import noria.StateCell

interface PtyRenderer<T> {
  fun updateMeta(initialMeta: T, command: PtyCommand): T

  @Composable
  fun NoriaContext.ptyView(
    viewId: String,
    ptyOutput: UID,
    outputHolder: PtyOutputSubscriberEntity,
    dataState: State<PtyOutputSubscriberEntity.Data>,
    selectorState: StateCell<Any?>,
  )
}

// Draws the text of a plain PTY output state.
class FleetPtyRenderer : PtyRenderer<Unit> {
  override fun updateMeta(initialMeta: Unit, command: PtyCommand) = initialMeta

  override fun NoriaContext.ptyView(
    viewId: String,
    ptyOutput: UID,
    outputHolder: PtyOutputSubscriberEntity,
    dataState: State<PtyOutputSubscriberEntity.Data>,
    selectorState: StateCell<Any?>,
  ) {
    (dataState.value.state as? PtyOutputState)?.editorState?.document?.text?.toString()?.lines()?.forEach { emit(it) }
  }
}

// The lines of an output that hold a hyperlink.
class PtyHyperlinkComponent(val lines: Set<Int>) {
  companion object : ComponentKey<PtyHyperlinkComponent>
}

// Draws the search panel while a search is open; none opens without the host's search action.
@Suppress("UNUSED_PARAMETER")
fun NoriaContext.PtySearchPanelWithFloatingToolbar(
  dataState: State<PtyOutputSubscriberEntity.Data>,
  entity: PtyOutputSubscriberEntity,
  toolbar: PtyFloatingToolbar,
) {
}
