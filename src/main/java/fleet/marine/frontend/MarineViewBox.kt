/*
 * Centers the shell-initializing message in a Box and hands the box scope to
 * MarineViewShellInitializing.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment

import noria.NoriaContext

internal object MarineViewBox : (NoriaContext) -> Unit {
  override fun invoke(scope: NoriaContext) {
    scope.Box(contentAlignment = Alignment.Center) {
      MarineViewShellInitializing(this)
    }
  }
}
