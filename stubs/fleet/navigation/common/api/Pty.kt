// Stand-in for the host IDE's terminal profile and output names.
package fleet.navigation.common.api

import fleet.util.UID

data class Profile(val shell: String? = null)

data class PtyOutputFlavor(val name: String)

typealias PtyOutput = UID
