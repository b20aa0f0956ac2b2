/*
 * Calls onRemembered on the observed value after casting it to RememberObserver. Any Throwable,
 * including a failed cast, is logged through RuntimeLogger and does not propagate.
 */
package fleet.marine.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class TerminalViewRememberObserver1(private val observed: Any?) : () -> Unit {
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
