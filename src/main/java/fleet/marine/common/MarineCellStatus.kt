/*
 * The states a cell goes through; Complete carries the timestamp of its finished run-node unit.
 */
package fleet.marine.common

sealed class MarineCellStatus {
  data object Created : MarineCellStatus()
  data object Waiting : MarineCellStatus()
  data object Running : MarineCellStatus()
  data class Complete(val timestamp: Long) : MarineCellStatus()
}
