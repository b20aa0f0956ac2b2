// Stand-in for the host IDE's Compose look-alike layouts: a Column indents what it holds, a Row draws it on one line.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.NoriaContext

class BoxScope internal constructor(parent: NoriaContext) : NoriaContext(parent.ui, parent.place(), parent.depth, parent.focused) {
  fun Modifier.matchParentSize(): Modifier = then("matchParentSize")
}

class ColumnScope internal constructor(parent: NoriaContext) : NoriaContext(parent.ui, parent.place(), parent.depth + 1, parent.focused)

class RowScope internal constructor(parent: NoriaContext) : NoriaContext(parent.ui, parent.place(), 0, parent.focused)

object Arrangement

/**
 * This stub ignores the modifier, alignment and propagateMinConstraints and just runs the content,
 * unlike Compose, whose Box applies them when laying out its children.
 */
@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Box(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopEnd,
  propagateMinConstraints: Boolean = false,
  content: BoxScope.() -> Unit,
) = BoxScope(this).content()

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  propagateMinConstraints: Boolean = false,
  content: ColumnScope.() -> Unit,
) = ColumnScope(this).content()

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Row(modifier: Modifier = Modifier, content: RowScope.() -> Unit) {
  val start = ui.lines.size
  RowScope(this).content()
  val row = ui.lines.subList(start, ui.lines.size)
  val line = row.joinToString("  ")
  row.clear()
  if (line.isNotEmpty()) emit(line)
}

@Suppress("UNUSED_PARAMETER")
fun NoriaContext.Spacer(modifier: Modifier) {
}

fun Modifier.fillMaxWidth(): Modifier = then("fillMaxWidth")

fun Modifier.fillMaxSize(): Modifier = then("fillMaxSize")

fun Modifier.padding(all: Dp): Modifier = then(all)

fun Modifier.size(size: Dp): Modifier = then(size)
