// Stand-in for the host IDE's open map of typed values.
package fleet.util.openmap

class BoundedOpenMap private constructor(val map: Map<Any, Any?>) {
  companion object {
    fun empty(): BoundedOpenMap = BoundedOpenMap(emptyMap())
  }
}
