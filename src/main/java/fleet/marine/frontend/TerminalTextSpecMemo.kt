/*
 * Stateless function object that resolves the terminal text spec from the given Noria context on
 * every call.
 */
package fleet.marine.frontend

import fleet.compose.theme.text.TextSpec
import fleet.frontend.run.impl.pty.view.terminalTextSpec

import noria.NoriaContext

internal object TerminalTextSpecMemo: (NoriaContext) -> TextSpec {
  override fun invoke(noriaContext: NoriaContext): TextSpec {
   return terminalTextSpec(noriaContext)
  }
}
