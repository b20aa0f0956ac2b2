// Stand-in for the host IDE's language ids.
package fleet.api.workspace.document

data class LanguageId(val id: String)
