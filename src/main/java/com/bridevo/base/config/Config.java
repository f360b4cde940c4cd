/*
 * Holds the app's shared static state and constants: intent and preference keys, request codes,
 * task ids and limits, plus lazily cached session values such as user id, token, login id, user,
 * dict and user power. Most getters call v.a with sContext and keep the result in a static field
 * until it is empty, and the matching setters update both the stored value and the field, so
 * setContext must run before almost anything else. User and Dict are also handed to u_2.a with a
 * path in the cache directory, and getDict falls back to the global_dict.json asset. exitToLogin
 * resets the session pieces in one place; the rest formats profile text, JSON bodies and age
 * ranges and builds image loader options once per kind.
 */
package com.bridevo.base.config;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.c.a.a.c.a.a_2;
import com.f.a.b.a.d;
import com.f.a.b.c_2;
import com.jayfeng.lesscode.core.h;
import com.jayfeng.lesscode.core.i;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.m;
import com.jayfeng.lesscode.core.u_2;
import com.jayfeng.lesscode.core.v;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.Nickname;
import com.bridevo.base.model.RandomQa;
import com.bridevo.base.model.User;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.webservices.json.DictJson;
import com.bridevo.base.webservices.json.NicknameJson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * Every member is static, so all callers share one set of cached values and there is no instance
 * state.
 */
public class Config {

    public static final int INTENT_REQUEST_CODE_AVATARCLIP = 7850;
    public static final int INTENT_REQUEST_CODE_IMAGE = 7856;
    public static final int INTENT_REQUEST_CODE_ALBUM = 8333;
    public static final int INTENT_REQUEST_CODE_VIDEO = 8334;
    /**
     * Some extra keys reuse preference key strings: INTENT_KEY_USER_ID and PREFERENCE_KEY_USER_ID
     * are both "user_id", and INTENT_KEY_USER_GUIDE and PREFERENCE_KEY_USER_GUIDE are both
     * "user_guide".
     */
    public static final String INTENT_KEY_USER = "user";
    public static final String INTENT_KEY_USER_ID = "user_id";
    public static final String INTENT_KEY_USER_NAME = "user_name";
    public static final String INTENT_KEY_USER_IMG = "user_img";
    public static final String INTENT_KEY_USER_WECHAT = "user_wechat";
    public static final String INTENT_KEY_USER_IMG_WIDTH = "user_img_width";
    public static final String INTENT_KEY_USER_AGE = "user_age";
    public static final String INTENT_KEY_USER_ADDR = "user_addr";
    public static final String INTENT_KEY_HEADER_TITLE = "header_title";
    public static final String INTENT_KEY_PAGE_TITLE = "page_title";
    public static final String INTENT_KEY_COMMONUSER = "commmon_user";
    public static final String INTENT_KEY_RECOMMEND_USER = "recomend_user";
    public static final String INTENT_KEY_ADVENTURE = "adventure";
    public static final String INTENT_KEY_USER_HEIGHT = "user_height";
    public static final String INTENT_KEY_USER_INCOME = "user_income";
    public static final String INTENT_KEY_USER_HOUSE = "user_house";
    public static final String INTENT_KEY_USER_LOCATION = "user_location";
    public static final String INTENT_KEY_USER_EDU = "user_edu";
    public static final String INTENT_KEY_USER_CAR = "user_car";
    public static final String INTENT_KEY_USER_SIGN = "user_sign";
    public static final String INTENT_KEY_ALBUM_LIST = "album_list";
    public static final String INTENT_KEY_ALBUM_LIST_POS = "album_list_pos";
    public static final String INTENT_KEY_ALBUM_LIST_IDS = "album_list_ids";
    public static final String INTENT_KEY_USER_FAVORITE = "user_favorite";
    public static final String INTENT_KEY_USER_HOT = "user_hot";
    public static final String INTENT_KEY_USER_VIP = "user_vip";
    public static final String INTENT_KEY_FULLSCREEN_IMAGE = "image";
    public static final String INTENT_KEY_TO_CONVERSATION = "to_conversation";
    public static final String INTENT_KEY_TO_MAIN = "main";
    public static final String INTENT_KEY_USER_GUIDE = "user_guide";
    public static final String INTENT_KEY_REGIST_TO_LOGIN = "login";
    public static final String INTENT_KEY_AUDIO = "audio";
    public static final String INTENT_KEY_WEBVIEW_URL = "url";
    public static final String INTENT_KEY_ALBUM_FROM = "album_from";
    public static final String INTENT_KEY_BURN_IMAGE = "burn_image";
    public static final String INTENT_KEY_BURN_MESSAGE = "burn_message";
    public static final String INTENT_KEY_RANK_TYPE = "rank_type";
    public static final String INTENT_KEY_RANK_SEX = "rank_sex";
    public static final String INTENT_KEY_FAVORITE_TYPE = "favorite_type";
    public static final String INTENT_KEY_HORN_CARD_ITEM = "horn_card_item";

    /**
     * File names inside the cache directory: setUser and getUser(boolean) use serialize_user,
     * while setDict and getDict use serialize_dict.
     */
    public static final String SERIALIZE_KEY_USER = "serialize_user";
    public static final String SERIALIZE_KEY_DICT = "serialize_dict";

    /**
     * Both flags are the String "1", so comparisons against them must use equals rather than ==.
     */
    public static final String USER_IS_VIP = "1";
    public static final String USER_IS_HOT = "1";

    /**
     * Relative directory names, left non-final so they can be reassigned; the three subfolders all
     * sit under SDCARD_DIR.
     */
    public static String SDCARD_DIR_AUDIO = "com.marriage/audio";
    public static String SDCARD_DIR_RECORD = "com.marriage/record";
    public static String SDCARD_DIR_DOWNLOAD = "com.marriage/download";
    public static String SDCARD_DIR = "com.marriage";

    /**
     * Shared by getNickname and getDict to parse the JSON text read from assets.
     */
    private static a_2 jacksonFactory = new a_2();

    /**
     * Only getUser(boolean) fills this from the serialize_user file; getUser() returns it as is,
     * so it stays null until setUser or getUser(boolean) has run.
     */
    private static User sUser = null;

    /**
     * Stays 0 until setScreenWidth runs; getScreenWidth substitutes a value for 0 or less.
     */
    private static int screenWidth;

    /**
     * Sex is the String "1" for a man and "0" for a woman. Other values, null included, take each
     * method's else branch: female options in getAvatarImageOptions, but the male default avatar
     * in getCacheUserHeader.
     */
    public static final String SEX_MAN = "1";
    public static final String SEX_WOMAN = "0";

    /**
     * Paging starts at page 1, with 18 items per page.
     */
    public static final int PAGE_START = 1;
    public static final int PAGE_LIMIT = 18;

    public static final int ALBUM_SELECT_MUNBER_MAX = 9;

    public static final String ALBUM_FROM_USER = "user";
    public static final String ALBUM_FROM_ME = "me";
    public static final String ALBUM_FROM_CHAT = "chat";

    public static final int FAVORITE_TYPE_FAVORITE = 0;
    public static final int FAVORITE_TYPE_VISIT = 1;
    public static final int FAVORITE_TYPE_FAVORITED = 2;

    public static final int RANK_LEVEL_TWO_THREE = 20;

    /**
     * USER_LIST_RANK_RICH and USER_LIST_RANK_BEAUTY reuse the values 1 and 2 from the list
     * constants above, so one int cannot tell a rank list from the recommend or nearby list.
     */
    public static final int USER_LIST_SEARCH = 0;
    public static final int USER_LIST_RECOMMEND = 1;
    public static final int USER_LIST_NEARBY = 2;
    public static final int USER_LIST_RANK_RICH = 1;
    public static final int USER_LIST_RANK_BEAUTY = 2;

    /**
     * Built on the first call to getGlobalDisplayImageOptions and reused after that.
     */
    private static c_2 GLOBAL_DISPLAY_IMAGE_OPTIONS = null;

    public static final int TO_MAN_TYPE_REGIST = 1;
    public static final int TO_MAN_TYPE_LOGIN = 2;

    /**
     * Task ids are the Strings "1" to "11", compared with equals.
     */
    public static final String TASK_ID_UPLOAD_HEAD = "1";
    public static final String TASK_ID_IMPROVE_INFORMATION = "2";
    public static final String TASK_ID_UPLOAD_PHOTO = "3";
    public static final String TASK_ID_WEIXIN = "4";
    public static final String TASK_ID_BIND_PHONE = "5";
    public static final String TASK_ID_UPLOAD_ID = "6";
    public static final String TASK_ID_UPLOAD_VEDIO = "7";
    public static final String TASK_ID_DAILY_LOGIN = "8";
    public static final String TASK_ID_GOUDA_OPPOSITE = "9";
    public static final String TASK_ID_CHAT_OPPOSITE = "10";
    public static final String TASK_ID_SEND_PRESENT = "11";

    /**
     * Milliseconds: 10 * 1000 = 10000, which is ten seconds.
     */
    public static final int MESSAGE_RECEIVE_TIMEOUT = 10 * 1000;

    /**
     * Recording lengths in milliseconds: at most 60000 (one minute) and at least 2000.
     */
    public static final int RECORD_TIME_MAX = 60 * 1000;
    public static final int RECORD_TIME_MIN = 2 * 1000;

    public static final int UPLOAD_IMAGE_ALBUM_MAX_HEIGHT = 600;
    public static final int UPLOAD_IMAGE_CHAT_MAX_HEIGHT = 600;

    public static final int MESSAGE_STATUS_WAITING = 0;
    public static final int MESSAGE_STATUS_SUCCESS = 1;
    public static final int MESSAGE_STATUS_ERROR = 2;

    /**
     * Lazy caches. Each getter refills its field only while TextUtils.isEmpty reports it null or
     * empty, so an empty lookup result is fetched again on every call.
     */
    private static String sMacAddress = null;
    private static String sIMEI = null;
    private static String sMAC = null;
    private static String sUserToken = null;
    private static String sUserId = null;
    private static String sFavoritedCount = null;
    private static String sLatestVisitUserId = null;

    private static String sAccount = null;
    private static String sUserLoginId = null;
    private static String sUserLoginPwd = null;

    /**
     * Set by setContext. Each preference, asset, cache-directory and telephony call in this class
     * dereferences it and throws NullPointerException while it is null.
     */
    private static Context sContext = null;

    private static Dict sDict = null;
    private static UserPower sUserPower = null;

    private static int sMsgNum = 10;

    public static int sRegistQANumber = 0;
    public static int sRegistQAIndex = 0;

    /**
     * Despite its name, returns the String array R.array.user_guide_list from the context's
     * resources; getContext must already be non-null.
     */
    public static String[] getUserGuideDrawable(){
        Resources res=getContext().getResources();
        String[] text=res.getStringArray(R.array.user_guide_list);
        return text;
    }

    public static boolean hasBindPhone = false;

    /**
     * Overwritten by each getRecommendPageStart call and not written by setRecommendPageStart.
     */
    public static int sRecommendPageStart = 1;

    /**
     * Computed once, at class load, by j.a(75.0F); getCacheUserHeader passes the width to
     * WebConfig.getSuitableImageUrlByWidth to choose the avatar URL.
     */
    public static int IMAGE_AVATAR_CHAT_WIDTH = j.a(75.0F);
    public static int IMAGE_AVATAR_CHAT_HEIGHT = j.a(75.0F);

    public static Context getContext() {
        return sContext;
    }

    public static a_2 getJacksonFactory() {
        return jacksonFactory;
    }

    /**
     * Must run before the other methods, which read sContext.
     */
    public static void setContext(Context context) {
        Config.sContext = context;
    }

    /**
     * Despite the name, first takes TelephonyManager.getDeviceId() and uses i.a() only when that
     * is null or empty; a non-empty result is cached.
     */
    public static String getMacAddress() {
        if (TextUtils.isEmpty(sMacAddress)) {
            TelephonyManager tm = (TelephonyManager) sContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sMacAddress = tm.getDeviceId();

            if (TextUtils.isEmpty(sMacAddress)) {
                sMacAddress = i.a();
            }
        }
        return sMacAddress;
    }

    /**
     * Has no fallback, so an empty device id is requested again on every call.
     */
    public static String getIMEI() {
        if (TextUtils.isEmpty(sIMEI)) {
            TelephonyManager tm = (TelephonyManager) sContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sIMEI = tm.getDeviceId();
        }
        return sIMEI;
    }

    /**
     * Uses i.a() alone, unlike getMacAddress, which tries telephony first.
     */
    public static String getMAC() {
        if (TextUtils.isEmpty(sMAC)) {
            sMAC = i.a();
        }
        return sMAC;
    }

    /**
     * Reads the stored token only while the field is empty; after setUserToken the field already
     * holds the new value, so no read happens.
     */
    public static String getUserToken() {
        if (TextUtils.isEmpty(sUserToken)) {
            sUserToken = v.a(sContext, PREFERENCE_KEY_TOKEN, "") + "";
        }
        return sUserToken;
    }

    /**
     * Preference key names. PREFERENCE_KEY_SOUND and PREFERENCE_KEY_NOTICE get the user id
     * appended when used; the others are used as they are.
     */
    public static String PREFERENCE_KEY_IGNOREUPDATA = "ignoreupdata";

    public static String PREFERENCE_KEY_SOUND = "sound";
    public static String PREFERENCE_KEY_NOTICE = "notice";

    public static String PREFERENCE_KEY_MD5KEY = "md5key";

    public static String PREFERENCE_KEY_TOKEN = "token";

    public static String PREFERENCE_KEY_USER_ID = "user_id";

    public static String PREFERENCE_KEY_USER_LOGIN_ID = "user_login_id";


    public static String PREFERENCE_KEY_USER_LOGIN_PWD = "user_login_pwd";

    public static String PREFERENCE_KEY_USER_GUIDE = "user_guide";

    public static String PREFERENCE_KEY_FAVORITED_COUNT = "favorite_count";
    public static String PREFERENCE_KEY_LATEST_VISIT_USER_ID = "latest_visit_user_id";

    public static String PREFERENCE_KEY_DAY = "day";

    public static String PREFERENCE_KEY_RECOMMEND_PAGE_START = "recommend_page_start";

    public static String PREFERENCE_KEY_REPLY_SETTING = "reply_setting";

    /**
     * The key is per user: with user id "42" it becomes "sound42", so each account keeps its own
     * value. "1" is the third argument. If getUserId returns "", the bare key "sound" is used.
     */
    public static String getSound() {
        return v.a(sContext, PREFERENCE_KEY_SOUND + getUserId(), "1") + "";
    }

    /**
     * Same per-user key scheme as getSound, using "notice" and "0" as the third argument.
     */
    public static String getNotice() {
        return v.a(sContext, PREFERENCE_KEY_NOTICE + getUserId(), "0") + "";
    }

    /**
     * The stored value must be a decimal integer String such as "0" or "1". setIgnoreupdata
     * accepts any String, and a non-numeric one makes parseInt throw NumberFormatException.
     */
    public static int getIgnoreupdata() {
        return Integer.parseInt(v.a(sContext, PREFERENCE_KEY_IGNOREUPDATA, "0").toString());
    }

    public static String getMd5key() {
        return v.a(sContext, PREFERENCE_KEY_MD5KEY, "") + "";
    }

    /**
     * Cached after the first non-empty read; setUserId keeps the field and the stored value in
     * step.
     */
    public static String getUserId() {
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = v.a(sContext, PREFERENCE_KEY_USER_ID, "") + "";
        }
        return sUserId;
    }

    public static String getUserLoginId() {
        if (TextUtils.isEmpty(sUserLoginId)) {
            sUserLoginId = v.a(sContext, PREFERENCE_KEY_USER_LOGIN_ID, "") + "";
        }
        return sUserLoginId;
    }

    public static String getUserLoginPwd() {
        if (TextUtils.isEmpty(sUserLoginPwd)) {
            sUserLoginPwd = v.a(sContext, PREFERENCE_KEY_USER_LOGIN_PWD, "") + "";
        }
        return sUserLoginPwd;
    }

    public static String getFavoritedCount() {
        if (TextUtils.isEmpty(sFavoritedCount)) {
            sFavoritedCount = v.a(sContext, PREFERENCE_KEY_FAVORITED_COUNT, "") + "";
        }
        return sFavoritedCount;
    }

    public static String getLatestVisitUserId() {
        if (TextUtils.isEmpty(sLatestVisitUserId)) {
            sLatestVisitUserId = v.a(sContext, PREFERENCE_KEY_LATEST_VISIT_USER_ID, "") + "";
        }
        return sLatestVisitUserId;
    }

    /**
     * Unlike the cached getters, reads storage on every call; exitToLogin drops this key.
     */
    public static String getDay() {
        return v.a(sContext, PREFERENCE_KEY_DAY, "") + "";
    }

    /**
     * Writes storage first, then the field. Passing null leaves the field null, which getUserToken
     * treats as empty, so it reads storage again.
     */
    public static void setUserToken(String userToken) {
        v.a(sContext, PREFERENCE_KEY_TOKEN, (Object) userToken);
        sUserToken = userToken;
    }

    /**
     * Written under the current user's key, so a later change of user id hides this value from
     * getSound.
     */
    public static void setSound(String sound) {
        v.a(sContext, PREFERENCE_KEY_SOUND + getUserId(), (Object) sound);
    }

    public static void setNotice(String notice) {
        v.a(sContext, PREFERENCE_KEY_NOTICE + getUserId(), (Object) notice);
    }

    /**
     * Pass a decimal integer String, because getIgnoreupdata parses it with Integer.parseInt.
     */
    public static void setIgnoreupdata(String Ignoreupdata) {
        v.a(sContext, PREFERENCE_KEY_IGNOREUPDATA, (Object) Ignoreupdata);
    }

    public static void setMd5key(String md5key) {
        v.a(sContext, PREFERENCE_KEY_MD5KEY, (Object) md5key);
    }

    public static void setUserId(String userId) {
        v.a(sContext, PREFERENCE_KEY_USER_ID, (Object) userId);
        sUserId = userId;
    }

    public static void setUserLoginId(String userLoginId) {
        v.a(sContext, PREFERENCE_KEY_USER_LOGIN_ID, (Object) userLoginId);
        sUserLoginId = userLoginId;
    }

    public static void setUserLoginPwd(String userLoginPwd) {
        v.a(sContext, PREFERENCE_KEY_USER_LOGIN_PWD, (Object) userLoginPwd);
        sUserLoginPwd = userLoginPwd;
    }

    public static void setFavoritedCount(String favoritedCount) {
        v.a(sContext, PREFERENCE_KEY_FAVORITED_COUNT, (Object) favoritedCount);
        sFavoritedCount = favoritedCount;
    }

    public static void setLatestVisitUserId(String latestVisitUserId) {
        v.a(sContext, PREFERENCE_KEY_LATEST_VISIT_USER_ID, (Object) latestVisitUserId);
        sLatestVisitUserId = latestVisitUserId;
    }

    public static void setDay(String day) {
        v.a(sContext, PREFERENCE_KEY_DAY, (Object) day);
    }

    /**
     * Opens nickname.json from the assets; m.a turns the stream into jsonStr, and jacksonFactory
     * parses that as NicknameJson. An IOException is logged and null is returned.
     */
    public static Nickname getNickname() {
        Nickname nickname = null;
        try {
            InputStream inputStream = sContext.getResources().getAssets().open("nickname.json");
            String jsonStr = m.a(inputStream);
            nickname = jacksonFactory.a(jsonStr).a(NicknameJson.class).getResult();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    /**
     * Needs a dict from memory, from the serialize_dict file or from the global_dict.json asset;
     * if all three fail, getDict returns null and this throws NullPointerException.
     */
    public static int getFavNum() {
        return getDict(true).getFav_num();
    }

    /**
     * Keeps the dict in memory and passes u_2.a the absolute path of cacheDir/serialize_dict along
     * with the object; getDict casts the one-argument u_2.a result for that path back to Dict.
     */
    public static void setDict(Dict dict) {
        sDict = dict;
        u_2.a(new File(sContext.getCacheDir(), SERIALIZE_KEY_DICT).getAbsolutePath(), dict);
    }

    /**
     * Returns only the in-memory user and never reads the serialize_user file; after a restart,
     * use getUser(boolean).
     */
    public static User getUser() {
        return sUser;
    }

    /**
     * Same scheme as setDict, using the serialize_user path; getUser(boolean) casts the
     * one-argument u_2.a result back to User.
     */
    public static void setUser(User user) {
        sUser = user;
        u_2.a(new File(sContext.getCacheDir(), SERIALIZE_KEY_USER).getAbsolutePath(), user);
    }

    /**
     * A width of 0 or less, as before setScreenWidth runs, is replaced by j.a(240.0F); the
     * replacement is not stored.
     */
    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            return j.a(240.0F);
        }
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Config.screenWidth = screenWidth;
    }

    /**
     * Kept only in memory, unlike the user and the dict; exitToLogin sets it to null, after which
     * haveUserPower returns false for every id.
     */
    public static UserPower getUserPower() {
        return sUserPower;
    }

    public static void setUserPower(UserPower userPower) {
        sUserPower = userPower;
    }

    /**
     * Reads the stored page on every call, with 1 as the third argument, and mirrors it into
     * sRecommendPageStart.
     */
    public static int getRecommendPageStart() {
        try {
            sRecommendPageStart = v.a(sContext, PREFERENCE_KEY_RECOMMEND_PAGE_START, 1);
        } catch (Exception e) {
            // the stored value has an incompatible type: remove it and start over
            v.a(sContext, PREFERENCE_KEY_RECOMMEND_PAGE_START);
            sRecommendPageStart = 1;
        }
        return sRecommendPageStart;
    }

    /**
     * Values above 2000 wrap to 1: 2001 is stored as 1, while 2000 is kept. Only the stored value
     * changes.
     */
    public static void setRecommendPageStart(int recommendPageStart) {
        if (recommendPageStart > 2000) {
            recommendPageStart = 1;
        }
        v.a(sContext, PREFERENCE_KEY_RECOMMEND_PAGE_START, Integer.valueOf(recommendPageStart));
    }

    /**
     * Compares the decimal text of privilege with each id using equals, so 3 matches "3" but not
     * "03". A null power, a null list or an empty list each give false.
     */
    public static boolean haveUserPower(int privilege) {
        String privilegeInt = privilege + "";
        if (getUserPower() != null) {
            List<String> privilege_id = getUserPower().getPrivilege_id();
            if (privilege_id != null && privilege_id.size() != 0) {
                for (String s : privilege_id) {
                    if (s.equals(privilegeInt)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * False only when the value stored under PREFERENCE_KEY_USER_GUIDE equals h.b(). exitToLogin
     * stores h.b() there, so after a logout this stays false while h.b() returns the same.
     */
    public static boolean isFirst() {
        String userID = v.a(sContext, PREFERENCE_KEY_USER_GUIDE, "");
        String appVersion = h.b();

        if (appVersion.equals(userID)) {
            return false;
        } else {
            return true;
        }
    }
///判断是不是交网第一次登陆
    public static boolean isjiaowangFirst() {
        // True while the jiaowang_first key holds "". putFirstUpInfoSuccess stores "nofirst",
        // after which this is false; exitToLogin does not reset the key.
        return "".equals(v.a(sContext,"jiaowang_first",""));
    }

    public static void putFirstUpInfoSuccess() {
        v.a(sContext,"jiaowang_first",(Object) "nofirst");
    }

    /**
     * Reads both values from storage rather than from the cached fields, so exitToLogin's removal
     * shows at once. Returns true only when the user id and the token are both non-empty.
     */
    public static boolean isLoggedIn() {
        String userId = v.a(sContext, PREFERENCE_KEY_USER_ID, "") + "";
        String userToken = v.a(sContext, PREFERENCE_KEY_TOKEN, "") + "";

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userToken)) {
            return false;
        }

        return true;
    }

    /**
     * LitePal's DataSupport.updateAll runs with no conditions, so every Message row gets read = 1
     * and every Conversation row gets unread_count = 0, not only the current user's rows.
     */
    public static void updateAllMessageRead() {
        ContentValues values = new ContentValues();
        values.put("read", 1);

        DataSupport.updateAll(Message.class, values);

        ContentValues values1 = new ContentValues();
        values1.put("unread_count", 0);

        DataSupport.updateAll(Conversation.class, values1);
    }

    /**
     * Drops the token, user id, day and recommend page keys, empties DataCache.firsrtPersonals,
     * clears the cached token, user id, power and md5 key, and marks the guide as seen with h.b().
     * It then clears hello ids and marks all messages read. sUser, sDict, the login id and the
     * password are left as they are.
     */
    public static void exitToLogin(final Activity activity) {
        v.a(activity, PREFERENCE_KEY_TOKEN);
        v.a(activity, Config.PREFERENCE_KEY_USER_ID);
        v.a(activity, PREFERENCE_KEY_DAY);
        v.a(activity, PREFERENCE_KEY_RECOMMEND_PAGE_START);
        // The list is cleared before the reference is nulled, so any other holder of the same list
        // also sees it empty.
        if (DataCache.firsrtPersonals != null) {
            DataCache.firsrtPersonals.clear();
            DataCache.firsrtPersonals = null;
        }
        // These setters write null and null the cached fields, so the lazy getters go back to
        // storage on their next call.
        Config.setUserToken(null);
        Config.setUserId(null);
        Config.setUserPower(null);
        Config.setMd5key(null);
        v.a((Context) activity, PREFERENCE_KEY_USER_GUIDE, (Object) h.b());
        HelloBusiness.clearHelloIds();
        Config.updateAllMessageRead();
    }

    /**
     * Each part is skipped when empty. For example, "25", "170", "10000元" gives "25岁 · 170cm ·
     * 月薪10k". An empty age leaves the text starting with " · ".
     */
    public static String formatUserAgeHeightIncome(String age, String height, String income) {
        StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(age)) {
            strBuilder.append(age).append("岁");
        }
        // A height of "0" counts as missing and is skipped, the same as an empty one.
        if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
            strBuilder.append(" · ").append(height).append("cm");
        }
        if (!TextUtils.isEmpty(income)) {
            // Replacements run in order: "10000元" becomes "10k元" through "0000"→"0k", then "10k".
            // "8000元" skips the first replace, becomes "8k元" through "000"→"k", then "8k".
            strBuilder.append(" · 月薪").append(income.replace("0000", "0k").replace("000", "k").replace("元", ""));
        }
        return strBuilder.toString();
    }

    /**
     * Same parts as formatUserAgeHeightIncome, with the address between height and income. For
     * example, "30", "0", "X", "8000元" gives "30岁 · X · 月薪8k".
     */
    public static String formatUserAgeHeightAddrIncome(String age, String height, String addr, String income) {
        StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(age)) {
            strBuilder.append(age).append("岁");
        }
        if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
            strBuilder.append(" · ").append(height).append("cm");
        }
        if (!TextUtils.isEmpty(addr)) {
            strBuilder.append(" · ").append(addr);
        }
        if (!TextUtils.isEmpty(income)) {
            strBuilder.append(" · 月薪").append(income.replace("0000", "0k").replace("000", "k").replace("元", ""));
        }
        return strBuilder.toString();
    }

    /**
     * Same as formatUserAgeHeightAddrIncome without the income part.
     */
    public static String formatUserAgeHeightAddr(String age, String height, String addr) {
        StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(age)) {
            strBuilder.append(age).append("岁");
        }
        if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
            strBuilder.append(" · ").append(height).append("cm");
        }
        if (!TextUtils.isEmpty(addr)) {
            strBuilder.append(" · ").append(addr);
        }
        return strBuilder.toString();
    }

    /**
     * Expects a non-null user. Each field goes through getValue, so present fields end in "， " and
     * missing ones add nothing.
     */
    public static String getUserInfo(User user) {
        StringBuilder userInfo = new StringBuilder();
        userInfo.append(getValue(user.getEdu())); // 学历
        userInfo.append(getValue(user.getJob())); // 职位
        userInfo.append(getValue(user.getMarriage())); // 婚史
        userInfo.append(getValue(user.getHouse())); // 住房
        userInfo.append(getValue(user.getCar())); // 汽车
        if (!TextUtils.isEmpty(user.getWeight()) && !"0".equals(user.getWeight())) {
            // Weight "0" is skipped. Weight is appended with "kg " and no "， " separator.
            userInfo.append(user.getWeight() + "kg ", 0, (user.getWeight() + "kg ").length());
        }
        userInfo.append(getValue(user.getSign())); // 星座
        userInfo.append(getValue(user.getNation())); // 民族
        userInfo.append(getValue(user.getUser_blood_type())); // A/B/O/AB型血
        userInfo.append(getValue(user.getFar_love()));
        userInfo.append(getValue(user.getFriend_char())); // 交友标签
        userInfo.append(getValue(user.getIntimacy())); // 亲密度
        userInfo.append(getValue(user.getParents_live())); // 父母是否在一起
        userInfo.append(getValue(user.getWant_child())); // 生孩子计划
        userInfo.append(getValue(user.getSmoking())); // 是否吸烟
        userInfo.append(getValue(user.getDrink())); // 是否喝酒
        // Cuts at the last full-width comma and adds "。". For example, "本科， 有车， " becomes "本科，
        // 有车。". Text with no comma keeps its full length before "。". A result of length 0 or 1 is
        // returned unchanged.
        if (userInfo.toString().length() > 1) {
            int p = userInfo.toString().lastIndexOf("，");
            if (p == -1) {
                p = userInfo.toString().length();
            }
            return userInfo.toString().substring(0, p) + "。";
        } else {
            return userInfo.toString();
        }
    }

    /**
     * Null or empty becomes "". Any other value gets a full-width comma and a space, which
     * getUserInfo's final cut depends on.
     */
    public static String getValue(String str) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        } else {
            str += "， ";
        }
        return str;
    }

    /**
     * With user id "42" and map {a=u1}, returns {"userid":"42","imageList":[{"a":"u1"}]}. A null
     * map gives "imageList":[], and an empty map gives [{}]. The entry order follows the map's
     * iterator.
     */
    public static String formatAddImageUrlJson(Map<String, String> urlMap) {
        StringBuilder urls = new StringBuilder();
        urls.append("{\"userid\":\"").append(getUserId()).append("\",");
        urls.append("\"imageList\":[");
        if (urlMap != null) {
            Iterator iter = urlMap.entrySet().iterator();
            urls.append("{");
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                urls.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
                if (iter.hasNext()) {
                    urls.append(",");
                }
            }
            urls.append("}");
        }
        urls.append("]");
        urls.append("}");
        return urls.toString();
    }

    /**
     * With user id "42" and image id "7", returns
     * {"userid":"42","imageList":[{"id":"7","is_delete":"1"}]}.
     */
    public static String formatDeleteImageUrlJson(String imageId, boolean publicized) {
        String id = "\"id\":\"" + imageId + "\"";
        return "{\"userid\":\"" + getUserId() + "\",\"imageList\":[{" + id + ",\"is_delete\":\"1\"}]}";
    }

    /**
     * Joins the non-empty answers in order 1 to 9, then 0. "<br>" goes before each of answers 2 to
     * 0 whether or not anything came earlier, so an empty answer1 with answer2 "B" gives text
     * starting "<br>B".
     */
    public static String formatQaOptions(RandomQa randomQa) {
        StringBuilder options = new StringBuilder();
        if (!TextUtils.isEmpty(randomQa.getAnswer1())) {
            options.append(randomQa.getAnswer1());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer2())) {
            options.append("<br>");
            options.append(randomQa.getAnswer2());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer3())) {
            options.append("<br>");
            options.append(randomQa.getAnswer3());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer4())) {
            options.append("<br>");
            options.append(randomQa.getAnswer4());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer5())) {
            options.append("<br>");
            options.append(randomQa.getAnswer5());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer6())) {
            options.append("<br>");
            options.append(randomQa.getAnswer6());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer7())) {
            options.append("<br>");
            options.append(randomQa.getAnswer7());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer8())) {
            options.append("<br>");
            options.append(randomQa.getAnswer8());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer9())) {
            options.append("<br>");
            options.append(randomQa.getAnswer9());
        }
        if (!TextUtils.isEmpty(randomQa.getAnswer0())) {
            options.append("<br>");
            options.append(randomQa.getAnswer0());
        }
        return options.toString();
    }

    /**
     * The range starts at 18~80. Man 28 gives 18~31, man 40 gives 20~38, man 55 gives 25~53. Woman
     * 22 gives 18~32, woman 30 gives 28~38, woman 55 gives 50~60. Any other sex, null included,
     * keeps 18~80.
     */
    public static String formatFriendAge(String sex, int age) {
        int ageStart = 18;
        int ageEnd = 80;
        if (SEX_MAN.equals(sex)) {
            if (age <= 30) {
                ageEnd = age + 3;
            } else if (age > 30 && age <= 50) {
                ageStart = 20;
                ageEnd = age - 2;
            } else {
                ageStart = 25;
                ageEnd = age - 2;
            }
        } else if (SEX_WOMAN.equals(sex)) {
            if (age <= 24) {
                ageEnd = age + 10;
            } else if (age >= 25 && age <= 50) {
                ageStart = age - 2;
                ageEnd = age + 8;
            } else {
                ageStart = 50;
                ageEnd = age + 5;
            }
        }
        return ageStart + "~" + ageEnd;
    }

    /**
     * Builds userId-yyyyMMddhhmmss from the current time. hh is the 12-hour field, so 2:05:09 pm
     * and 2:05:09 am both end in "020509".
     */
    public static String generateFileNameByUserId(String userId) {
        long time = System.currentTimeMillis();
        Date d1 = new Date(time);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
        String name = df.format(d1);
        return userId + "-" + name;
    }

    /**
     * Returns "0" when the loaded user's sex is "1". Otherwise it returns "1", including when no
     * user loads, because userSex then stays "1" and the answer is "0", or when the sex is null,
     * which gives "1".
     */
    public static String getRevertSex() {
        String userSex = "1";
        if (Config.getUser(true) != null) {
            userSex = Config.getUser(true).getSex();
        }
        if (SEX_MAN.equals(userSex)) {
            return SEX_WOMAN;
        } else {
            return SEX_MAN;
        }
    }

    /**
     * Built on the first call and reused after that; all three resource slots use image_loading.
     */
    public static c_2 getGlobalDisplayImageOptions() {
        if (GLOBAL_DISPLAY_IMAGE_OPTIONS == null) {
            GLOBAL_DISPLAY_IMAGE_OPTIONS = new c_2.a_2()
                    .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                    .a(R.mipmap.image_loading).b(R.mipmap.image_loading).c(R.mipmap.image_loading)
                    .a();
        }
        return GLOBAL_DISPLAY_IMAGE_OPTIONS;
    }

    private static c_2 BIG_USER_IMG_OPTIONS = null;

    /**
     * Differs from the global options by leaving out the .a(true) and .a(image_loading) steps.
     */
    public static c_2 getBigUserImageOptions() {
        if (BIG_USER_IMG_OPTIONS == null) {
            BIG_USER_IMG_OPTIONS = new c_2.a_2()
                    .b(true).c(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                    .b(R.mipmap.image_loading).c(R.mipmap.image_loading)
                    .a();
        }
        return BIG_USER_IMG_OPTIONS;
    }

    private static c_2 sMaleAvatarImageOptions = null;
    private static c_2 sFemaleAvatarImageOptions = null;
    private static c_2 sSquareMaleAvatarImageOptions = null;
    private static c_2 sSquareFemaleAvatarImageOptions = null;

    /**
     * Picks the options for the sex opposite to the logged-in user's, using getRevertSex.
     */
    public static c_2 getAvatarImageOptions() {
        return getAvatarImageOptions(getRevertSex());
    }

    /**
     * Only "1" gets the male options; every other value, null included, gets the female ones. Each
     * variant is built once and kept in its own field.
     */
    public static c_2 getAvatarImageOptions(String sex) {
        if (SEX_MAN.equals(sex)) {
            if (sMaleAvatarImageOptions == null) {
                sMaleAvatarImageOptions = new c_2.a_2()
                        .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                        .a(R.mipmap.image_loading).b(R.mipmap.avatar_male_default).c(R.mipmap.avatar_male_default)
                        .a();
            }
            return sMaleAvatarImageOptions;
        } else {
            if (sFemaleAvatarImageOptions == null) {
                sFemaleAvatarImageOptions = new c_2.a_2()
                        .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                        .a(R.mipmap.image_loading).b(R.mipmap.avatar_female_default).c(R.mipmap.avatar_female_default)
                        .a();
            }
            return sFemaleAvatarImageOptions;
        }
    }

    /**
     * Same selection as getAvatarImageOptions(), using the square avatar resources.
     */
    public static c_2 getSquareAvatarImageOptions() {
        return getSquareAvatarImageOptions(getRevertSex());
    }

    public static c_2 getSquareAvatarImageOptions(String sex) {
        if (SEX_MAN.equals(sex)) {
            if (sSquareMaleAvatarImageOptions == null) {
                sSquareMaleAvatarImageOptions = new c_2.a_2()
                        .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                        .a(R.mipmap.image_loading).b(R.mipmap.im_avatar_male_square).c(R.mipmap.im_avatar_male_square)
                        .a();
            }
            return sSquareMaleAvatarImageOptions;
        } else {
            if (sSquareFemaleAvatarImageOptions == null) {
                sSquareFemaleAvatarImageOptions = new c_2.a_2()
                        .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                        .a(R.mipmap.image_loading).b(R.mipmap.im_avatar_female_square).c(R.mipmap.im_avatar_female_square)
                        .a();
            }
            return sSquareFemaleAvatarImageOptions;
        }
    }

    private static c_2 sChatMessageImageOptions = null;

    /**
     * Uses list_chat_default in the first slot and chat_image_error in the other two.
     */
    public static c_2 getChatMessageImageOptions() {
        if (sChatMessageImageOptions == null) {
            sChatMessageImageOptions = new c_2.a_2()
                    .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                    .a(R.mipmap.list_chat_default).b(R.mipmap.chat_image_error).c(R.mipmap.chat_image_error)
                    .a();
        }
        return sChatMessageImageOptions;
    }

    private static c_2 sPresentImageOptions = null;

    /**
     * One resource, present_default, fills all three slots.
     */
    public static c_2 getPresentImageOptions() {
        if (sPresentImageOptions == null) {
            sPresentImageOptions = new c_2.a_2()
                    .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                    .a(R.mipmap.present_default).b(R.mipmap.present_default).c(R.mipmap.present_default)
                    .a();
        }
        return sPresentImageOptions;
    }

    private static c_2 sFullScreenImageOptions = null;

    /**
     * Built the same way as getBigUserImageOptions.
     */
    public static c_2 getFullScreenImageOptions() {
        if (sFullScreenImageOptions == null) {
            sFullScreenImageOptions = new c_2.a_2()
                    .b(true).c(true).a(true).a(Bitmap.Config.RGB_565).a(d.IN_SAMPLE_INT)
                    .b(R.mipmap.image_loading).c(R.mipmap.image_loading)
                    .a();
        }
        return sFullScreenImageOptions;
    }

    /**
     * Loads from serialize_user only while sUser is null, whatever the flag. A null load leaves
     * sUser null, so the file is tried again on the next call.
     */
    public static User getUser(boolean fromCache) {
        if (sUser == null) {
            sUser = (User) u_2.a(new File(sContext.getCacheDir(), SERIALIZE_KEY_USER).getAbsolutePath());
        }
        return sUser;
    }

    /**
     * Tries memory, then the serialize_dict file, then the global_dict.json asset. With fromCache
     * false, or sDict already set, it returns sDict unchanged, which may be null.
     */
    public static Dict getDict(boolean fromCache) {
        if (fromCache && sDict == null) {
            if (sDict == null) {
                try {
                    sDict = (Dict) u_2.a(new File(sContext.getCacheDir(), SERIALIZE_KEY_DICT).getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sDict == null) {
                try {
                    InputStream inputStream = sContext.getResources().getAssets().open("global_dict.json");
                    String jsonStr = m.a(inputStream);
                    sDict = jacksonFactory.a(jsonStr).a(DictJson.class).getResult();
                    // Stores the parsed asset through setDict, so the next cold start takes the
                    // file path instead of parsing the asset again.
                    Config.setDict(sDict);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sDict;
    }

    /**
     * Returns null when no user loads from memory or from the file.
     */
    public static String getUserSex() {
        User user = getUser(true);
        if (user == null) {
            return null;
        }
        return user.getSex();
    }

    /**
     * 聊天时间: the chat's time label for a message time in epoch seconds (milliseconds are taken
     * as they are), e.g. "刚刚", "5分钟前", "2小时前", "03-08 14:05".
     */
    public static String getDatetime(long time) {
        // Values below 100000000000 are read as seconds: 1500000000 becomes 1500000000000 ms.
        // Values from 100000000000 up pass through unchanged.
        long millis = time < 100000000000L ? time * 1000 : time;
        return com.bridevo.base.util.TimeUtil.getChatTime(millis);
    }

    /**
     * Last decoded avatar and the URL it came from; getCacheUserHeader compares the URL before
     * reusing the bitmap.
     */
    private static Bitmap sCacheUserHeader;
    private static String sCacheUserHeaderUrl;

    /**
     * My avatar for the chat's sent rows: decoded from the image loader's disk cache (kept in
     * memory while the avatar stays the same when fromCache), or the default avatar of my sex
     * while it is not cached yet (its load is then started).
     */
    public static Bitmap getCacheUserHeader(boolean fromCache) {
        User user = getUser(true);
        // Null when there is no user or no image. Otherwise it is WebConfig.sDomainMuaiImage plus
        // the image path, sized for IMAGE_AVATAR_CHAT_WIDTH.
        String url = user == null || TextUtils.isEmpty(user.getImg()) ? null
                : WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(), IMAGE_AVATAR_CHAT_WIDTH);
        // A cached bitmap is reused only when its URL still matches, so a changed avatar forces a
        // fresh decode.
        if (fromCache && sCacheUserHeader != null && TextUtils.equals(url, sCacheUserHeaderUrl)) {
            return sCacheUserHeader;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                com.f.a.b.d_2 imageLoader = com.f.a.b.d_2.a();
                File file = imageLoader.b().a(url);
                // isFile skips decoding when no cache file exists for the URL yet.
                if (file.isFile()) {
                    bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
                }
                if (bitmap == null) {
                    imageLoader.a(url, (com.f.a.b.f.a_2) null);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // A fresh decode is cached even when fromCache is false, so a later fromCache call can
        // reuse it.
        if (bitmap != null) {
            sCacheUserHeader = bitmap;
            sCacheUserHeaderUrl = url;
            return bitmap;
        }
        // Only sex "0" gets the female default; null or any other value gets the male one. This
        // bitmap is decoded again on every such call and is not cached.
        int avatar = SEX_WOMAN.equals(getUserSex()) ? R.mipmap.avatar_female_default : R.mipmap.avatar_male_default;
        return android.graphics.BitmapFactory.decodeResource(sContext.getResources(), avatar);
    }
}
