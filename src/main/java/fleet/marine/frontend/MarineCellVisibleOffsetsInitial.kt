/*
 * Builds starting visible offsets: -1 for both ends, empty layout text, and a new Any() timestamp
 * on each call.
 */
package fleet.marine.frontend

import andel.text.Text

import fleet.frontend.run.impl.pty.model.VisibleOffsets

internal object MarineCellVisibleOffsetsInitial : () -> VisibleOffsets {
  override fun invoke(): VisibleOffsets = VisibleOffsets(
    startOffset = -1,
    endOffset = -1,
    lastLayoutText = Text.fromString(""),
    timestamp = Any()
  )
}
