package fleet.marine.common

import andel.editor.CaretPosition
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.getEditors
import fleet.common.run.api.ExecutionUnitState
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.frontend.user.currentUser
import fleet.kernel.deprecatedUid

/**
 * One cell of a notebook; its input is a document, and its status is the state that the notebook's
 * run node records for the execution unit of the cell's uid.
 */
class MarineCellEntity : Entity() {
  val document: DocumentEntity get() = this[documentAttr]

  val notebook: MarineNotebookEntity get() = this[notebookAttr]

  val status: MarineCellStatus
    get() {
      // A holder that is not a SequentialRunNodeEntity is treated like a missing unit, so the cell
      // reads as Created.
      val runNode = notebook[MarineNotebookEntity.outputHolderAttr] as? SequentialRunNodeEntity
      return when (val unit = runNode?.units?.get(deprecatedUid())) {
        null -> MarineCellStatus.Created
        ExecutionUnitState.Queued -> MarineCellStatus.Waiting
        ExecutionUnitState.Started -> MarineCellStatus.Running
        is ExecutionUnitState.Done -> MarineCellStatus.Complete(unit.timestamp)
      }
    }

  /**
   * Gives -1 when this cell is not among the notebook's cells.
   */
  fun sortKey(notebook: MarineNotebookEntity): Int = notebook.cells.indexOf(this)

  // Gives the current user an editor on the cell's document, with the caret at the given place
  context(change: ChangeScope)
  /**
   * Reuses the current user's editor on the document if there is one. Otherwise it creates exactly
   * one, then sets its caret.
   */
  fun placeCaret(caret: CaretPosition) {
    val user = currentUser()
    val editor = document.getEditors().firstOrNull { it.user == user }
      ?: change.new(EditorEntity()) {
        this[it, EditorEntity.documentAttr] = document
        this[it, EditorEntity.userAttr] = user
      }
    change[editor, EditorEntity.caretAttr] = caret
  }

  companion object {
    val documentAttr = Attribute<MarineCellEntity, DocumentEntity>("document")
    val notebookAttr = Attribute<MarineCellEntity, MarineNotebookEntity>("notebook")
  }
}
