// Stand-in for the host IDE's focus data keys.
package fleet.frontend.actions

import fleet.common.document.EditorEntity
import noria.ui.core.DataKey

object FleetDataKeys {
  val lastEditorEntity = DataKey<EditorEntity>("lastEditorEntity")
}
