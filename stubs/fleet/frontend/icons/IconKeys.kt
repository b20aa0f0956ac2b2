// Stand-in for the host IDE's icon keys.
package fleet.frontend.icons

data class IconKey(val name: String)

object IconKeys {
  val checkmark = IconKey("checkmark")

  object Vcs {
    val history = IconKey("vcs.history")
  }
}
