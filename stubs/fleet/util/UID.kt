// Stand-in for the host IDE's unique ids.
package fleet.util

import java.util.UUID

data class UID(val id: String) {
  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
  }
}
