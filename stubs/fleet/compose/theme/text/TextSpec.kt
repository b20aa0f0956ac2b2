// Stand-in for the host IDE's text spec.
package fleet.compose.theme.text

data class TextSpec(val fontFamily: String, val fontSize: Float)
