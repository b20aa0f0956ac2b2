/*
 * Draws the fixed "Shell Initializing…" label in the theme's tertiary text color, reading the
 * theme through the given box scope.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.BoxScope

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

internal object MarineViewShellInitializing : (BoxScope) -> Unit {
  override fun invoke(scope: BoxScope) {
    scope.UiText(
      text = "Shell Initializing…",
      color = scope.theme[ThemeKeys.textTertiary],
    )
  }
}
