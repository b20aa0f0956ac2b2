// Stand-in for the host IDE's shell language: media type, highlighting keys and extensions.
package fleet.language.shell

import fleet.api.workspace.document.LanguageId
import fleet.com.intellij.sh.ShTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

const val shellMediaType: String = "text/x-shellscript"

object ShellEditorScheme {
  val predefinedConstant = TextAttributesKey("shell.predefinedConstant")
  val string = TextAttributesKey("shell.string")
  val comment = TextAttributesKey("shell.comment")
  val variable = TextAttributesKey("shell.variable")
}

val shellEditorScheme = ShellEditorScheme

fun shellNodeHighlighter(node: SyntaxNode): TextAttributesKey? = when (node.type) {
  ShTypes.STRING -> shellEditorScheme.string
  ShTypes.COMMENT -> shellEditorScheme.comment
  ShTypes.VARIABLE -> shellEditorScheme.variable
  else -> null
}

fun ContributionScope.registerShellExtensions(languageId: LanguageId) {
  register("shellExtensions", languageId)
}
