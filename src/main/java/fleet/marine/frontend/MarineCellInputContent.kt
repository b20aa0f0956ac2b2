/*
 * Renders a cell's input editor by reading the cell, memoizing its editor cell data and
 * remembering one editor model. It then provides that data's theme as localTheme around
 * EditorCellBoundary.
 */
package fleet.marine.frontend

import androidx.compose.runtime.CompositionLocalProvider

import fleet.compose.theme.localTheme
import fleet.compose.theme.text.TextSpec
import fleet.frontend.ui.editor.editorModel
import fleet.kernel.plugins.PluginScope

import noria.Cell
import noria.NoriaContext
import noria.memo
import noria.remember

@Suppress("NAME_SHADOWING")
internal class MarineCellInputContent(
  private val cellState: Cell<MarineCell>,
  private val textSpec: TextSpec,
  private val pluginScope: PluginScope,
) : (NoriaContext) -> Unit {
  override fun invoke(
    noriaContext: NoriaContext,
  ) {
    val cell = cellState.read()
    val inputEditor = cell.inputEditorState
    val data = noriaContext.memo(EditorCellData(inputEditor, textSpec))
    // Unlike data, which is memoized on inputEditor and textSpec, the model is held by remember
    // with no key argument.
    val editorModel = noriaContext.remember { editorModel(inputEditor, pluginScope, false) }
    CompositionLocalProvider(
      noriaContext,
      localTheme provides data.theme,
    ) {
      EditorCellBoundary(pluginScope, inputEditor, data, editorModel)(this)
    }
  }
}
