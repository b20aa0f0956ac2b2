// Stand-in for the host IDE's process output and terminal lines.
package fleet.api.exec

import fleet.api.ExecApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Line(private val content: String, private val wrapped: Boolean = false) {
  fun text(): String = content

  fun isWrapped(): Boolean = wrapped
}

class ProcessOutput(private val stdout: ByteArray) {
  fun stdoutString(): String = stdout.decodeToString()
}

suspend fun ExecApi.processOutput(program: String, vararg args: String): ProcessOutput = withContext(Dispatchers.IO) {
  val process = ProcessBuilder(program, *args).redirectError(ProcessBuilder.Redirect.DISCARD)
    .apply { environment().putAll(environment) }
    .start()
  val stdout = process.inputStream.readBytes()
  process.waitFor()
  ProcessOutput(stdout)
}
