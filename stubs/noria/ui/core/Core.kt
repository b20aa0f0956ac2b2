// Stand-in for the host IDE's UI core: boundaries, focus, focus data, context actions and scroll state.
package noria.ui.core

import androidx.compose.ui.Modifier
import noria.Cell
import noria.NoriaContext

interface ContextAction {
  val id: String

  suspend fun perform()
}

class ContextActions internal constructor(val actions: List<ContextAction>)

fun Modifier.contextActions(actions: List<ContextAction>): Modifier = then(ContextActions(actions))

fun Modifier.overrideContextActions(actions: List<ContextAction>): Modifier = then(ContextActions(actions))

class DataKey<T>(val name: String)

class FocusData internal constructor() {
  val values: MutableMap<DataKey<*>, Any?> = mutableMapOf()

  fun <T> put(key: DataKey<T>, value: T) {
    values[key] = value
  }
}

fun Modifier.focusData(f: FocusData.() -> Unit): Modifier = then(FocusData().apply(f))

fun NoriaContext.boundary(content: NoriaContext.() -> Unit) = child().content()

fun NoriaContext.focusState(): Cell<Boolean> = object : Cell<Boolean> {
  override fun read(): Boolean = focused
}

data class ScrollState(val offset: Int) {
  companion object {
    fun empty(): ScrollState = ScrollState(0)
  }
}
