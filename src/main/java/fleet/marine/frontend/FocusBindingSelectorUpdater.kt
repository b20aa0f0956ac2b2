/*
 * Writes a new selector value by updating the cell with a replacer, so the cell ends up holding
 * exactly the value passed in.
 */
package fleet.marine.frontend

import noria.ClosureContext
import noria.StateCell

internal class FocusBindingSelectorUpdater(private val selectorState: StateCell<Any?>) : (ClosureContext, Any?) -> Unit {
   override fun invoke(context: ClosureContext, newSelectorState: Any?) {
      selectorState.update(FocusBindingSelectorReplacer(newSelectorState))
   }
}
