// Stand-in for the host IDE's plug-in kernel: plug-ins, what they contribute, their scope and loaded entities.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.bundles.PluginName
import fleet.bundles.PluginVersion
import fleet.kernel.change
import fleet.kernel.saga
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

interface Plugin<T> {
  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<T>
}

class ContributionScope {
  private val registered = mutableListOf<Pair<String, Any>>()
  val contributions: List<Pair<String, Any>> get() = synchronized(registered) { registered.toList() }

  fun register(kind: String, value: Any) {
    synchronized(registered) { registered += kind to value }
  }

  operator fun get(kind: String): List<Any> = contributions.filter { it.first == kind }.map { it.second }
}

class PluginScope(val coroutineScope: CoroutineScope) {
  fun changeAsync(f: ChangeScope.() -> Unit): Job = coroutineScope.launch { change(f) }

  fun saga(f: suspend CoroutineScope.() -> Unit): Job = coroutineScope.saga(f)
}

class LoadedPluginEntity : Entity() {
  val pluginVersion: PluginVersion get() = this[pluginVersionAttr]

  companion object {
    val pluginNameAttr = Attribute<LoadedPluginEntity, PluginName>("pluginName")
    val pluginVersionAttr = Attribute<LoadedPluginEntity, PluginVersion>("pluginVersion")
  }
}
