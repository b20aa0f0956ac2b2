// Stand-in for the host IDE's durable UI state: one state per entity and key, kept across passes and views.
package fleet.frontend.ui.db

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.rhizomedb.Entity
import kotlinx.coroutines.flow.MutableStateFlow
import noria.NoriaContext
import noria.StateCell

private val durable = HashMap<Pair<Entity, String>, Any>()

@Suppress("UNCHECKED_CAST", "UnusedReceiverParameter")
private fun <T : Any> NoriaContext.keep(entity: Entity, key: String, init: () -> T): T =
  synchronized(durable) { durable.getOrPut(entity to key, init) as T }

fun <T> NoriaContext.durableState(entity: Entity, key: String, init: () -> T): StateCell<T> =
  keep(entity, key) { StateCell(MutableStateFlow(init())) }

fun <T> NoriaContext.durableMutableState(entity: Entity, key: String, init: () -> T): MutableState<T> =
  keep(entity, key) { mutableStateOf(init()) }
