/*
 * Plugin entry point that wires Marine into the frontend on load. It registers action ids, a
 * terminal tool with the Marine output flavor, language detection for Marine input documents,
 * local completion, and the Marine highlighter plus shell extensions under the Marine language id.
 */
package fleet.marine.frontend

import fleet.common.document.DocumentEntity
import fleet.frontend.code.completion.localCompletion
import fleet.frontend.document.languageDetector
import fleet.frontend.editor.EditorScale
import fleet.frontend.lang.nodeHighlighter
import fleet.frontend.language.DetectedLanguage
import fleet.frontend.run.impl.terminal.terminalTool
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.language.shell.registerShellExtensions
import fleet.language.shell.shellMediaType
import fleet.marine.common.isMarineInput
import fleet.marine.frontend.completion.MarineCompletion

class MarinePlugin : Plugin<Unit> {

  override fun ContributionScope.load(pluginScope: PluginScope) {
    registerMarineActionIds()

    // The zero state component is sized from the current editor default font size scaled by
    // EditorScale.D.
    terminalTool(
      outputFlavor = MarineOutputKind,
      zeroStateComponent = {
        val fontSize = rdd.workspace.theming.editor.currentEditorSettings().let {
          (it.defaultFont.size * EditorScale.D).fixed
        }
        noria.component_vkAE9hlX(fontSize)
      }
    )

    // Documents marked as Marine input become shell media with the Marine language id; all others
    // return null.
    languageDetector(200) { document: DocumentEntity ->
      if (document.isMarineInput()) {
        DetectedLanguage(shellMediaType, MarineLanguageId)
      }
      else null
    }

    localCompletion("Marine_MarineCompletion", MarineCompletion)

    // marineNodeHighlighter adds option highlighting on top of the shell highlighter.
    nodeHighlighter(MarineLanguageId) { node -> marineNodeHighlighter(node) }
    registerShellExtensions(MarineLanguageId)
  }

  companion object : Plugin.Key<Unit>

  /**
   * The companion object doubles as this plugin's key.
   */
  override val key: Plugin.Key<Unit> = Companion
}
