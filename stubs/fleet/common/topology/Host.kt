// Stand-in for the host IDE's machines: the local one and those connected to it.
package fleet.common.topology

import fleet.api.ExecApi
import fleet.api.Os
import java.util.concurrent.ConcurrentHashMap

class Host(val id: String, val exec: ExecApi, val os: Os) {
  companion object {
    const val LOCAL_ID: String = "local"

    private val connected = ConcurrentHashMap<String, Host>()

    fun connect(host: Host) {
      connected[host.id] = host
    }

    fun lookup(hostId: String): Host? = connected[hostId] ?: if (hostId != LOCAL_ID) null else Host(hostId, ExecApi(), currentOs())

    private fun currentOs(): Os = System.getProperty("os.name").lowercase().let {
      when {
        it.startsWith("windows") -> Os.WINDOWS
        it.startsWith("mac") -> Os.MAC
        else -> Os.LINUX
      }
    }
  }
}
