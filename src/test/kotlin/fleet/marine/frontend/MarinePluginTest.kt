/*
 * Checks what loading MarinePlugin contributes and that the terminal version comes from the
 * loaded-plug-in entity. It also checks how the node highlighter colours shell literals.
 * Contributions are read back from the ContributionScope by key.
 */
package fleet.marine.frontend

import andel.text.Text
import fleet.bundles.PluginVersion
import fleet.com.intellij.sh.ShTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.frontend.EditorSettings
import fleet.frontend.EditorTheming
import fleet.frontend.Font
import fleet.frontend.FontSize
import fleet.frontend.Rdd
import fleet.frontend.Theming
import fleet.frontend.Workspace
import fleet.frontend.ZeroStateScope
import fleet.frontend.language.DetectedLanguage
import fleet.frontend.run.impl.terminal.TerminalToolContribution
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.LoadedPluginEntity
import fleet.kernel.plugins.PluginScope
import fleet.language.shell.shellEditorScheme
import fleet.language.shell.shellMediaType
import fleet.marine.common.isMarineInputAttr
import fleet.marine.frontend.completion.MarineCompletion
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class MarinePluginTest {
  @Test
  fun `loading the plug-in registers its tool, detector, completion, highlighter, extensions and action ids`(): Unit = runBlocking {
    val scope = ContributionScope()
    @Suppress("OPT_IN_USAGE")
    with(MarinePlugin()) { scope.load(PluginScope(GlobalScope)) }

    val tool = scope["terminalTool"].single() as TerminalToolContribution
    assertEquals(MarineOutputKind, tool.outputFlavor)
    val editorSettings = EditorSettings(Font(FontSize(13.4f)))
    // A 13.4 editor font size is expected to give a zero-state component with font size 13.
    assertEquals(13, tool.zeroStateComponent(ZeroStateScope(Rdd(Workspace(Theming(EditorTheming(editorSettings)))))).fontSize)

    @Suppress("UNCHECKED_CAST")
    val detector = (scope["languageDetector"].single() as Pair<Int, (DocumentEntity) -> DetectedLanguage?>).second
    // Both documents hold the same text "ls", so only the isMarineInputAttr flag separates Marine
    // input from another document.
    val (marineInput, otherDocument) = change {
      listOf(true, false).map { marine ->
        new(DocumentEntity()) {
          this[it, DocumentEntity.textAttr] = Text.fromString("ls")
          if (marine) this[it, isMarineInputAttr] = true
        }
      }
    }
    assertEquals(DetectedLanguage(shellMediaType, MarineLanguageId), detector(marineInput))
    assertNull(detector(otherDocument))

    assertEquals("Marine_MarineCompletion" to MarineCompletion, scope["localCompletion"].single())
    assertEquals(MarineLanguageId, (scope["nodeHighlighter"].single() as Pair<*, *>).first)
    assertEquals(listOf(MarineLanguageId), scope["shellExtensions"])
    // The list is compared as a whole, so both the ids and their order must match.
    assertEquals(listOf(MARINE_EXEC, MARINE_HISTORY_PREVIOUS, MARINE_HISTORY_NEXT, MARINE_ARROW_UP, MARINE_ARROW_DOWN), scope["actionId"])
  }

  @Test
  fun `the terminal version is the loaded plug-in's`(): Unit = runBlocking {
    // The version asserted below is the one on the LoadedPluginEntity named MARINE_PLUGIN.
    change {
      new(LoadedPluginEntity()) {
        this[it, LoadedPluginEntity.pluginNameAttr] = MARINE_PLUGIN
        this[it, LoadedPluginEntity.pluginVersionAttr] = PluginVersion("2.5.1")
      }
    }
    assertEquals("2.5.1", MarineTool.terminalVersion)
  }

  @Test
  fun `an option literal is a constant only directly under a simple command`() {
    // "-l" directly under a simple command gets the constant colour, and "l" without a dash gets
    // nothing. The same "-l" inside a string node gets nothing, while the string node itself gets
    // the string colour.
    val command = SyntaxNode(ShTypes.SIMPLE_COMMAND, "ls -l")
    assertEquals(shellEditorScheme.predefinedConstant, marineNodeHighlighter(SyntaxNode(ShTypes.LITERAL, "-l", command)))
    assertNull(marineNodeHighlighter(SyntaxNode(ShTypes.LITERAL, "l", command)))
    val string = SyntaxNode(ShTypes.STRING, "\"-l\"", command)
    assertNull(marineNodeHighlighter(SyntaxNode(ShTypes.LITERAL, "-l", string)))
    assertEquals(shellEditorScheme.string, marineNodeHighlighter(string))
  }
}
