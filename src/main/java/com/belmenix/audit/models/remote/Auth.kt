package com.belmenix.audit.models.remote

import com.google.gson.annotations.JsonAdapter

/**
 * Represents a remote entity's authorizations.
 *
 * @param [value] packed [Int] that represents create, read, update, and delete
 */
@JsonAdapter(AuthJsonAdapter::class)
data class Auth(private val value: Int) {

    /**
     * Checks whether the entity can be read.
     *
     * @return true if the entity can be read, otherwise false
     */
    fun canRead(): Boolean {
        // Bit layout: bit 0 read, bit 1 update, bit 2 delete, bit 3 create. For example, 0x05
        // allows read and delete only. Bits above 3 are ignored.
        return ((value shr 0) and 0x1) != 0
    }

    /**
     * Checks whether the entity can be updated.
     *
     * @return true if the entity can be updated, otherwise false
     */
    fun canUpdate(): Boolean {
        return ((value shr 1) and 0x1) != 0
    }

    /**
     * Checks whether the entity can be deleted.
     *
     * @return true if the entity can be deleted, otherwise false
     */
    fun canDelete(): Boolean {
        return ((value shr 2) and 0x1) != 0
    }

    /**
     * Checks whether the entity can be created.
     *
     * @return true if the entity can be created, otherwise false
     */
    fun canCreate(): Boolean {
        return ((value shr 3) and 0x1) != 0
    }

    fun toInt(): Int {
        return value
    }

    companion object {

        @JvmField
        val NONE = Auth(0x00)
        @JvmField
        val READ = Auth(0x01)
        /**
         * ALL sets all four permission bits.
         */
        @JvmField
        val ALL = Auth(0x0f)
    }

}
