/*
 * Returns the lines cache of the current terminal editor layout, serving as a derivedStateOf
 * calculation.
 */
package fleet.marine.frontend

import andel.lines.LinesLayout

import androidx.compose.runtime.State

import fleet.frontend.run.impl.pty.model.PtyOutputState

internal class MarineCellOutputLines(
  private val terminalStateCell: State<PtyOutputState>,
) : () -> LinesLayout {
  override fun invoke(): LinesLayout = terminalStateCell.value.editorState.layout.linesCache
}
