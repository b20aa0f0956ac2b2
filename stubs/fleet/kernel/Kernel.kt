// Stand-in for the host IDE's kernel: changes to the entity store, queries over it and entity uids.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import fleet.util.UID
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private object Changes : ChangeScope

suspend fun <T> change(f: ChangeScope.() -> T): T = synchronized(DB) { Changes.f().also { DB.changed() } }

fun <T> queryAsFlow(query: () -> T): Flow<T> = DB.version.map { synchronized(DB) { query() } }.distinctUntilChanged()

suspend fun <T : Any> waitForNotNull(query: () -> T?): T = queryAsFlow(query).filterNotNull().first()

fun CoroutineScope.saga(f: suspend CoroutineScope.() -> Unit): Job = launch(block = f)

private val uids = WeakHashMap<Entity, UID>()

fun Entity.deprecatedUid(): UID = synchronized(uids) { uids.getOrPut(this) { UID.random() } }

@JvmName("deprecatedUidOf")
fun deprecatedUid(entity: Entity): UID = entity.deprecatedUid()

fun entity(uid: UID): Entity? = synchronized(uids) { uids.entries.firstOrNull { it.value == uid }?.key }
