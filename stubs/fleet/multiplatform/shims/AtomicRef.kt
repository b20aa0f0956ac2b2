// Stand-in for the host IDE's atomic reference.
package fleet.multiplatform.shims

import java.util.concurrent.atomic.AtomicReference

class AtomicRef<T>(initialValue: T) {
  private val ref = AtomicReference(initialValue)

  fun get(): T = ref.get()

  fun set(value: T) = ref.set(value)
}
