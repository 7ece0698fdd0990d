package com.solrotra.sdk.oversea.na.framework.common;

/**
 * Asset and preference names, and values shared between modules.
 */
public class SDKConstants {

    /** Assets file with the game's settings (java.util.Properties). */
    public static final String CONFIG_FILE_NAME = "rastar_na_config.ini";
    /** Assets file with the init data used when the server and the cache both fail. */
    public static final String DATA_DEFAULT_FILE_NAME = "rastar_na_default_init_data.json";
    /** Assets file with the JSON array of role levels that are reported as events. */
    public static final String REPORT_LEVEL_CONFIG = "rastar_na_report_level.json";
    /** Preference key: true until the first install has been handled. */
    public static final String FIRST_INSTALL = "first_install";

    /** The encoded user info of the last account response. */
    public static String USER_INFO = "";
    /** The email bound before a change of the bound email. */
    public static String OLD_BIND_EMAIL = "";
}
