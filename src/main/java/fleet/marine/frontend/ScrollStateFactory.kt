/*
 * Supplies a fresh, empty ScrollState on every call.
 */
package fleet.marine.frontend

import noria.ui.core.ScrollState

internal object ScrollStateFactory: () -> ScrollState {
  override fun invoke(): ScrollState {
    return ScrollState.empty()
  }
}
