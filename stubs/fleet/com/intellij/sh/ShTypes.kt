// Stand-in for the host IDE's shell element types.
package fleet.com.intellij.sh

import fleet.com.intellij.psi.tree.IElementType

object ShTypes {
  val LITERAL = IElementType("LITERAL")
  val SIMPLE_COMMAND = IElementType("SIMPLE_COMMAND")
  val STRING = IElementType("STRING")
  val COMMENT = IElementType("COMMENT")
  val VARIABLE = IElementType("VARIABLE")
}
