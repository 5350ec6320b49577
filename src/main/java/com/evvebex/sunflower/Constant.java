/*
 * Shared compile-time values for the app: string keys, yes/no flags in int and string form,
 * network timeouts, server address prefixes with pages built on them, and on-device cache folders.
 * Each value is a static final constant, so any class in the app can read it without creating an
 * instance. The server links are all built from the release prefix, and the cache folders are
 * built from the application id.
 */
package com.evvebex.sunflower;

public class Constant {

    public static final boolean DEVELOP_MODEL = false;


    /**
     * user node
     */
    public static final String USER_INFO = "user_info";
    public static final String USER_ID = "user_id";

    /**
     * oper type
     */
    public static final String OPERA_TYPE = "opera_type";
    public static final String OPERA_TYPE_ADD = "opera_type_add";
    public static final String OPERA_TYPE_EDIT = "opera_type_edit";
    public static final int REQUEST_ONE_KEY = 1;
    public static final String REQUEST_TYPE = "request_type";

    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String ITEM_MAC_ADDRESS = "item_mac_address";
    public static final String ITEM = "item";
    public static final String SP_ID = "sp_id";

    public static final String NAME = "name";
    public static final String START = "start";
    public static final String WEEK_DAY = "week_day";

    public static final int TIMEBUKETNUM = 16;
    public static final int TIMEBUKETCONTROLNUM = 10;

    public static final Boolean IS_UPDATE_LOG = true;

    // preference hold variety key
    public enum KEYS {
        KEY_IS_OLD_VERSION,
    }

    public static final int AVATAR_WIDTH = 200;
    public static final int AVATAR_HEIGHT = 200;
    public static final String AVATAR_NAME = "voto_sunflower_personal_avatar.jpg";

    /**
     * The int pair 1/0 has a matching string pair "1"/"0" below, so the same yes/no choice can be
     * stored either as a number or as text.
     */
    public static final int YES_INT = 1;
    public static final int NO_INT = 0;
    public static final String YES = "1";
    public static final String NO  = "0";

    /**
     * 30 * 1000 = 30000 milliseconds, which is 30 seconds for connecting and also for each read or
     * write.
     */
    public static final int CONNECT_TIMEOUT_MILLIS = 30 * 1000;
    public static final int RW_TIMEOUT_MILLIS = 30 * 1000;

    public static final String TIME_ZONE = "T00:00:00Z";//时区设置，本地化需要

    /**
     * 存放图片的路径
    */
    @Deprecated
    public static final String AVATAR_TEMP_PATH = "/data/data/" + BuildConfig.APPLICATION_ID + "/" + "/avatar";


    public static final String ONEKEY_SUPERVISION = "onekey_supervision";

    public static final String E_ID = "eid";

    public static final String OPERATION = "operation";
    public static final String SUPERVISION = "supervision";

    public static final int EMOJI_SIZE = 50;        //模板图片大小

    public static final String SPLIT_SYMBOL = "/";//分隔符

    /**
     * 反档标志
     */
    public static final String KICKOUT_CODE = "2";

    public static final String WATCH_VERSION_W1A = "W1A";
    public static final String WATCH_VERSION_W1B = "W1B";

    /**
     * PRODUCT 环境地址
     */
    public static final String PREFIX_RELEASE = "http://a.api.kidwatch.example/v2/index.php/";

    /**
     * BETA 环境地址
     */
    public static final String PREFIX_BETA = "http://beta.api.kidwatch.example/v2/index.php/";

    /**
     * ALPHA 环境地址
     */
    public static final String PREFIX_ALPHA = "http://a.d.api.kidwatch.example:9080/v2/index.php/";


    /**
     * PREFIX is the prefix in effect and points at the release address. WLAN_WEB_SITE, ICON_SITE
     * and the agreement and customer-service pages concatenate PREFIX_RELEASE directly, so
     * pointing PREFIX at beta or alpha would not move them.
     */
    public static final String PREFIX = PREFIX_RELEASE;

    /**
     * hc 监控的webserver host
     */
    public static final String WLAN_WEB_SITE = PREFIX_RELEASE;

    public static final String ICON_SITE = PREFIX_RELEASE + "/v1/upload/icon";


    /**
     * App 存放app 数据的key
     */
    public static final String APPITEMS = "appItems";


    public static final String USER_AGREEMENT_SITE = PREFIX_RELEASE + "Agreement.html";                  // 用到协议的地方如注册
    public static final String CONTACT_CUSTOM_SERVICE_SITE = PREFIX_RELEASE + "customer.html";              // 智能客服

    /**
     * 前拓展存放图片的路径
     */
    public final static String SUNFLOWER_PIC_CACHE_PATH = "/data/data/" + BuildConfig.APPLICATION_ID + "/";

    /**
     * Each cache kind carries its folder, fixed when the enum constant is created, and getPath
     * returns it unchanged. For example, AVATAR resolves to
     * "/data/data/com.evvebex.sunflower/avatar".
     */
    public enum CacheType {
        AVATAR(Constant.SUNFLOWER_PIC_CACHE_PATH + "avatar"),
        PIC(Constant.SUNFLOWER_PIC_CACHE_PATH + "pics");
        private final String path;
        CacheType(final String path) {
            this.path = path;
        }

        public String getPath () {
            return path;
        }
    }
}
