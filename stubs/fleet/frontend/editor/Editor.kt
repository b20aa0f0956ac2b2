// Stand-in for the host IDE's editor layout: its focus places and font scales.
package fleet.frontend.editor

enum class EditorLayoutFocusPlace { Editor }

object EditorScale {
  const val D: Float = 1f
}
