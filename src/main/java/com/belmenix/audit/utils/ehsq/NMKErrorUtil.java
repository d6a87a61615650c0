/*
 * Turns server-side validation errors into on-screen messages for the user. The displayErrors
 * overloads each accept one kind of remote error object, and Java picks the overload from the
 * static type of the error argument passed in. The facility, audit, audit item and user versions
 * read that object's per-field lists of message strings. They show each message as a short Toast,
 * prefixed by a localized field label taken from string resources. The methods keep no state, and
 * a null context or a null error makes a call do nothing.
 */
package com.belmenix.audit.utils.ehsq;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.errors.RemoteAssetsError;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;
import com.belmenix.audit.models.remote.errors.RemoteAuditItemError;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;
import com.belmenix.audit.models.remote.errors.RemoteFacilityError;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.models.remote.errors.RemoteUserError;

import java.util.List;

/**
 * Only static methods and no fields, so callers share nothing between calls and need no instance.
 */
public class NMKErrorUtil {

    // -------------------------------------------------------------------------
    // PUBLIC METHODS
    // -------------------------------------------------------------------------
    public static void displayErrors(final Context context, final RemoteFacilityError remoteFacilityError) {
        // Facility overload: a null context or error returns at once and shows nothing, so a
        // caller can pass an error body that may be absent straight through without checking it
        // first.
        if (context == null || remoteFacilityError == null) {
            return;
        }

        // Labels are resolved through this context's resources, so they follow that context's
        // locale and configuration.
        final Resources resources = context.getResources();

        // The thirteen field lists are all read before anything is shown. A null list means the
        // server reported nothing for that field, and the block is skipped. An empty list also
        // shows nothing, because its loop never runs.
        final List<String> companyIdErrors = remoteFacilityError.getCompanyIdErrors();
        final List<String> jurisdictionIdErrors = remoteFacilityError.getJurisdictionIdErrors();
        final List<String> plantManagerIdErrors = remoteFacilityError.getPlantManagerIdErrors();
        final List<String> facilityIdErrors = remoteFacilityError.getFacilityIdErrors();
        final List<String> nameErrors = remoteFacilityError.getNameErrors();
        final List<String> aboutErrors = remoteFacilityError.getAboutErrors();
        final List<String> streetErrors = remoteFacilityError.getStreetErrors();
        final List<String> cityErrors = remoteFacilityError.getCityErrors();
        final List<String> provinceErrors = remoteFacilityError.getProvinceErrors();
        final List<String> countryErrors = remoteFacilityError.getCountryErrors();
        final List<String> postalCodeErrors = remoteFacilityError.getPostalCodeErrors();
        final List<String> primaryActivityErrors = remoteFacilityError.getPrimaryActivityErrors();
        final List<String> urlErrors = remoteFacilityError.getUrlErrors();

        // Each block below follows the same pattern: the label is looked up only when the field's
        // list exists, then one toast is made per message, in list order. For example, if the
        // label resource reads Company and the message is can't be blank, the toast text is
        // Company can't be blank, with the two joined by a single space.
        if (companyIdErrors != null) {
            final String titleCompanyId = resources.getString(R.string.att_facility_company_id);
            for (final String companyIdError : companyIdErrors) {
                // Toast.makeText needs a thread with a Looper, so this method belongs on the main
                // thread. A null element in the list is concatenated as the text null rather than
                // throwing.
                Toast.makeText(context, titleCompanyId + " " + companyIdError, Toast.LENGTH_SHORT).show();
            }
        }

        // The blocks run in a fixed order and the platform queues toasts, so jurisdiction messages
        // appear only after every company id message has had its turn on screen.
        if (jurisdictionIdErrors != null) {
            final String titleJurisdictionId = resources.getString(R.string.att_facility_jurisdiction_id);
            for (final String jurisdictionIdError : jurisdictionIdErrors) {
                Toast.makeText(context, titleJurisdictionId + " " + jurisdictionIdError, Toast.LENGTH_SHORT).show();
            }
        }

        // Each field's label is fetched inside its own null check, so a resource lookup costs
        // nothing for fields the server left untouched.
        if (plantManagerIdErrors != null) {
            final String titlePlantManagerId = resources.getString(R.string.att_facility_plant_manager_id);
            for (final String plantManagerIdError : plantManagerIdErrors) {
                Toast.makeText(context, titlePlantManagerId + " " + plantManagerIdError, Toast.LENGTH_SHORT).show();
            }
        }

        // The facility's own id is a separate field from the company and jurisdiction ids above,
        // with its own label, so the user can tell which id was rejected.
        if (facilityIdErrors != null) {
            final String titleFacilityId = resources.getString(R.string.att_facility_facility_id);
            for (final String facilityIdError : facilityIdErrors) {
                Toast.makeText(context, titleFacilityId + " " + facilityIdError, Toast.LENGTH_SHORT).show();
            }
        }

        // The facility name uses a facility-specific label resource, separate from the audit item
        // name label in another overload, so the same field name can read differently for each
        // entity.
        if (nameErrors != null) {
            final String titleName = resources.getString(R.string.att_facility_name);
            for (final String nameError : nameErrors) {
                Toast.makeText(context, titleName + " " + nameError, Toast.LENGTH_SHORT).show();
            }
        }

        if (aboutErrors != null) {
            final String titleAbout = resources.getString(R.string.att_facility_about);
            for (final String aboutError : aboutErrors) {
                Toast.makeText(context, titleAbout + " " + aboutError, Toast.LENGTH_SHORT).show();
            }
        }

        // Street, city, province, country and postal code are reported separately. One rejected
        // address can therefore produce up to five groups of toasts, shown in that order.
        if (streetErrors != null) {
            final String titleStreet = resources.getString(R.string.att_facility_street);
            for (final String streetError : streetErrors) {
                Toast.makeText(context, titleStreet + " " + streetError, Toast.LENGTH_SHORT).show();
            }
        }

        if (cityErrors != null) {
            final String titleCity = resources.getString(R.string.att_facility_city);
            for (final String cityError : cityErrors) {
                Toast.makeText(context, titleCity + " " + cityError, Toast.LENGTH_SHORT).show();
            }
        }

        if (provinceErrors != null) {
            final String titleProvince = resources.getString(R.string.att_facility_province);
            for (final String provinceError : provinceErrors) {
                Toast.makeText(context, titleProvince + " " + provinceError, Toast.LENGTH_SHORT).show();
            }
        }

        if (countryErrors != null) {
            final String titleCountry = resources.getString(R.string.att_facility_country);
            for (final String countryError : countryErrors) {
                Toast.makeText(context, titleCountry + " " + countryError, Toast.LENGTH_SHORT).show();
            }
        }

        if (postalCodeErrors != null) {
            final String titlePostalCode = resources.getString(R.string.att_facility_postal_code);
            for (final String postalCodeError : postalCodeErrors) {
                Toast.makeText(context, titlePostalCode + " " + postalCodeError, Toast.LENGTH_SHORT).show();
            }
        }

        // Primary activity messages are queued after all the address fields and before the URL
        // messages.
        if (primaryActivityErrors != null) {
            final String titlePrimaryActivity = resources.getString(R.string.att_facility_primary_activity);
            for (final String primaryActivityError : primaryActivityErrors) {
                Toast.makeText(context, titlePrimaryActivity + " " + primaryActivityError, Toast.LENGTH_SHORT).show();
            }
        }

        // URL errors are checked last, so they appear after all the other facility messages.
        if (urlErrors != null) {
            final String titleUrl = resources.getString(R.string.att_facility_url);
            for (final String urlError : urlErrors) {
                Toast.makeText(context, titleUrl + " " + urlError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Audit overload: it has the same null guard and the same label-plus-message pattern as the
     * facility version, applied to twelve audit fields, with labels from the audit-specific
     * resources.
     */
    public static void displayErrors(final Context context, final RemoteAuditError remoteAuditError) {
        if (context == null || remoteAuditError == null) {
            return;
        }

        final Resources resources = context.getResources();

        // Each list is fetched once and only iterated, never changed, so the error object looks
        // the same after the call.
        final List<String> templateIdErrors = remoteAuditError.getTemplateIdErrors();
        final List<String> auditorIdErrors = remoteAuditError.getAuditorIdErrors();
        final List<String> dateErrors = remoteAuditError.getDateErrors();
        final List<String> languageErrors = remoteAuditError.getLanguageErrors();
        final List<String> titleErrors = remoteAuditError.getTitleErrors();
        final List<String> scopeErrors = remoteAuditError.getScopeErrors();
        final List<String> statusesErrors = remoteAuditError.getStatusesErrors();
        final List<String> stateErrors = remoteAuditError.getStateErrors();
        final List<String> completedAtErrors = remoteAuditError.getCompletedAtErrors();
        final List<String> archivedErrors = remoteAuditError.getArchivedErrors();
        final List<String> urlErrors = remoteAuditError.getUrlErrors();
        final List<String> reportUrlErrors = remoteAuditError.getReportUrlErrors();

        // Template and auditor id problems come first in the toast queue, ahead of the date and
        // text fields.
        if (templateIdErrors != null) {
            final String titleTemplateId = resources.getString(R.string.att_audit_template_id);
            for (final String templateIdError : templateIdErrors) {
                Toast.makeText(context, titleTemplateId + " " + templateIdError, Toast.LENGTH_SHORT).show();
            }
        }

        if (auditorIdErrors != null) {
            final String titleAuditorId = resources.getString(R.string.att_audit_auditor_id);
            for (final String auditorIdError : auditorIdErrors) {
                Toast.makeText(context, titleAuditorId + " " + auditorIdError, Toast.LENGTH_SHORT).show();
            }
        }

        // Date errors use their own label, distinct from the completed-at label further down, so
        // the two timestamps stay apart in what the user sees.
        if (dateErrors != null) {
            final String titleDate = resources.getString(R.string.att_audit_date);
            for (final String dateError : dateErrors) {
                Toast.makeText(context, titleDate + " " + dateError, Toast.LENGTH_SHORT).show();
            }
        }

        if (languageErrors != null) {
            final String titleLanguage = resources.getString(R.string.att_audit_language);
            for (final String languageError : languageErrors) {
                Toast.makeText(context, titleLanguage + " " + languageError, Toast.LENGTH_SHORT).show();
            }
        }

        // titleTitle holds the label for the audit's title field, and titleErrors holds the
        // messages for that field.
        if (titleErrors != null) {
            final String titleTitle = resources.getString(R.string.att_audit_title);
            for (final String titleError : titleErrors) {
                Toast.makeText(context, titleTitle + " " + titleError, Toast.LENGTH_SHORT).show();
            }
        }

        if (scopeErrors != null) {
            final String titleScope = resources.getString(R.string.att_audit_scope);
            for (final String scopeError : scopeErrors) {
                Toast.makeText(context, titleScope + " " + scopeError, Toast.LENGTH_SHORT).show();
            }
        }

        // statuses and state are separate fields with separate labels, so errors on each are shown
        // under their own prefix.
        if (statusesErrors != null) {
            final String titleStatuses = resources.getString(R.string.att_audit_statuses);
            for (final String statusesError : statusesErrors) {
                Toast.makeText(context, titleStatuses + " " + statusesError, Toast.LENGTH_SHORT).show();
            }
        }

        if (stateErrors != null) {
            final String titleState = resources.getString(R.string.att_audit_state);
            for (final String stateError : stateErrors) {
                Toast.makeText(context, titleState + " " + stateError, Toast.LENGTH_SHORT).show();
            }
        }

        if (completedAtErrors != null) {
            final String titleCompletedAt = resources.getString(R.string.att_audit_completed_at);
            for (final String completedAtError : completedAtErrors) {
                Toast.makeText(context, titleCompletedAt + " " + completedAtError, Toast.LENGTH_SHORT).show();
            }
        }

        // Archived-flag messages come after the completion time and before the two URL fields.
        if (archivedErrors != null) {
            final String titleArchived = resources.getString(R.string.att_audit_archived);
            for (final String archivedError : archivedErrors) {
                Toast.makeText(context, titleArchived + " " + archivedError, Toast.LENGTH_SHORT).show();
            }
        }

        // url and reportUrl use distinct labels, so the user can tell which link was rejected.
        if (urlErrors != null) {
            final String titleUrl = resources.getString(R.string.att_audit_url);
            for (final String urlError : urlErrors) {
                Toast.makeText(context, titleUrl + " " + urlError, Toast.LENGTH_SHORT).show();
            }
        }

        if (reportUrlErrors != null) {
            final String titleReportUrl = resources.getString(R.string.att_audit_report_url);
            for (final String reportUrlError : reportUrlErrors) {
                Toast.makeText(context, titleReportUrl + " " + reportUrlError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Audit item overload: it applies the same guard and pattern to thirteen item fields, with
     * labels from the audit item resources.
     */
    public static void displayErrors(final Context context, final RemoteAuditItemError remoteAuditItemError) {
        if (context == null || remoteAuditItemError == null) {
            return;
        }

        final Resources resources = context.getResources();

        // The item's fields are read together; a list that is missing only skips that field's
        // block, and the remaining fields are still shown.
        final List<String> nameErrors = remoteAuditItemError.getNameErrors();
        final List<String> statusErrors = remoteAuditItemError.getStatusErrors();
        final List<String> statusValueErrors = remoteAuditItemError.getStatusValueErrors();
        final List<String> notesErrors = remoteAuditItemError.getNotesErrors();
        final List<String> requirementErrors = remoteAuditItemError.getRequirementErrors();
        final List<String> weightErrors = remoteAuditItemError.getWeightErrors();
        final List<String> groupingErrors = remoteAuditItemError.getGroupingErrors();
        final List<String> positionErrors = remoteAuditItemError.getPositionErrors();
        final List<String> detailsErrors = remoteAuditItemError.getDetailsErrors();
        final List<String> detailsWithLinksErrors = remoteAuditItemError.getDetailsWithLinksErrors();
        final List<String> additionalInfoErrors = remoteAuditItemError.getAdditionalInfoErrors();
        final List<String> filesUpdatedAtErrors = remoteAuditItemError.getFilesUpdatedAtErrors();
        final List<String> urlErrors = remoteAuditItemError.getUrlErrors();

        if (nameErrors != null) {
            final String titleName = resources.getString(R.string.att_audit_item_name);
            for (final String nameError : nameErrors) {
                Toast.makeText(context, titleName + " " + nameError, Toast.LENGTH_SHORT).show();
            }
        }

        // status and statusValue are reported under separate labels, so a bad choice and a bad
        // value for it show different prefixes.
        if (statusErrors != null) {
            final String titleStatus = resources.getString(R.string.att_audit_item_status);
            for (final String statusError : statusErrors) {
                Toast.makeText(context, titleStatus + " " + statusError, Toast.LENGTH_SHORT).show();
            }
        }

        if (statusValueErrors != null) {
            final String titleStatusValue = resources.getString(R.string.att_audit_item_status_value);
            for (final String statusValueError : statusValueErrors) {
                Toast.makeText(context, titleStatusValue + " " + statusValueError, Toast.LENGTH_SHORT).show();
            }
        }

        if (notesErrors != null) {
            final String titleNotes = resources.getString(R.string.att_audit_item_notes);
            for (final String notesError : notesErrors) {
                Toast.makeText(context, titleNotes + " " + notesError, Toast.LENGTH_SHORT).show();
            }
        }

        if (requirementErrors != null) {
            final String titleRequirement = resources.getString(R.string.att_audit_item_requirement);
            for (final String requirementError : requirementErrors) {
                Toast.makeText(context, titleRequirement + " " + requirementError, Toast.LENGTH_SHORT).show();
            }
        }

        // Weight, grouping and position messages follow the text fields in that order.
        if (weightErrors != null) {
            final String titleWeight = resources.getString(R.string.att_audit_item_weight);
            for (final String weightError : weightErrors) {
                Toast.makeText(context, titleWeight + " " + weightError, Toast.LENGTH_SHORT).show();
            }
        }

        if (groupingErrors != null) {
            final String titleGrouping = resources.getString(R.string.att_audit_item_grouping);
            for (final String groupingError : groupingErrors) {
                Toast.makeText(context, titleGrouping + " " + groupingError, Toast.LENGTH_SHORT).show();
            }
        }

        if (positionErrors != null) {
            final String titlePosition = resources.getString(R.string.att_audit_item_position);
            for (final String positionError : positionErrors) {
                Toast.makeText(context, titlePosition + " " + positionError, Toast.LENGTH_SHORT).show();
            }
        }

        // details and detailsWithLinks are distinct fields with distinct labels, so errors on one
        // never appear under the other's prefix.
        if (detailsErrors != null) {
            final String titleDetails = resources.getString(R.string.att_audit_item_details);
            for (final String detailsError : detailsErrors) {
                Toast.makeText(context, titleDetails + " " + detailsError, Toast.LENGTH_SHORT).show();
            }
        }

        if (detailsWithLinksErrors != null) {
            final String titleDetailsWithLinks = resources.getString(R.string.att_audit_item_details_with_links);
            for (final String detailsWithLinksError : detailsWithLinksErrors) {
                Toast.makeText(context, titleDetailsWithLinks + " " + detailsWithLinksError, Toast.LENGTH_SHORT).show();
            }
        }

        if (additionalInfoErrors != null) {
            final String titleAdditionalInfo = resources.getString(R.string.att_audit_item_additional_info);
            for (final String additionalInfoError : additionalInfoErrors) {
                Toast.makeText(context, titleAdditionalInfo + " " + additionalInfoError, Toast.LENGTH_SHORT).show();
            }
        }

        // The files-updated-at messages are the second-to-last group, just before the item URL.
        if (filesUpdatedAtErrors != null) {
            final String titleFilesUpdatedAt = resources.getString(R.string.att_audit_item_files_updated);
            for (final String filesUpdatedAtError : filesUpdatedAtErrors) {
                Toast.makeText(context, titleFilesUpdatedAt + " " + filesUpdatedAtError, Toast.LENGTH_SHORT).show();
            }
        }

        if (urlErrors != null) {
            final String titleUrl = resources.getString(R.string.att_audit_item_url);
            for (final String urlError : urlErrors) {
                Toast.makeText(context, titleUrl + " " + urlError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void displayErrors(final Context context, final RemoteMediaError remoteMediaError) {
        if (context == null || remoteMediaError == null) {
            return;
        }

        final Resources resources = context.getResources();

        // TODO - Finish implementation.
    }

    public static void displayErrors(final Context context, final RemoteCorrectiveActionError remoteCorrectiveActionError) {
        if (context == null || remoteCorrectiveActionError == null) {
            return;
        }

        final Resources resources = context.getResources();

        // TODO - Finish implementation.
    }

    public static void displayErrors(final Context context, final RemoteAssetsError remoteAssetsError) {
        if (context == null || remoteAssetsError == null) {
            return;
        }

        final Resources resources = context.getResources();

        // TODO - Finish implementation.
    }

    /**
     * User overload: only the email, password, phone and country lists are read, so errors the
     * server sends for any other user field are not shown by this method.
     */
    public static void displayErrors(final Context context, final RemoteUserError remoteUserError) {
        if (context == null || remoteUserError == null) {
            return;
        }

        final Resources resources = context.getResources();

        final List<String> emailErrors = remoteUserError.getEmailErrors();
        final List<String> passwordErrors = remoteUserError.getPasswordErrors();
        final List<String> phoneErrors = remoteUserError.getPhoneErrors();
        final List<String> countryErrors = remoteUserError.getCountryErrors();

        // Email comes first, so sign-in related messages lead the queue, ahead of the phone and
        // country messages.
        if (emailErrors != null) {
            final String titleEmail = resources.getString(R.string.att_user_email);
            for (final String emailError : emailErrors) {
                Toast.makeText(context, titleEmail + " " + emailError, Toast.LENGTH_SHORT).show();
            }
        }

        if (passwordErrors != null) {
            final String titlePassword = resources.getString(R.string.att_user_password);
            for (final String passwordError : passwordErrors) {
                Toast.makeText(context, titlePassword + " " + passwordError, Toast.LENGTH_SHORT).show();
            }
        }

        if (phoneErrors != null) {
            final String titlePhone = resources.getString(R.string.att_user_phone);
            for (final String phoneError : phoneErrors) {
                Toast.makeText(context, titlePhone + " " + phoneError, Toast.LENGTH_SHORT).show();
            }
        }

        // The user's country label is its own resource, distinct from the facility country label
        // above.
        if (countryErrors != null) {
            final String titleCountry = resources.getString(R.string.att_user_country);
            for (final String countryError : countryErrors) {
                Toast.makeText(context, titleCountry + " " + countryError, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
