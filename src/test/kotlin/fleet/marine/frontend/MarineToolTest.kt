/*
 * Checks how MarineTool picks and launches a shell. A supported shell keeps its path, gets login
 * flags and gets an rc file through RC_FILE_ENV. An unsupported shell is replaced by the first
 * supported one found on PATH, and a host with none is an error.
 */
package fleet.marine.frontend

import fleet.api.ExecApi
import fleet.api.FileAddress
import fleet.api.Os
import fleet.common.topology.Host
import fleet.frontend.run.impl.terminal.RC_FILE_ENV
import fleet.navigation.common.api.Profile
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MarineToolTest {
  private val here = FileAddress(Host.LOCAL_ID, System.getProperty("user.dir"))

  @Test
  fun `a supported shell keeps its command line, zsh gets -g, and each gets its rc file`(): Unit = runBlocking {
    // bash gets only "-l" and an rc file ending in bash/bash.in.
    val bash = MarineTool.createTerminalTask(here, Profile(shell = "/bin/bash"))
    assertEquals("/bin/bash", bash.params.executable)
    assertEquals(listOf("-l"), bash.params.args)
    assertTrue(bash.env.getValue(RC_FILE_ENV).endsWith("bash/bash.in"))

    // zsh also gets "-g", after "-l", and its rc file ends in zsh/.zshenv.
    val zsh = MarineTool.createTerminalTask(here, Profile(shell = "/usr/bin/zsh"))
    assertEquals(listOf("-l", "-g"), zsh.params.args)
    assertTrue(zsh.env.getValue(RC_FILE_ENV).endsWith("zsh/.zshenv"))
  }

  @Test
  fun `an unsupported shell falls back to the first supported shell on PATH`(): Unit = runBlocking {
    val onPath = System.getenv("PATH").split(File.pathSeparator)
    // The expected shell follows SUPPORTED_SHELLS order on this machine's PATH, so the result
    // depends on the host running the test.
    val expected = SUPPORTED_SHELLS.map { it.toString() }.first { shell -> onPath.any { File(it, shell).canExecute() } }

    val task = MarineTool.createTerminalTask(here, Profile(shell = "/bin/sh"))

    assertEquals(expected, task.params.executable)
    // When zsh is the fallback, the expected order is "-g" then "-l", the reverse of a zsh profile
    // given directly.
    assertEquals(if (expected == "zsh") listOf("-g", "-l") else listOf("-l"), task.params.args)
  }

  @Test
  fun `no supported shell on the host is an error`(): Unit = runBlocking {
    // The "bare" host's PATH points at a directory that does not exist, so no shell can be found
    // on it.
    Host.connect(Host("bare", ExecApi(environment = mapOf("PATH" to "/no/such/dir")), Os.LINUX))
    val error = assertThrows<IllegalStateException> {
      MarineTool.createTerminalTask(FileAddress("bare", "/"), Profile(shell = "/bin/sh"))
    }
    // The message is compared exactly, wording included.
    assertEquals("Supported shell not founded: Marine supports only zsh, fish, bash and pwsh", error.message)
  }

  @Test
  fun `a program is in PATH only when which finds it`(): Unit = runBlocking {
    // This test depends on sh being installed where the test runs.
    assertTrue(isInPath(ExecApi(), Os.LINUX, "sh"))
    assertFalse(isInPath(ExecApi(), Os.LINUX, "no-such-program-here"))
  }
}
