/*
 * Returns the current value of the selector state cell and ignores the closure context it
 * receives.
 */
package fleet.marine.frontend

import noria.ClosureContext
import noria.StateCell

internal class FocusBindingSelectorGetter(private val selectorState: StateCell<Any?>) : (ClosureContext) -> Any? {
   override fun invoke(context: ClosureContext): Any? = selectorState.read()
}
