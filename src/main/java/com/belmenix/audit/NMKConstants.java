/*
 * Shared compile-time constants: integer codes, ids and status and type strings, gathered in one
 * class. Because they are static final primitives and Strings, Java copies their values into each
 * class that uses them, so changing a value needs every user rebuilt. String constants should be
 * compared with equals, since values built at run time are not guaranteed to be the same objects.
 */
package com.belmenix.audit;

public class NMKConstants {
    /**
     * Together with TRIAL_ACCOUNT these codes cover 1 to 22 except 15, and they are not in numeric
     * order (18 comes before 16), so check the whole list before picking a new value.
     */
    public static final int CREATE_FACILITY_REQUEST_CODE = 1;
    public static final int EDIT_FACILITY_REQUEST_CODE = 2;
    public static final int EDIT_CHECKLIST_ITEM_GROUP_REQUEST_CODE = 3;
    public static final int EDIT_CHECKLIST_ITEM_STATUS_REQUEST_CODE = 4;
    public static final int EDIT_CHECKLIST_ITEM_STATUS_VALUE_REQUEST_CODE = 5;
    public static final int REPORT_SENT_REQUEST_CODE = 6;
    public static final int INVITE_USER_REQUEST_CODE = 7;
    public static final int DUPLICATE_ITEM_REQUEST_CODE = 8;
    public static final int UPDATE_AUDIT_REQUEST_CODE = 9;
    public static final int ADD_PHOTO_REQUEST_CODE = 10;
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 11;
    public static final int CHOOSE_IMAGE_FROM_LIBRARY_REQUEST_CODE = 12;
    public static final int ADD_NEED_PHOTO_REQUEST_CODE = 13;
    public static final int ADD_PHOTO_REQUEST_CODE_FOR_CORRECTIVE_ACTION = 18;
    public static final int COMPLETE_CORRECTIVE_ACTION_REQUEST_CODE = 16;
    public static final int REOPEN_CORRECTIVE_ACTION_REQUEST_CODE = 17;
    public static final int CONFIRM_SAVE_FOR_PHOTO_REQUEST_CODE = 19;
    public static final int CONFIRM_SAVE_FOR_AUDIO_REQUEST_CODE = 20;
    public static final int ADD_ITEM_REQUEST_CODE = 21;
    public static final int ADD_DRAWING_REQUEST_CODE = 22;
    public static final int TRIAL_ACCOUNT = 14;
    /**
     * Single-letter status codes compared as text; lower case or extra spaces will not match.
     */
    public static final String JUMP_GRAY_STATUS = "A";
    public static final String JUMP_RED_STATUS = "B";
    public static final String JUMP_GREEN_STATUS = "D";
    public static final String JUMP_YELLOW_STATUS = "E";
    public static final String JUMP_Z_STATUS = "Z";
    /**
     * Marker strings that stand out from the letter codes above, so code that checks them can tell
     * them apart.
     */
    public static final String FINISH_ALL_AUDIT_ITEM_JUMP_CDOE = "~END~";
    public static final String FINISH_ALL_AUDIT_ITEM_NAE = "N/A";

    /**
     * Small ids; each must differ from any other id used in the same place.
     */
    public static final int SYNC_TRIGGER_JOB_ID = 0x01;
    public static final int UPLOAD_QUEUE_JOB_ID = 0x02;

    /**
     * Small ids are written in hex: 0x0A is 10, 0xC is 12, 0x63 below is 99. The large ones mix
     * decimal and hex, for example 0x6B49D200 is 1800000000 and 0x59682F00 is 1500000000.
     */
    public static final int FACILITIES_LOADER_ID = 0x4;
    public static final int FACILITY_LOADER_ID = 0x3;
    public static final int AUDITS_LOADER_ID = 0x06;
    public static final int AUDIT_LOADER_ID = 0x05;
    public static final int AUDIT_ITEMS_LOADER_ID = 0x08;
    public static final int FACILITY_AUDITS_LOADER_ID = 0x07;
    public static final int FACILITY_AUDIT_ITEMS_LOADER_ID = 0x0A;
    public static final int TEMPLATES_LOADER_ID = 0x00;
    public static final int FACILITY_AUDIT_USER_LOADER_ID = 0xC;
    public static final int GROUPS_LOADER_ID = 1700000000;
    public static final int USERS_LOADER_ID = 0x6B49D200;
    public static final int USERS_LOADER_ID_Next = 0x63;
    public static final int MEDIA_LOADER_ID = 1300000000;
    public static final int TASK_LOADER_ID = 0x5F5E1000;
    public static final int AUDIT_ITEM_CORRECTIVEACTION_ID = 1400000000;
    public static final int ASSET_LOADER_ID = 1400000000;
    public static final int AUDIT_ITEM_CORRECTIVEACTION_MEDIA_ID = 0x59682F00;
    public static final int ASSET_MEDIA_LOADER_ID = 0x59682F00;
    public static final int AUDIT_ITEM_LOADER_ID = 900000000;
    /**
     * Year-month-day strings; in this form text order matches date order, and FROM_TASK sorts
     * before TO_TASK.
     */
    public static final String FROM_TASK = "2001-01-01";
    public static final String TO_TASK = "2101-01-01";

    /**
     * Three ints, 0 to 2, naming kinds of media.
     */
    public static final int ASSETS_MEDIA = 1;
    public static final int TEMPALTE_MEDIA = 0;
    public static final int CA_MEDIA = 2;

    /**
     * The names give seconds, so the socket wait of 120 is twelve times the connect wait of 10.
     */
    public static final int TIMOUT_SOCKET_SECONDE =  120;
    public static final int TIMOUT_CONNECT_SECONDE =  10;

    public static final String AUDIO_TYPE = "audio";

    /**
     * Color names are lowercase English words, so incoming values need the same case to match.
     */
    public static final String RED_COLOR = "red";
    public static final String YELLOW_COLOR = "yellow";
    public static final String GREEN_COLOR = "green";
    public static final String BLEU_COLOR = "blue";
    public static final String PINK_COLOR = "pink";
    public static final String GREY_COLOR = "grey";

    public static final String CORRECTIVE_ACTION = "corrective_action";
    public static final String RECURING_AUDIT = "recurring_audit";
    /**
     * Extensions are lowercase with no leading dot, so a file name must be lowercased and split at
     * its last dot before comparing.
     */
    public static final String DOC_TYPE = "doc";
    public static final String DOCX_TYPE = "docx";
    public static final String PDF_TYPE = "pdf";
    public static final String XLS_TYPE = "xls";
    public static final String XLSX_TYPE = "xlsx";
    public static final String NEW_LOGIN_REQUEST = "1";
    public static final String ORDER_TASK = "date";
    public static final int MAXIMUM_NUMBER_OF_CORRECTIVEACTION = 4;
    public static final String EVENT_SYNC_ALL_START = "sync_all_start";
    public static final String EVENT_SYNC_ALL_END = "sync_all_end";
    public static final String INCIDENT_CORRECTIVE_ACTION = "incident_corrective_action";
    /**
     * A separate compile-time constant, not read from BuildConfig.PRODUCTION_MODE, so changing one
     * leaves the other as it is.
     */
    public static final boolean PRODUCTION_MODE = true;

}
