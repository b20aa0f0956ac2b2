/*
 * Defines the context actions of a Marine cell and registers their ids. Exec sends the cell's text
 * to the shell and appends it to the notebook history. The history actions swap the cell's
 * document for a neighbouring history entry and put the caret at its end. The arrow actions move
 * the focus selector to the output of the previous or next cell. Actions read through noria cells
 * and write entities through pluginScope.changeAsync.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.text.Text
import fleet.common.document.DocumentEntity
import fleet.common.run.api.StdinCommand
import fleet.kernel.entity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineNotebookEntity
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import noria.Cell
import noria.StateCell
import noria.set
import noria.ui.core.ContextAction

internal const val MARINE_EXEC = "Marine.Exec"
internal const val MARINE_HISTORY_PREVIOUS = "Marine.History.Previous"
internal const val MARINE_HISTORY_NEXT = "Marine.History.Next"
internal const val MARINE_ARROW_UP = "Marine.Arrow.Up"
internal const val MARINE_ARROW_DOWN = "Marine.Arrow.Down"

internal fun ContributionScope.registerMarineActionIds() {
  // MarinePluginTest compares this exact order against the registered "actionId" list.
  listOf(MARINE_EXEC, MARINE_HISTORY_PREVIOUS, MARINE_HISTORY_NEXT, MARINE_ARROW_UP, MARINE_ARROW_DOWN).forEach {
    register("actionId", it)
  }
}

/**
 * Sends the cell's input to the shell as exec input of the cell, and adds it to the notebook's history.
 */
@Suppress("UNUSED_PARAMETER")
class MarineExecAction(
  private val cellState: Cell<MarineCell>,
  selectorState: StateCell<MarineCellFocus?>,
  private val keyboard: SendChannel<StdinCommand>,
  private val pluginScope: PluginScope,
) : ContextAction {
  override val id: String = MARINE_EXEC

  override suspend fun perform() {
    val cell = cellState.read()
    val text = cell.inputEditorState.document.text.toString()
    // The text is sent before the history is touched. If the uid does not resolve to a
    // MarineCellEntity, the input still reaches the shell but no history entry is added.
    keyboard.send(StdinCommand.Input(commandUid = cell.uid, blob = Blob(text.encodeToByteArray()), isExec = true))
    val notebook = (entity(cell.uid) as? MarineCellEntity)?.notebook ?: return
    pluginScope.changeAsync {
      // Duplicates are kept, so running "ls" twice appends it twice.
      this[notebook, MarineNotebookEntity.historyAttr] = notebook.history + text
    }
  }
}

/**
 * Replaces the cell's input with the history entry before (or after) the one it holds.
 */
class MarineHistoryAction(
  private val uid: UID,
  private val history: Cell<List<String>>,
  private val forward: Boolean,
  private val pluginScope: PluginScope,
) : ContextAction {
  override val id: String = if (forward) MARINE_HISTORY_NEXT else MARINE_HISTORY_PREVIOUS

  override suspend fun perform() {
    val cellEntity = entity(uid) as? MarineCellEntity ?: return
    val entries = history.read()
    // The index is that of the last history entry equal to the current text, or entries.size when
    // there is none. With history [a, b, c] and text "x", the index is 3: previous gives "c", and
    // next gives 4, which is out of range. With text "c", previous gives "b" and next gives 3.
    val index = entries.lastIndexOf(cellEntity.document.text.toString()).takeIf { it >= 0 } ?: entries.size
    val target = if (forward) index + 1 else index - 1
    // A target equal to entries.size is allowed and yields the empty string, so stepping forward
    // past the newest entry clears the input.
    if (target !in 0..entries.size) return
    val text = entries.getOrElse(target) { "" }
    pluginScope.changeAsync {
      this[cellEntity.document, DocumentEntity.textAttr] = Text.fromString(text)
      // The caret goes after the last character of the new text.
      cellEntity.placeCaret(CaretPosition(text.length.toLong()))
    }
  }
}

/**
 * Moves the focus to the output of the cell that is step cells away from this one.
 */
abstract class MarineArrowAction(
  override val id: String,
  private val step: Int,
  private val notebookState: Cell<List<Cell<MarineCell>>>,
  private val cellState: Cell<MarineCell>,
  private val selectorState: StateCell<MarineCellFocus?>,
) : ContextAction {
  override suspend fun perform() {
    val cells = notebookState.read()
    // Cells are matched by uid; if this cell is not in the notebook list, nothing happens.
    val index = cells.indexOfFirst { it.read().uid == cellState.read().uid }
    if (index < 0) return
    // There is no wrap-around: at the first or last cell the step finds no neighbour and the focus
    // stays.
    val neighbour = cells.getOrNull(index + step) ?: return
    selectorState.set(MarineCellFocus(neighbour.read().uid, MarineCellPart.OUTPUT))
  }
}

/**
 * A step of -1 targets the cell before this one in notebookState.
 */
@Suppress("UNUSED_PARAMETER")
class MarineArrowUpAction(
  notebookState: Cell<List<Cell<MarineCell>>>,
  cellState: Cell<MarineCell>,
  selectorState: StateCell<MarineCellFocus?>,
  pluginScope: PluginScope,
) : MarineArrowAction(MARINE_ARROW_UP, -1, notebookState, cellState, selectorState)

/**
 * A step of 1 targets the cell after this one in notebookState.
 */
@Suppress("UNUSED_PARAMETER")
class MarineArrowDownAction(
  notebookState: Cell<List<Cell<MarineCell>>>,
  cellState: Cell<MarineCell>,
  selectorState: StateCell<MarineCellFocus?>,
  pluginScope: PluginScope,
) : MarineArrowAction(MARINE_ARROW_DOWN, 1, notebookState, cellState, selectorState)
