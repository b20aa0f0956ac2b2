// Stand-in for the host IDE's text and icon components: they draw their text and the icon's name.
package fleet.compose.theme.components

import fleet.compose.theme.Color
import fleet.compose.theme.text.TextSpec
import fleet.frontend.icons.IconKey
import noria.NoriaContext

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.UiText(text: String, color: Color? = null, textSpec: TextSpec? = null) = text.lines().forEach { emit(it) }

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Icon(iconKey: IconKey, colorOverrides: Map<String, Color> = emptyMap()) = emit("[${iconKey.name}]")
