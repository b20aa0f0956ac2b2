// Stand-in for the host IDE's progress spinner.
package fleet.compose.theme.components.progressIndicators

import noria.NoriaContext

fun NoriaContext.ProgressSpinner() = emit("[spinner]")
