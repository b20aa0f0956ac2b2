// Stand-in for the host IDE's Compose look-alike modifiers and alignments.
package androidx.compose.ui

open class Modifier internal constructor(val elements: List<Any>) {
  fun then(element: Any): Modifier = Modifier(elements + element)

  companion object : Modifier(emptyList())
}

enum class Alignment { TopEnd, Center }
