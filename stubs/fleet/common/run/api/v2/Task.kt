// Stand-in for the host IDE's task launch parameters.
package fleet.common.run.api.v2

import fleet.api.FileAddress

data class CommandLineParams(val executable: String, val args: List<String>)

data class TaskLauncherParams<T>(
  val title: String,
  val workingDirectory: FileAddress,
  val params: T,
  val env: Map<String, String> = emptyMap(),
)
