// Stand-in for the host IDE's document entities: documents and the editors opened on them.
package fleet.common.document

import andel.editor.CaretPosition
import andel.text.Text
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import fleet.common.user.UserEntity

class DocumentEntity : Entity() {
  val text: Text get() = this[textAttr]

  companion object {
    val textAttr = Attribute<DocumentEntity, Text>("text")
  }
}

class EditorEntity : Entity() {
  val document: DocumentEntity get() = this[documentAttr]
  val user: UserEntity get() = this[userAttr]
  val caret: CaretPosition get() = this[caretAttr]

  companion object {
    val documentAttr = Attribute<EditorEntity, DocumentEntity>("document")
    val userAttr = Attribute<EditorEntity, UserEntity>("user")
    val caretAttr = Attribute<EditorEntity, CaretPosition>("caret")
    val focusedAttr = Attribute<EditorEntity, Boolean>("focused")
    val visibleAttr = Attribute<EditorEntity, Boolean>("visible")
  }
}

fun DocumentEntity.getEditors(): List<EditorEntity> = synchronized(DB) {
  DB.entities.filterIsInstance<EditorEntity>().filter { it.document === this }
}

fun <T> ChangeScope.maybeShared(entity: Entity, f: ChangeScope.() -> T): T = f()
