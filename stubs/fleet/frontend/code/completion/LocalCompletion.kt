// Stand-in for the host IDE's local completion contributions.
package fleet.frontend.code.completion

import fleet.common.document.DocumentEntity
import fleet.kernel.plugins.ContributionScope

fun interface LocalCompletion {
  fun complete(document: DocumentEntity, offset: Int): List<String>
}

fun ContributionScope.localCompletion(id: String, completion: LocalCompletion) {
  register("localCompletion", id to completion)
}
