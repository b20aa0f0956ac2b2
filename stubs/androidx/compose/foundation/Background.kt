// Stand-in for the host IDE's Compose look-alike background modifier.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import fleet.compose.theme.Color

fun Modifier.background(color: Color): Modifier = then(color)
