// Stand-in for the host IDE's logging: loggers per class that print to stderr and keep their errors.
package fleet.util.logging

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class KLogger(private val name: String) {
  val isErrorEnabled: Boolean = true
  var isTraceEnabled: Boolean = false
  val errors: MutableList<String> = Collections.synchronizedList(mutableListOf())

  fun error(message: String) {
    errors += message
    System.err.println("ERROR $name: $message")
  }

  fun error(e: Throwable, message: String) {
    error("$message: $e")
    e.printStackTrace()
  }

  fun trace(message: () -> String) {
    if (isTraceEnabled) System.err.println("TRACE $name: ${message()}")
  }
}

object KLoggers {
  private val loggers = ConcurrentHashMap<KClass<*>, KLogger>()

  fun logger(owner: KClass<*>): KLogger = loggers.getOrPut(owner) { KLogger(owner.java.name) }
}
