// Stand-in for the host IDE's language detector contributions.
package fleet.frontend.document

import fleet.common.document.DocumentEntity
import fleet.frontend.language.DetectedLanguage
import fleet.kernel.plugins.ContributionScope

fun ContributionScope.languageDetector(priority: Int, detector: (DocumentEntity) -> DetectedLanguage?) {
  register("languageDetector", priority to detector)
}
