// Stand-in for the host IDE's UI runtime: content runs at once and what it draws is kept as indented text lines.
package noria

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.currentLocal
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import fleet.rpc.core.Blob
import noria.ui.core.ContextAction

interface ClosureContext

// One drawing pass after another; state, remembered values and destroy callbacks live per call place.
class Ui {
  internal val lines = mutableListOf<String>()
  internal val slots = HashMap<String, Any?>()
  private val seen = HashSet<String>()
  private val destroyers = HashMap<String, () -> Unit>()

  // The context actions and the keyboard of the focused components, as of the last pass.
  val contextActions = mutableListOf<ContextAction>()
  var keyboard: SendChannel<Blob>? = null
    internal set

  fun draw(content: NoriaContext.() -> Unit): String = synchronized(this) {
    lines.clear()
    seen.clear()
    contextActions.clear()
    keyboard = null
    NoriaContext(this, "", 0, false).content()
    (destroyers.keys - seen).forEach { destroyers.remove(it)!!() }
    slots.keys.retainAll(seen)
    lines.joinToString("\n")
  }

  internal fun <T> slot(key: String, init: () -> T): T {
    seen += key
    @Suppress("UNCHECKED_CAST")
    return slots.getOrPut(key, init) as T
  }

  internal fun onDestroy(key: String, f: () -> Unit) {
    seen += key
    destroyers[key] = f
  }
}

open class NoriaContext internal constructor(
  internal val ui: Ui,
  internal val path: String,
  internal val depth: Int,
  internal val focused: Boolean,
) : ClosureContext {
  private var places = 0

  internal fun place(key: Any? = null): String = "$path/${key ?: places++}"

  internal fun child(key: Any? = null, depth: Int = this.depth, focused: Boolean = this.focused): NoriaContext =
    NoriaContext(ui, place(key), depth, focused)

  fun emit(line: String) {
    ui.lines += "  ".repeat(depth) + line
  }

  fun <T> getCurrent(local: CompositionLocal<T>): T = currentLocal(local)
}

interface Cell<out T> {
  fun read(): T

  fun readNonReactive(): T = read()
}

open class StateCell<T>(private val flow: MutableStateFlow<T>) : Cell<T> {
  override fun read(): T = flow.value

  open fun update(f: (T) -> T) {
    flow.update(f)
  }
}

fun <T> readNonReactive(cell: Cell<T>): T = cell.readNonReactive()

fun <T> StateCell<T>.set(value: T) = update { value }

// A call place is the place in its context and the source lines that lead to the call.
private fun NoriaContext.callPlace(): String =
  place() + Throwable().stackTrace.drop(2).take(3).joinToString("") { "@${it.className}:${it.lineNumber}" }

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = ui.slot(callPlace()) { StateCell(MutableStateFlow(init())) }

fun <T> NoriaContext.remember(init: () -> T): T = ui.slot(callPlace(), init)

fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = f()

// Computed on its first read; each pass makes its cells anew.
fun <T> NoriaContext.cell(f: NoriaContext.() -> T): Cell<T> = object : Cell<T> {
  private val value by lazy { f() }

  override fun read(): T = value
}

fun <T, R> lens(state: StateCell<T>, get: (T) -> R, set: (T, R) -> T): StateCell<R> =
  object : StateCell<R>(MutableStateFlow(get(state.read()))) {
    override fun read(): R = get(state.read())

    override fun update(f: (R) -> R) = state.update { set(it, f(get(it))) }
  }

fun NoriaContext.scope(key: Any, content: NoriaContext.() -> Unit) = child(key).content()

// Calls f with the new and the old value on the first pass and each time a pass reads another value.
fun <T> NoriaContext.observe(cell: Cell<T>, f: (T, T) -> Unit) {
  val value = cell.read()
  val last = remember { mutableListOf<T>() }
  if (last.isEmpty() || last[0] != value) {
    val old = last.firstOrNull() ?: value
    last.clear()
    last += value
    f(value, old)
  }
}

fun NoriaContext.onDestroy(f: () -> Unit) = ui.onDestroy(place(), f)

class ZeroStateComponent(val fontSize: Int)

fun component_vkAE9hlX(fontSize: Int): ZeroStateComponent = ZeroStateComponent(fontSize)
