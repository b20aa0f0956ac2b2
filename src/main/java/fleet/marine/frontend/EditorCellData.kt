/*
 * Builds the EditorData for an editor entity. It uses the current theme, adjusted by
 * withPtyOutputTextSpec for the given text spec, and an empty BoundedOpenMap.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.run.impl.pty.view.withPtyOutputTextSpec
import fleet.frontend.ui.editor.editorData
import fleet.util.openmap.BoundedOpenMap

internal class EditorCellData(
  private val editor: EditorEntity,
  private val textSpec: TextSpec,
) : (noria.NoriaContext) -> noria.ui.components.editor.EditorData {
  override fun invoke(context: noria.NoriaContext): noria.ui.components.editor.EditorData = run {
    context.editorData(editor, context.theme.withPtyOutputTextSpec(textSpec), BoundedOpenMap.empty())
  }
}
