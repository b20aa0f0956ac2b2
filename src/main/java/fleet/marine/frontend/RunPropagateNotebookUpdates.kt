/*
 * Delegates notebook update propagation to propagateNotebookUpdates, handing over the shared
 * marine state and history map.
 */
package fleet.marine.frontend

import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.flow.MutableStateFlow

internal suspend fun runPropagateNotebookUpdates(outputHolder: PtyOutputSubscriberEntity, pluginScope: PluginScope, marineState: MutableStateFlow<MarineState>, history: MutableMap<UID, History>) {
  // The cast throws ClassCastException for holders that are not sequential run nodes.
  propagateNotebookUpdates(outputHolder as SequentialRunNodeEntity, pluginScope, marineState, history)
}
