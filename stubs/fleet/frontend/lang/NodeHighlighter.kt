// Stand-in for the host IDE's syntax node highlighter contributions.
package fleet.frontend.lang

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.kernel.plugins.ContributionScope
import noria.model.components.editor.TextAttributesKey

fun ContributionScope.nodeHighlighter(languageId: LanguageId, highlighter: (SyntaxNode) -> TextAttributesKey?) {
  register("nodeHighlighter", languageId to highlighter)
}
