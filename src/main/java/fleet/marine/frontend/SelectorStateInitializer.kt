/*
 * An initializer function that yields the editor focus place as the starting selector.
 */
package fleet.marine.frontend

import fleet.frontend.editor.EditorLayoutFocusPlace

internal object SelectorStateInitializer : () -> Any? {
   override fun invoke(): Any? = EditorLayoutFocusPlace.Editor
}
