/*
 * Enumerates four media categories: assets, audit items, corrective actions and templates.
 */
package com.belmenix.audit.sync

enum class MediaType {
    ASSET,
    AUDIT_ITEM,
    CORRECTIVE_ACTION,
    TEMPLATE
}
