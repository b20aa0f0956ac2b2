// Stand-in for the host IDE's user entity.
package fleet.common.user

import com.jetbrains.rhizomedb.Entity

class UserEntity : Entity()
