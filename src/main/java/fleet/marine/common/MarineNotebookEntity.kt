package fleet.marine.common

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import fleet.common.run.api.output.PtyOutputSubscriberEntity

/**
 * The notebook of one Marine run: its cells and the commands executed in them, oldest first.
 */
class MarineNotebookEntity : Entity() {
  val cells: List<MarineCellEntity> get() = entities(MarineCellEntity.notebookAttr, this)

  /**
   * A notebook whose history was never set reads as having no commands.
   */
  val history: List<String> get() = this[historyAttr] ?: emptyList()

  companion object {
    val outputHolderAttr = Attribute<MarineNotebookEntity, PtyOutputSubscriberEntity>("outputHolder")
    // Nullable, so a new notebook needs no history value. history maps null to an empty list.
    val historyAttr = Attribute<MarineNotebookEntity, List<String>?>("history")
  }
}
