// Stand-in for the host IDE's PTY output subscription: the buffers a terminal view shows.
package fleet.frontend.run.api.pty

import fleet.common.run.api.output.PtyOutputSubscriberEntity
import fleet.util.UID
import kotlinx.coroutines.flow.StateFlow

enum class PtyBuffer { MAIN, ALTERNATIVE }

class PtyOutputSubscription(
  val currentBuffer: StateFlow<PtyBuffer>,
  val mainState: StateFlow<PtyOutputSubscriberEntity.Data>,
  val alternativeState: StateFlow<PtyOutputSubscriberEntity.Data>,
  val ptyOutput: UID,
)
