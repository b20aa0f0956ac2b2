package fleet.marine.frontend

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal object MarineView {
   /**
    * Shared logger for this package, named after MarineView.
    */
   val logger: KLogger = KLoggers.logger(MarineView::class)
}
