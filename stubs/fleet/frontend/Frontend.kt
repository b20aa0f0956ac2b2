// Stand-in for the host IDE's front end: the plug-in scope as a composition local and the workspace's editor settings.
package fleet.frontend

import androidx.compose.runtime.CompositionLocal
import fleet.kernel.plugins.PluginScope
import kotlin.math.roundToInt

val LocalPluginScope: CompositionLocal<PluginScope> = CompositionLocal { error("No plug-in scope is provided") }

class FontSize(val points: Float) {
  operator fun times(scale: Float): FontSize = FontSize(points * scale)

  val fixed: Int get() = points.roundToInt()
}

class Font(val size: FontSize)

class EditorSettings(val defaultFont: Font)

class EditorTheming(private val settings: EditorSettings) {
  fun currentEditorSettings(): EditorSettings = settings
}

class Theming(val editor: EditorTheming)

class Workspace(val theming: Theming)

class Rdd(val workspace: Workspace)

// What a zero-state component is made in.
class ZeroStateScope(val rdd: Rdd)
