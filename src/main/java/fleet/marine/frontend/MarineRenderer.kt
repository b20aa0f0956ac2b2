package fleet.marine.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import fleet.common.run.api.PtyCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.compose.theme.components.UiText
import fleet.frontend.run.impl.pty.PtyRenderer
import fleet.util.UID

import noria.NoriaContext
import noria.StateCell

/**
 * Implements the pty renderer with Unit metadata, so there is no per-command state to carry.
 */
private class MarineRenderer : PtyRenderer<Unit> {
    override fun updateMeta(
        initialMeta: Unit,
        command: PtyCommand,
    ) {
        // Throws NotImplementedError whenever called.
        TODO("Not yet implemented")
    }

    @Composable
    override fun NoriaContext.ptyView(
        viewId: String,
        ptyOutput: UID,
        outputHolder: PtyOutputSubscriberEntity,
        dataState: State<PtyOutputSubscriberEntity.Data>,
        selectorState: StateCell,
    ) {
        // Shows a fixed text no matter which output, data or selector is passed in.
        UiText("Marine UI not implemented")
    }
}
