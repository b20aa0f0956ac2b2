/*
 * Delegates stdin handling for a marine cell to consumeInputTo, forwarding the state flow, input
 * channel, output holder, history map and plugin scope.
 */
package fleet.marine.frontend

import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.frontend.run.impl.pty.model.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Named arguments keep each binding correct even if consumeInputTo orders its parameters
 * differently from this signature.
 */
internal suspend fun updateMarineCellInput(marineState: MutableStateFlow<MarineState>, input: SendChannel<StdinCommand>, outputHolder: PtyOutputSubscriberEntity, history: MutableMap<UID, History>, pluginScope: PluginScope): Unit = 
 consumeInputTo(marineState = marineState, input = input, outputHolder = outputHolder, history = history, pluginScope = pluginScope)
