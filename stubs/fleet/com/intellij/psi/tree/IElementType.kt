// Stand-in for the host IDE's syntax element types.
package fleet.com.intellij.psi.tree

class IElementType(val name: String)
