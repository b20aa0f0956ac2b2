/*
 * Shared pieces of the Marine shell frontend: identifiers, the supported shells, a highlighter for
 * command options, per-shell startup script lookup, and a PATH check for programs. The rc lookup
 * covers the same four shells listed in SUPPORTED_SHELLS.
 */
package fleet.marine.frontend

import fleet.api.ExecApi
import fleet.api.Os
import fleet.api.isWindows
import fleet.api.exec.processOutput
import fleet.api.workspace.document.LanguageId
import fleet.bundles.PluginName
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.sh.ShTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.run.api.ShellName
import fleet.common.run.api.v2.CommandLineParams
import fleet.common.run.api.v2.TaskLauncherParams
import fleet.frontend.run.impl.terminal.withRCFileOrNull
import fleet.language.shell.shellEditorScheme
import fleet.language.shell.shellNodeHighlighter
import fleet.navigation.common.api.PtyOutputFlavor
import noria.model.components.editor.TextAttributesKey

internal val MarineLanguageId = LanguageId("Marine")
internal val MarineOutputKind = PtyOutputFlavor("marine")

internal val MARINE_PLUGIN = PluginName("fleet.marine")

internal val SUPPORTED_SHELLS = arrayOf(
  ShellName.zsh, ShellName.fish, ShellName.bash, ShellName.pwsh
)

private const val MARINE_RC_HASH: String = "d9360132a548ef9b4a5dde812756830548c7b202b81b0b8b7c693a1ab69d39a1"
private const val MARINE_RC_ID: String = "fleet-marine-terminal-rc"

// Option-like literals ("-x") directly under a simple command are highlighted as constants.
internal fun marineNodeHighlighter(node: SyntaxNode): TextAttributesKey? {
  // Nodes whose type is not an IElementType get no highlighting at all.
  val type = node.type as? IElementType ?: return null

  // Lazy so the parent is only fetched once the type and text checks pass, since && stops early.
  val parentType by lazy { node.parent()?.type }
  // For example, in "ls -la" the literal "-la" sits under a SIMPLE_COMMAND and is shown as a
  // constant; everything else falls back to shellNodeHighlighter.
  return if (type == ShTypes.LITERAL && node.text.startsWith("-") && parentType == ShTypes.SIMPLE_COMMAND) {
    shellEditorScheme.predefinedConstant
  }
  else shellNodeHighlighter(node)
}

internal suspend fun TaskLauncherParams<CommandLineParams>.withMarineRcFileOrNull(): TaskLauncherParams<CommandLineParams>? {
  return withRCFileOrNull(MARINE_RC_ID, MARINE_RC_HASH) { path, shellName ->
    when (shellName) {
      ShellName.zsh -> path.child("zsh", ".zshenv")
      ShellName.bash -> path.child("bash", "bash.in")
      ShellName.fish -> path.child("fish", "init.fish")
      ShellName.pwsh -> path.child("pwsh", "pwsh.ps1")
      else -> null
    }
  }
}

internal suspend fun isInPath(execApi: ExecApi, os: Os, program: String): Boolean {
  val exec = if (os.isWindows()) "where" else "which"
  val result = execApi.processOutput(
    exec,
    program,
  )

  // Only checks that the trimmed output ends with the name, e.g. "/usr/bin/git" for "git"; empty
  // output gives false for a non-empty name.
  return result.stdoutString().trim().endsWith(program)
}
