/*
 * Renders Marine terminal output: it keeps no metadata and hands the subscriber's state flow and
 * focus selector to marineView.
 */
package fleet.marine.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import fleet.common.run.api.PtyCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.components.UiText
import fleet.frontend.run.impl.pty.PtyRenderer
import fleet.util.UID

import kotlinx.coroutines.flow.MutableStateFlow

import noria.NoriaContext
import noria.StateCell
import noria.lens

internal class MarineRenderer : PtyRenderer<Unit> {
    override fun updateMeta(
        initialMeta: Unit,
        command: PtyCommand,
    ) {
    }

    @Composable
    override fun NoriaContext.ptyView(
        viewId: String,
        ptyOutput: UID,
        outputHolder: PtyOutputSubscriberEntity,
        dataState: State<PtyOutputSubscriberEntity.Data>,
        selectorState: StateCell<Any?>,
    ) {
        // Only the MutableStateFlow part of this cast is checked at run time, not the MarineState
        // element type.
        @Suppress("UNCHECKED_CAST")
        val marineState = StateCell(dataState.value.state as MutableStateFlow<MarineState>)
        // The lens reads the selector as a MarineCellFocus, or null for other values, and its
        // write step returns the new focus, ignoring the old.
        marineView(viewId, ptyOutput, outputHolder, marineState, lens(selectorState, { it as? MarineCellFocus }, { _, focus -> focus }))
    }
}
