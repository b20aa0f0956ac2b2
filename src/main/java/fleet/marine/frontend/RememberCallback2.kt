/*
 * No-argument callback that calls onRemembered on the held object and logs any Throwable instead
 * of propagating it.
 */
package fleet.marine.frontend

import androidx.compose.runtime.RuntimeLogger

class RememberCallback2(
  private val remembered: Any,
) : Function0<kotlin.Unit> {
  override fun invoke() {
    try {
      (remembered as androidx.compose.runtime.RememberObserver).run {
        onRemembered()
        null
      }
    }
    catch (e: Throwable) {
      RuntimeLogger.logger.error(e, "Failed to call onRemembered on ${remembered}")
    }
  }
}
