// Stand-in for the host IDE's text: an immutable text over a String.
package andel.text

class Text private constructor(private val string: String) {
  val charCount: Long get() = string.length.toLong()

  fun view(): TextView = TextView(string)

  override fun toString(): String = string

  companion object {
    fun fromString(s: String): Text = Text(s)
  }
}

class TextView internal constructor(internal val chars: CharSequence)

fun TextView.charSequence(): CharSequence = chars
