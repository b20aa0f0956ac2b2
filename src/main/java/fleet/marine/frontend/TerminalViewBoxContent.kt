/*
 * Draws a pty terminal in a box and picks the renderer from the buffer the subscription currently
 * shows. The main buffer is drawn with MarineRenderer and the alternative buffer with
 * FleetPtyRenderer. Each branch collects that buffer's state flow as state, passes it with the run
 * node and selector state to the renderer's ptyView, and places the search panel with its floating
 * toolbar over the same state.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.State
import androidx.compose.runtime.noriaCollectAsState
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.api.pty.PtyBuffer
import fleet.frontend.run.api.pty.PtyOutputSubscription
import fleet.frontend.run.impl.pty.FleetPtyRenderer
import fleet.frontend.run.impl.pty.PtyRenderer
import fleet.frontend.run.impl.pty.PtySearchPanelWithFloatingToolbar
import fleet.frontend.run.impl.pty.view.defaultPtyFloatingToolbar
import noria.StateCell

internal class TerminalViewBoxContent(private val runNode: PtyOutputSubscriberEntity, private val subscription: PtyOutputSubscription, private val selectorState: StateCell<Any?>) : (BoxScope) -> Unit {
   override fun invoke(boxScope: BoxScope) {
   // Both renderers are created anew on every invocation, even though only one of them is used.
   val mainBufferRenderer: PtyRenderer<Unit> = MarineRenderer()
   val alternativeBufferRenderer: PtyRenderer<Unit> = FleetPtyRenderer()
   // With an empty viewId, the two views are keyed as "alternative" and "main", so each buffer
   // keeps its own view identity.
   val viewId: String = ""
   // The buffer is read from collected state, so a change of buffer selects the other branch.
   val currentBuffer: State<PtyBuffer> = subscription.currentBuffer.noriaCollectAsState()
   val ptyOutput = subscription.ptyOutput
   // The main buffer is drawn by MarineRenderer, the alternative buffer by the default Fleet renderer
   when (currentBuffer.value) {
       fleet.frontend.run.api.pty.PtyBuffer.ALTERNATIVE -> run {
         val ptyStateCell = subscription.alternativeState.noriaCollectAsState()
         with(alternativeBufferRenderer) { boxScope.ptyView("alternative$viewId", ptyOutput, runNode, ptyStateCell, selectorState) }
         boxScope.PtySearchPanelWithFloatingToolbar(ptyStateCell, runNode, defaultPtyFloatingToolbar)
       }
       fleet.frontend.run.api.pty.PtyBuffer.MAIN -> run {
         val ptyStateCell = subscription.mainState.noriaCollectAsState()
         with(mainBufferRenderer) { boxScope.ptyView("main$viewId", ptyOutput, runNode, ptyStateCell, selectorState) }
         boxScope.PtySearchPanelWithFloatingToolbar(ptyStateCell, runNode, defaultPtyFloatingToolbar)
       }
   }
   }
}
