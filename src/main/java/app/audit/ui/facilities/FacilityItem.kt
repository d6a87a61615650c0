/*
 * Wraps either a remote facility or a plain text label as one list item type, whose toString gives
 * the text shown: the facility's name or the label text.
 */
package app.audit.ui.facilities

import com.belmenix.audit.models.remote.RemoteFacility

sealed class FacilityItem {

    abstract override fun toString(): String

    data class Facility(val facility: RemoteFacility): FacilityItem() {
        override fun toString(): String {
            return facility.name
        }

    }

    data class Label(private val labelText: String): FacilityItem() {
        override fun toString(): String {
            return labelText
        }

    }

}
