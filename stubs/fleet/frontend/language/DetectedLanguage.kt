// Stand-in for the host IDE's detected document language.
package fleet.frontend.language

import fleet.api.workspace.document.LanguageId

data class DetectedLanguage(val mediaType: String, val languageId: LanguageId)
