/*
 * Holds the four template lists that categorizeTemplates fills, one per section, with each
 * template placed in exactly one list.
 */
package com.belmenix.audit.viewmodels

import com.belmenix.audit.models.remote.RemoteTemplate

data class CategorizedTemplates(
        val companyTemplates: List<RemoteTemplate>,
        val downloadedTemplates: List<RemoteTemplate>,
        val purchasedTemplates: List<RemoteTemplate>,
        val publicTemplates: List<RemoteTemplate>
)
