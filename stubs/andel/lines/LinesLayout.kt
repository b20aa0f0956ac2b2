// Stand-in for the host IDE's line layout: the visual lines of a text.
package andel.lines

import andel.text.Text

fun interface SoftWrapBuilder {
  fun wrap(line: String): List<String>
}

class LinesLayout(val lines: List<String>) {
  companion object {
    fun of(text: Text, softWrapBuilder: SoftWrapBuilder?): LinesLayout {
      val lines = text.toString().split('\n')
      return LinesLayout(if (softWrapBuilder == null) lines else lines.flatMap { softWrapBuilder.wrap(it) })
    }
  }
}
