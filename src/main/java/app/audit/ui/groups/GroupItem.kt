/*
 * Wraps a remote group as a list item whose toString gives the group's name for display.
 */
package app.audit.ui.groups

import com.belmenix.audit.models.remote.RemoteGroup

sealed class GroupItem {

    abstract override fun toString(): String

    data class Group(val group: RemoteGroup): GroupItem() {
        override fun toString(): String {
            return group.getmName()
        }

    }

}
