// Stand-in for the host IDE's theme: colours by key and the text spec, provided as a composition local.
package fleet.compose.theme

import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.currentLocal
import fleet.compose.theme.keys.ThemeKey
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext

data class Color(val rgb: Int)

data class Theme(val textSpec: TextSpec) {
  operator fun get(key: ThemeKey): Color = key.color
}

val LocalTheme: CompositionLocal<Theme> = CompositionLocal { Theme(TextSpec(fontFamily = "Monospaced", fontSize = 13f)) }

@get:JvmName("localThemeOf")
val localTheme: CompositionLocal<Theme> get() = LocalTheme

val theme: Theme get() = currentLocal(LocalTheme)

@get:JvmName("contextTheme")
val NoriaContext.theme: Theme get() = getCurrent(LocalTheme)

fun NoriaContext.getTheme(): Theme = getCurrent(LocalTheme)
