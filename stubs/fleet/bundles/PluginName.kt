// Stand-in for the host IDE's plug-in names and versions.
package fleet.bundles

data class PluginName(val name: String)

data class PluginVersion(val presentableText: String)
