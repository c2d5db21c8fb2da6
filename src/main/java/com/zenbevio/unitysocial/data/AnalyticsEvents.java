/*
 * Holds the analytics event names as public static string fields, grouped loosely by feature, and
 * each value is its field name in lower case. The strings suit the eventName parameter of
 * AnalyticsManager.trackEvent. That method sends the value verbatim as event_name and also uses it
 * as the key of the event's persisted counter, so the exact text of each value matters beyond
 * display.
 */
package com.zenbevio.unitysocial.data;

/**
 * Only static fields and no methods. None of the fields is final, so an assignment anywhere in the
 * process changes the name that every later reader of that field gets.
 */
public class AnalyticsEvents {
    /**
     * SDK lifecycle names. If any value in this class is edited, a counter stored under the old
     * string stops advancing and the new string counts again from 1, because incrementEventCount
     * keys its counts by the exact event name.
     */
    public static String SDK_INIT = "sdk_init";
    public static String SDK_DEINIT = "sdk_deinit";
    public static String SHOW_ON_VIEW = "show_on_view";

    /**
     * Click, show and hide are three separate names rather than one name with a state property, so
     * each gets its own event_count sequence.
     */
    public static String IN_GAME_ENTRY_POINT_CLICKED = "in_game_entry_point_clicked";
    public static String IN_GAME_ENTRY_POINT_SHOWN = "in_game_entry_point_shown";
    public static String IN_GAME_ENTRY_POINT_HIDDEN = "in_game_entry_point_hidden";
    public static String MEMORY_WARNING = "memory_warning";
    public static String APP_STATE_CHANGE = "app_state_change";
    /**
     * Prefetch names come in start, done and failed forms for both the manifest and single assets,
     * so a start can be paired with whichever outcome follows it.
     */
    public static String PREFETCH_MANIFEST_START = "prefetch_manifest_start";
    public static String PREFETCH_MANIFEST_DONE = "prefetch_manifest_done";
    public static String PREFETCH_ASSET_FAILED = "prefetch_asset_failed";
    public static String PREFETCH_ASSET_START = "prefetch_asset_start";
    public static String PREFETCH_ASSET_DONE = "prefetch_asset_done";
    public static String PREFETCH_MANIFEST_FAILED = "prefetch_manifest_failed";
    public static String SDK_ENABLED = "sdk_enabled";
    public static String SDK_DISABLED = "sdk_disabled";
    public static String BUNDLE_REFRESHED = "bundle_refreshed";
    public static String JS_PARSED = "js_parsed";
    public static String JS_INITIALIZED = "js_initialized";
    /**
     * Selection and conversion are distinct names, so their counters advance independently of each
     * other.
     */
    public static String ABTESTS_TEST_CONVERSION = "abtests_test_conversion";
    public static String ABTESTS_TEST_SELECTION = "abtests_test_selection";
    public static String ACCEPT_FRIEND_REQUEST = "accept_friend_request";
    /**
     * Age-gate names cover showing, dismissing, confirming underage and pressing sign-in as
     * separate events.
     */
    public static String AGE_GATE_CONFIRM_UNDERAGE = "age_gate_confirm_underage";
    public static String AGE_GATE_DISMISSED = "age_gate_dismissed";
    public static String AGE_GATE_SHOWN = "age_gate_shown";
    public static String AGE_GATE_SIGN_IN_PRESSED = "age_gate_sign_in_pressed";
    /**
     * APP_ACTIVE and APP_INACTIVE are separate names from APP_STATE_CHANGE above, each with its
     * own string and counter.
     */
    public static String APP_ACTIVE = "app_active";
    public static String APP_INACTIVE = "app_inactive";
    public static String BLOCK_UNDERAGE = "block_underage";
    public static String BLOCK_USER = "block_user";
    /**
     * Challenge names form the largest group, one name for each step of a challenge or action on
     * one of its modals.
     */
    public static String CHALLENGE_ACCEPT = "challenge_accept";
    public static String CHALLENGE_COMPLETED = "challenge_completed";
    public static String CHALLENGE_CONTINUED = "challenge_continued";
    public static String CHALLENGE_CREATE = "challenge_create";
    public static String CHALLENGE_CROSS_GAME_MODAL_GAME_OPENED = "challenge_cross_game_modal_game_opened";
    public static String CHALLENGE_CROSS_GAME_MODAL_PRESSED = "challenge_cross_game_modal_pressed";
    public static String CHALLENGE_CROSS_GAME_MODAL_SEEN = "challenge_cross_game_modal_seen";
    public static String CHALLENGE_CROSS_GAME_MODAL_STORE_OPENED = "challenge_cross_game_modal_store_opened";
    public static String CHALLENGE_DESCRIPTION_MODAL_OPENED = "challenge_description_modal_opened";
    public static String CHALLENGE_START_MODAL_OPENED = "challenge_start_modal_opened";
    public static String CHALLENGE_CONTINUE_MODAL_OPENED = "challenge_continue_modal_opened";
    public static String CHALLENGE_RESULT_MODAL_SHOWN = "challenge_result_modal_shown";
    public static String CHALLENGE_CONTINUE_MODAL_SHOWN = "challenge_continue_modal_shown";
    public static String CHALLENGE_DONE_MODAL_CLICKED = "challenge_done_modal_clicked";
    public static String CHALLENGE_DONE_MODAL_SHOWN = "challenge_done_modal_shown";
    public static String CHALLENGE_END = "challenge_end";
    public static String CHALLENGE_KEYBOARD_PRESSED = "challenge_keyboard_pressed";
    public static String CHALLENGE_REJECT = "challenge_reject";
    public static String CHALLENGE_TRY = "challenge_try";
    /**
     * Chatbot names mix the shown and clicked entry message with one name for each button pressed.
     */
    public static String CHATBOT_ENTRY_MESSAGE_CLICKED = "chatbot_entry_message_clicked";
    public static String CHATBOT_ENTRY_MESSAGE_SHOWN = "chatbot_entry_message_shown";
    public static String CHATBOT_MAYBE_LATER_PRESSED = "chatbot_maybe_later_pressed";
    public static String CHATBOT_PRESSED_FIND_SOMEONE = "chatbot_pressed_find_someone";
    public static String CHATBOT_PRESSED_INVITE_FRIENDS = "chatbot_pressed_invite_friends";
    public static String CHATBOT_PRESSED_SYNC_CONTACTS = "chatbot_pressed_sync_contacts";
    public static String CHAT_STARTED = "chat_started";
    public static String CLOSE_OVERLAY = "close_overlay";
    public static String DECLINE_FRIEND_REQUEST = "decline_friend_request";
    public static String GAME_SESSION_STARTED = "game_session_started";
    public static String GET_STARTED_CLICKED = "get_started_clicked";
    public static String GET_STARTED_NOTIFICATION_SHOWN = "get_started_notification_shown";
    public static String GIFT_OPENED = "gift_opened";
    public static String GIFT_USED = "gift_used";
    public static String INVITE_LINK_FOLLOWED = "invite_link_followed";
    public static String INVITE_NOTIFICATION_CLICKED = "invite_notification_clicked";
    public static String INVITE_NOTIFICATION_SHOWN = "invite_notification_shown";
    public static String INVITED_FRIEND = "invited_friend";
    /**
     * LOGGED_IN and LOGOUT use different word forms, and both strings keep those forms.
     */
    public static String LOGGED_IN = "logged_in";
    public static String LOGOUT = "logout";
    public static String MAIN_NAVIGATION_CLICK = "main_navigation_click";
    public static String NAME_FORM_SHOWN = "name_form_shown";
    public static String NAVIGATE = "navigate";
    public static String PHONE_NUMBER_INPUT = "phone_number_input";
    public static String PIN_NUMBER_INPUT = "pin_number_input";
    /**
     * Play-now names: one for opening and one for each button pressed.
     */
    public static String PLAYNOW_OPENED = "playnow_opened";
    public static String PLAYNOW_PRESSED_FRIENDS = "playnow_pressed_friends";
    public static String PLAYNOW_PRESSED_PLAY = "playnow_pressed_play";
    public static String PLAYNOW_PRESSED_SEE_MORE = "playnow_pressed_see_more";
    /**
     * Profile verification is split into the start, the PIN step and dismissal.
     */
    public static String PROFILE_VERIFY = "profile_verify";
    public static String PROFILE_VERIFY_DISMISSED = "profile_verify_dismissed";
    public static String PROFILE_VERIFY_PIN = "profile_verify_pin";
    public static String PUSH_NOTIFICATION_PERMISSIONS_ASKED = "push_notification_permissions_asked";
    public static String PUSH_NOTIFICATION_PRESSED_GAME_OPEN = "push_notification_pressed_game_open";
    public static String REQUEST_LIST_OPENED = "request_list_opened";
    public static String REQUEST_OPENED = "request_opened";
    public static String SEND_FRIEND_REQUEST = "send_friend_request";
    public static String SEND_GIFT = "send_gift";
    public static String SEND_MESSAGE = "send_message";
    /**
     * SIGN_UP_MODAL_CLICK and the SIGNUP_MODAL_ names spell sign-up differently, and so do their
     * strings ("sign_up" against "signup"), so a text search for one spelling misses the other.
     */
    public static String SHOW_SIGN_OUT_MODAL_DIFFERENT_ACCOUNT = "show_sign_out_modal_different_account";
    public static String SHOW_SIGNUP_MODAL = "show_signup_modal";
    public static String SIGN_OUT_MODAL_DIFFERENT_ACCOUNT_CLICK = "sign_out_modal_different_account_click";
    public static String SIGN_UP_MODAL_CLICK = "sign_up_modal_click";
    public static String SIGNUP_MODAL_CREATE_CLICK = "signup_modal_create_click";
    public static String SIGNUP_MODAL_SIGNIN_CLICK = "signup_modal_signin_click";
    public static String SOCIAL_SESSION_ENDED = "social_session_ended";
    public static String SOCIAL_SESSION_STARTED = "social_session_started";
    public static String UI_OPENED = "ui_opened";
    /**
     * Profile update names; UPDATE_DATE_OF_BIRTH and UPDATE_DATE_OF_BIRTH_AGE are distinct
     * strings, so they are counted separately.
     */
    public static String UPDATE_AVATAR = "update_avatar";
    public static String UPDATE_DATE_OF_BIRTH = "update_date_of_birth";
    public static String UPDATE_DATE_OF_BIRTH_AGE = "update_date_of_birth_age";
    public static String UPDATE_FULL_NAME = "update_full_name";
    public static String UPDATE_REGION = "update_region";
    public static String VIDEO_ATTACHMENT_WATCHED = "video_attachment_watched";
    public static String YOUR_TURN_LIST_OPENED = "your_turn_list_opened";
    /**
     * Quickmatch names for finding a match, queueing and opening the start modal.
     */
    public static String FIND_QUICKMATCH = "find_quickmatch";
    public static String ADD_QUICKMATCH_TO_QUEUE = "add_quickmatch_to_queue";
    public static String QUICKMATCH_START_MODAL_OPENED = "quickmatch_start_modal_opened";
    public static String ERROR_PAGE_OPENED = "error_page_opened";
}
