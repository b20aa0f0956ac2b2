// Stand-in for the host IDE's machine access: file addresses, the operating system and the local exec service.
package fleet.api

import java.io.File

data class FileAddress(val hostId: String, val path: String) {
  fun child(vararg names: String): FileAddress = copy(path = names.fold(File(path)) { dir, name -> File(dir, name) }.path)
}

enum class Os { WINDOWS, MAC, LINUX }

fun Os.isWindows(): Boolean = this == Os.WINDOWS

// Runs programs on a host, with these variables over the inherited environment.
class ExecApi(val environment: Map<String, String> = emptyMap())
