// Stand-in for the host IDE's focus binding: how a component reads and moves the focus within it.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import noria.ClosureContext

class FocusBinding<T>(val readFocused: ClosureContext.() -> T, val changeFocus: ClosureContext.(T) -> Unit)

fun Modifier.focusBinding(binding: FocusBinding<*>): Modifier = then(binding)
