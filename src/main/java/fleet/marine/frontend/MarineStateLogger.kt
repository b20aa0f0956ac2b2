/*
 * Exposes one lazily created logger tagged with the MarineState class.
 */
package fleet.marine.frontend

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

private val logger: KLogger by lazy { KLoggers.logger(MarineState::class) }

internal fun marineStateLogger(): KLogger = logger
