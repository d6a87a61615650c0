/*
 * Names the three states that AuditViewModel moves a report send between: idle, in flight and
 * sent.
 */
package com.belmenix.audit.viewmodels

enum class ReportStatus {
    NONE, SENDING, SENT
}
