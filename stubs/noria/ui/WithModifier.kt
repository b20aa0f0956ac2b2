// Stand-in for the host IDE's modifier scope: the context actions of a modifier go with the component it wraps.
package noria.ui

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.ui.core.ContextActions

fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) {
  if (focused) modifier.elements.filterIsInstance<ContextActions>().forEach { ui.contextActions += it.actions }
  child().content()
}
