// Stand-in for the host IDE's PTY output subscriber: an entity that the published output of a run is kept for.
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.Entity

open class PtyOutputSubscriberEntity : Entity() {
  data class Data(val state: Any?)
}
