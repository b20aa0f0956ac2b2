// Stand-in for the host IDE's Compose look-alike runtime: states, composition locals and the runtime's logger.
package androidx.compose.runtime

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import noria.NoriaContext
import noria.remember

annotation class Composable

interface State<out T> {
  val value: T
}

interface MutableState<T> : State<T> {
  override var value: T
}

fun <T> mutableStateOf(value: T): MutableState<T> = object : MutableState<T> {
  private val flow = MutableStateFlow(value)
  override var value: T
    get() = flow.value
    set(value) {
      flow.value = value
    }
}

/**
 * Here f runs again on every read of value, unlike Compose, where a derived state caches its
 * result until a state it read changes.
 */
fun <T> derivedStateOf(f: () -> T): State<T> = object : State<T> {
  override val value: T get() = f()
}

fun <T> NoriaContext.rememberDerivedStateOf(f: () -> T): State<T> = remember { derivedStateOf(f) }

fun <T> StateFlow<T>.noriaCollectAsState(): State<T> = derivedStateOf { value }

interface RememberObserver {
  fun onRemembered()
}

object RuntimeLogger {
  val logger: KLogger = KLoggers.logger(RuntimeLogger::class)
}

class CompositionLocal<T>(internal val default: () -> T) {
  infix fun provides(value: T): ProvidedValue<T> = ProvidedValue(this, value)
}

class ProvidedValue<T>(internal val local: CompositionLocal<T>, internal val value: T)

private val provided = ThreadLocal.withInitial { mapOf<CompositionLocal<*>, Any?>() }

@Suppress("UNCHECKED_CAST")
fun <T> currentLocal(local: CompositionLocal<T>): T =
  if (local in provided.get()) provided.get()[local] as T else local.default()

fun CompositionLocalProvider(context: NoriaContext, vararg values: ProvidedValue<*>, content: NoriaContext.() -> Unit) {
  val outer = provided.get()
  provided.set(outer + values.map { it.local to it.value })
  try {
    context.content()
  }
  finally {
    provided.set(outer)
  }
}

@JvmName("provideInContext")
fun NoriaContext.CompositionLocalProvider(vararg values: ProvidedValue<*>, content: NoriaContext.() -> Unit) =
  CompositionLocalProvider(this, *values, content = content)
