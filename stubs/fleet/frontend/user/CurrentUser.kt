// Stand-in for the host IDE's current user: one user entity, created on first use.
package fleet.frontend.user

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import fleet.common.user.UserEntity

private var current: UserEntity? = null

fun currentUser(): UserEntity = synchronized(DB) {
  current ?: object : ChangeScope {}.new(UserEntity()).also { current = it }
}
