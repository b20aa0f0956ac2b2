package fleet.marine.frontend.completion

import com.jetbrains.rhizomedb.entity
import fleet.common.document.DocumentEntity
import fleet.frontend.code.completion.LocalCompletion
import fleet.marine.common.MarineCellEntity

/**
 * Completes the word before the caret with the words of the commands run in the cell's notebook.
 */
object MarineCompletion : LocalCompletion {
  override fun complete(document: DocumentEntity, offset: Int): List<String> {
    // A document that is not a cell's input gets no completions.
    val notebook = entity(MarineCellEntity.documentAttr, document)?.notebook ?: return emptyList()
    // The word before the caret runs back to the nearest whitespace. For "ls gi", offset 4 gives
    // "g" and offset 5 gives "gi".
    val prefix = document.text.toString().take(offset).takeLastWhile { !it.isWhitespace() }
    return notebook.history
      .flatMap { it.split(' ', '\t', '\n') }
      .filter { it.length > prefix.length && it.startsWith(prefix) }
      .distinct()
  }
}
