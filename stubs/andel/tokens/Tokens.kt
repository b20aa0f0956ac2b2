// Stand-in for the host IDE's token list: the syntax tokens of a text, in order.
package andel.tokens

class Tokens<T>(val tokens: List<T>) {
  companion object {
    fun <T> fromTokens(tokens: Sequence<T>): Tokens<T> = Tokens(tokens.toList())
  }
}
