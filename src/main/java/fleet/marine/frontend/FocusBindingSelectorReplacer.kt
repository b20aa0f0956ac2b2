/*
 * An update function that ignores the previous value and returns the captured selector.
 */
package fleet.marine.frontend

internal class FocusBindingSelectorReplacer(private val newSelectorState: Any?) : (Any?) -> Any? {
   override fun invoke(previous: Any?): Any? = newSelectorState
}
