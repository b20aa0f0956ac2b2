// Stand-in for the host IDE's syntax tree node.
package fleet.com.jetbrains.lang.syntax

class SyntaxNode(
  val type: Any?,
  val text: String,
  private val parent: SyntaxNode? = null,
) {
  fun parent(): SyntaxNode? = parent
}
