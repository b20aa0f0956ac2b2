/*
 * Runs body with the state flow typed as a read-only StateFlow, suspending until body returns.
 */
package fleet.marine.frontend

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal suspend fun runMarineStateBody(marineState: MutableStateFlow<MarineState>, body: suspend (StateFlow<MarineState>) -> Unit) {
  body(marineState)
}
