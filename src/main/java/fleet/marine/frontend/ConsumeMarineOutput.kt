/*
 * Delegates PTY output consumption to consumeOutput, passing every argument through in the same
 * order.
 */
package fleet.marine.frontend

import fleet.common.run.api.PtyCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Changes consumeOutput makes to history or marineState reach the caller's own instances, because
 * references are passed rather than copies.
 */
internal suspend fun consumeMarineOutput(outputHolder: PtyOutputSubscriberEntity, output: ReceiveChannel<List<PtyCommand>>, history: MutableMap<UID, History>, marineState: MutableStateFlow<MarineState>, pluginScope: PluginScope): Unit = 
 consumeOutput(outputHolder, output, history, marineState, pluginScope)
