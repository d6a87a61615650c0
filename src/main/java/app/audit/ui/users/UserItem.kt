/*
 * Wraps a remote user as a list item. Its text is the email, a hyphen, then the first and last
 * names when both are non-null; otherwise it is the email alone.
 */
package app.audit.ui.users

import com.belmenix.audit.models.remote.RemoteUser

sealed class UserItem {

    abstract override fun toString(): String

    data class User(val user: RemoteUser): UserItem() {
        override fun toString(): String {
            return if(user.getFirstName() != null && user.getLastName() != null) {
                "${user.getEmail()}-${user.getFirstName()} ${user.getLastName()}"
            } else {
                user.getEmail()
            }
        }

    }

}
