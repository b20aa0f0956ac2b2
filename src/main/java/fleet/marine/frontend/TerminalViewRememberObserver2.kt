/*
 * Invoking it forwards to onRemembered on the observed value cast to RememberObserver. Any thrown
 * error, a bad cast included, is caught and logged with the value instead of propagating.
 */
package fleet.marine.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class TerminalViewRememberObserver2(private val observed: Any?) : () -> Unit {
   fun onRemembered() {
         try {
            (observed as RememberObserver).onRemembered()
         }
         catch (e: Throwable) {
            RuntimeLogger.logger.error(e, "Failed to call onRemembered on $observed")
         }
   }
   override fun invoke() = onRemembered()
}
