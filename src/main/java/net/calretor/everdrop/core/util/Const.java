/*
 * Holds app-wide constants: intent action and extra keys, browser menu ids, request targets,
 * download retry limits, download status codes, and integer sort modes for note lists and result
 * lists. Callers compare these by value, so each number and string must stay as declared.
 */
package net.calretor.everdrop.core.util;

public class Const {
    public static final String TYPE_TAG = "tag";
    /**
     * Action strings for auth, send and download outcomes carried in Intents; sender and receiver
     * must use the same string.
     */
    public final static String INTENT_ACTION_AUTH_ERROR = "intent_action_send_auth_error";
    public final static String INTENT_ACTION_AUTH_COMPLETE = "intent_action_send_auth_complete";
    public final static String INTENT_ACTION_SEND_COMPLETE = "intent_action_send_result_complete";
    public final static String INTENT_ACTION_SEND_ERROR = "intent_action_send_result_error";
    public final static String INTENT_ACTION_DOWNLOAD_COMPLETE = "intent_action_send_download_complete";
    /**
     * Extra keys for Intent payloads; the literal string is what must match on both sides, and
     * several differ in case from their neighbours.
     */
    public final static String INTENT_KEY_SEND_REQUEST= "intent_key_send_request";
    public final static String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    public static final String INTENT_KEY_SEND_MSG = "intent_key_send_request_msg";
    public static final String INTENT_KEY_SEND_DATE = "intent_key_send_request_date";
    public static final String INTENT_KEY_URL = "intent_key_url";
    public static final String INTENT_KEY_SOURCE = "intent_key_source";
    public static final String INTENT_KEY_IMAGE = "intent_key_image";
    public static final String INTENT_KEY_NOTE_CNT = "intent_key_note_cnt";
    public static final String INTENT_TOTAL_CNT = "intent_total_cnt";

    public static final String INTENT_KEY_START_FRAGMENT = "intent_key_start_fragment";
    public static final String INTENT_KEY_ENTITY = "INTENT_KEY_ENTITY";
    public static final String INTENT_KEY_DOWNLOAD_CANCEL = "INTENT_KEY_DOWNLOAD_CANCEL";
    public static final String INTENT_KEY_DOWNLOAD_RETRY = "INTENT_KEY_DOWNLOAD_RETRY";


    public static final String HISTORY_ITEM_SPLITTER = ",";

    public static final String THUMBNAIL_FILE_NAME = "thumbnail.png";
    public static final int THUMBNAIL_SIZE = 120;

    // browser menu ids
    public static final int MENU_ID_DELETE = 1;
    /**
     * Menu ids run 1 to 10 with no gaps; a new item needs an unused number so menu clicks stay
     * unambiguous.
     */
    public static final int MENU_ID_SELECT_ALL = 2;
    public static final int MENU_ID_UNSELECT_ALL = 3;
    public static final int MENU_ID_SHARE = 4;
    public static final int MENU_ID_DOWNLOAD = 5;
    public static final int MENU_ID_INDEX = 6;
    public static final int MENU_ID_SOURCE = 7;
    public static final int MENU_ID_FONT_SIZE = 8;
    public static final int MENU_ID_FULL = 9;
    public static final int MENU_ID_ZOOM = 10;

    // browser preferences
    public static final int BROWSER_FONT_SIZE_DEFAULT = 20;

    // request target
    public static final int REQUEST_TARGET_LIST = 1;
    public static final int REQUEST_TARGET_BILLING = 3;
    public static final int REQUEST_TARGET_PAYMENT = 2;

    // download retry public attributes
    public static final int DOWNLOAD_RETRY_MAX_CNT = 2;
    public static final int DOWNLOAD_RETRY_MAX_WAIT_SEC = 5; // sec

    // purchase model
    static public final boolean USE_POINT_SYSTEM = false;

    // Download status Status
    public static int DOWNLOAD_STATUS_DEFAULT = 0;
    /**
     * Download status codes 0 to 4, each distinct, so a single int can hold any status.
     */
    public static int DOWNLOAD_STATUS_WAIT = 1;
    public static int DOWNLOAD_STATUS_DOWNLOADING = 2;
    public static int DOWNLOAD_STATUS_COMPLETE = 3;
    public static int DOWNLOAD_STATUS_ERR = 4;

    // sort order
    public static final int SORT_ORDER_NOTE_DEFAULT = -1;
    /**
     * Note-list sort modes use -1 as the default and 0 to 3, overlapping the result modes below,
     * so an int alone does not say which set it belongs to.
     */
    public static final int SORT_ORDER_NOTE_UPDATED_DESC = 0;
    public static final int SORT_ORDER_NOTE_UPDATED_ASC = 1;
    public static final int SORT_ORDER_NOTE_TITLE_DESC = 2;
    public static final int SORT_ORDER_NOTE_TITLE_ASC = 3;

    /**
     * Result sort modes 0 to 9 drive NotesEntityComparator and TagComparator. DESC comes first in
     * most pairs, but FILESIZE has ASC at 6 and DESC at 7, so direction cannot be read from
     * parity.
     */
    public static final int SORT_ORDER_RESULT_CREATED_DESC = 0;
    public static final int SORT_ORDER_RESULT_CREATED_ASC = 1;
    public static final int SORT_ORDER_RESULT_UPDATED_DESC = 2;
    public static final int SORT_ORDER_RESULT_UPDATED_ASC = 3;
    public static final int SORT_ORDER_RESULT_DOWNLOADED_DESC = 4;
    public static final int SORT_ORDER_RESULT_DOWNLOADED_ASC = 5;
    public static final int SORT_ORDER_RESULT_FILESIZE_ASC = 6;
    public static final int SORT_ORDER_RESULT_FILESIZE_DESC = 7;
    /**
     * NAME_ASC (8) is the default mode of both comparators.
     */
    public static final int SORT_ORDER_RESULT_NAME_ASC = 8;
    public static final int SORT_ORDER_RESULT_NAME_DESC = 9;

}
