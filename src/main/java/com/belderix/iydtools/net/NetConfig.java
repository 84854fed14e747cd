package com.belderix.iydtools.net;

/**
 * The app's server URLs. The host is a setting: the system property iyd.server (e.g.
 * http://127.0.0.1:8765), else the app's own host.
 */
public class NetConfig {

    /**
     * Read once when the class loads; setting the property later changes none of these URLs.
     */
    public static final String HOST = System.getProperty("iyd.server", "https://app.reader-one.example");

    /**
     * Every URL below is built from HOST, so all of them move with it.
     */
    public static final String URL = HOST + "/api";
    public static final String DEVICE_INFO_URL = HOST + "/device/info";
    public static final String NOTICE_URL = HOST + "/notice";
    public static final String UPDATE_APP_URL = HOST + "/app/update";
    public static final String APP_VERSION_CHECK_URL = HOST + "/app/versionCheck";
    public static final String READ_TIME_URL = HOST + "/read/time";
    public static final String READ_CHAPTER_URL = HOST + "/read/chapter";
    public static final String catalogUrl = HOST + "/book/catalog";
    public static final String CHAPTER_URL = HOST + "/book/chapter";
    public static final String USER_REGISTER_URL = HOST + "/user/register";
    public static final String USER_INFO_URL = HOST + "/user/info";
    public static final String USER_LOGIN_URL = HOST + "/user/login";
    public static final String USER_MEMBER_URL = HOST + "/user/member";
    public static final String USER_APP_URL = HOST + "/user/apps";
    /** A book's detail page, followed by the book's id: the page BookInfoUrlHandler knows. */
    public static final String BOOK_DETAIL_URL = HOST + "/mobile/reader/bs/book/bookInfo?book_id=";
    public static final String FRIENDS_URL = HOST + "/friends";
    public static final String GOOGLE_PAY_VERIFY_URL = HOST + "/pay/google/verify";
    public static final String INMOBI_AD_URL = HOST + "/ad/inmobi";
    public static final String MARKET_SCORE_URL = HOST + "/market/score";
    public static final String SHARE_STATISTIC_URL = HOST + "/share/statistics";
    /**
     * Same value as HOST.
     */
    public static final String serverHost = HOST;
    public static final String bookCityUrl = HOST + "/bookcity";
    public static final String maleBookCityUrl = HOST + "/bookcity/male";
    public static final String femaleBookCityUrl = HOST + "/bookcity/female";
    public static final String bookstoreHeaderUrl = HOST + "/bookcity/header";
    public static final String categoryUrl = HOST + "/category";
    public static final String MINE_CONFIG_URL = HOST + "/mine/config";
    public static final String COMMENT_URL = HOST + "/comment";
    public static final String RECOMMEND_BOOK_URL = HOST + "/recommend/books";
    public static final String KNOWLEDGE_LIST_URL = HOST + "/knowledge/list";

    /** The app's merchant id at the billing server. */
    public static String getMerchantId() {
        return "YOUR_MERCHANT_ID";
    }

    /** Whether url is one of the app's own pages. */
    public static boolean isInternalUrl(String url) {
        // HOST must be followed by nothing, /, ? or #. HOST + "/book" and HOST + "?q=1" match, but
        // HOST + "x.org" does not, and neither does a null url. The test is case-sensitive, and
        // the scheme must match exactly.
        return url != null && url.startsWith(HOST)
                && (url.length() == HOST.length() || "/?#".indexOf(url.charAt(HOST.length())) >= 0);
    }
}
