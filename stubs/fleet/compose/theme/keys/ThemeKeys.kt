// Stand-in for the host IDE's theme keys, each with its colour.
package fleet.compose.theme.keys

import fleet.compose.theme.Color

class ThemeKey(val name: String, val color: Color)

object ThemeKeys {
  val textTertiary = ThemeKey("text.tertiary", Color(0x8C8C8C))
  val terminalAnsiBackgroundBrightWhite = ThemeKey("terminal.ansi.background.brightWhite", Color(0xFFFFFF))
  val iconBackgroundGreen = ThemeKey("icon.background.green", Color(0x5FB865))
}
