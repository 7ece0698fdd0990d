/*
 * Holds every server and web address as a public static String, which apply rewrites in place
 * through reflection. Each call parses DEFAULT_INIT_URL for its scheme and authority and walks all
 * public fields. For each field it asks the init data for a value under the lower-cased field
 * name, falls back to the current value, and prefixes the origin to anything that starts with a
 * slash. Because the fields themselves are written, every reader sees the new addresses from its
 * next access on.
 */
package com.solrotra.sdk.oversea.na.framework.model.http;

import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.module.init.entity.InitData;

import java.lang.reflect.Field;

/**
 * The server's addresses. The init URL comes from the setting {@code rastar.init.url} (a system
 * property); every other address is relative to the init server until the init data names its own,
 * and {@link #apply(InitData)} replaces each one whose lower-case name the api or web part carries.
 */
public class ApiUrls {

    /**
     * Read once when the class loads, so setting the property later has no effect; apply uses
     * whatever this field holds at the time of the call.
     */
    public static String DEFAULT_INIT_URL = System.getProperty("rastar.init.url", "http://127.0.0.1:8686/sdk/init");

    // server api
    public static String FETCH_INFO_URL = "/sdk/fetch_info";
    public static String CREATE_ORDER_URL = "/sdk/create_order";
    public static String ORDER_INFO = "/sdk/order_info";
    public static String RUN_LOG_URL = "/sdk/run_log";
    public static String DEVICE_URL = "/sdk/device";
    public static String ROLE_INFO_URL = "/sdk/role_info";
    public static String ERROR_MSG_URL = "/sdk/error_msg";
    public static String ENTER_GAME_URL = "/sdk/enter_game";
    public static String ENTER_GAME_TWO_DAYS_URL = "/sdk/enter_game_two_days";
    public static String GUEST_LOGIN = "/sdk/guest_login";
    public static String SILENT_LOGIN = "/sdk/silent_login";
    public static String BIND_ACCOUNT = "/sdk/bind_account";
    public static String BIND_ACCOUNT_URL = "/sdk/bind_account";
    public static String CHANGE_BIND_EMAIL_URL = "/sdk/change_bind_email";
    public static String CHANGE_PASSWORD = "/sdk/change_password";
    public static String CHECK_EMAIL_BOUND = "/sdk/check_email";
    public static String VERIFY_BIND_EMAIL_URL = "/sdk/check_email";
    public static String SEND_EMAIL_CODE = "/sdk/send_email_code";
    public static String SEND_EMAIL_URL = "/sdk/send_email_code";
    public static String UNBIND_SEND_CODE = "/sdk/send_email_code";
    public static String VERIFY_EMAIL_CODE = "/sdk/verify_email_code";
    public static String UNBIND_VERIFY_EMAIL = "/sdk/verify_email_code";
    public static String SWITCH_ACCOUNT_EMAIL = "/sdk/switch_email";
    public static String SWITCH_ACCOUNT_GUEST = "/sdk/switch_guest";
    public static String SWITCH_ACCOUNT_THIRD_PARTY = "/sdk/switch_third_party";
    public static String TRANSLATE = "/translate/v2";
    public static String DETECT_LANGUAGE = "/translate/v2/detect";
    public static String SUPPORTED_LANGUAGES = "/translate/v2/languages";

    // web pages
    public static String SERVICE_CENTER_URL = "";
    public static String USER_AGREEMENT_URL = "/web/agreement.html";
    public static String CUSTOMER_SERVICE = "/web/customer_service.html";
    public static String GIFT = "/web/gift.html";
    public static String OFFICIAL_URL = "/web/official.html";
    public static String OFFICIAL_BACKUP_URL = "/web/official_backup.html";

    static {
        // Static initialization follows textual order, so this runs after the field initializers
        // above and every relative default is already absolute before first use.
        apply(null);
    }

    /**
     * Takes every address the init data carries; a missing part or an empty value keeps the one in
     * use. Relative addresses are completed with the init server's origin.
     */
    public static synchronized void apply(InitData initData) {
        Uri init = Uri.parse(DEFAULT_INIT_URL);
        String origin = init.getScheme() + "://" + init.getEncodedAuthority();
        for (Field field : ApiUrls.class.getFields()) {
            // Skipped so that the source of the origin is never rewritten.
            if (field.getName().equals("DEFAULT_INIT_URL")) {
                continue;
            }
            try {
                // For example, the field FETCH_INFO_URL is looked up as fetch_info_url.
                String value = initData == null ? null : initData.getUrl(field.getName().toLowerCase());
                if (TextUtils.isEmpty(value)) {
                    value = (String) field.get(null);
                }
                // An address already made absolute does not start with a slash, so repeated calls
                // never prefix it twice; an empty value such as SERVICE_CENTER_URL stays empty.
                if (value != null && value.startsWith("/")) {
                    value = origin + value;
                }
                field.set(null, value);
            } catch (IllegalAccessException ignored) {
            }
        }
    }
}
