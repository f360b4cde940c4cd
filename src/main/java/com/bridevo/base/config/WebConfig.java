/*
 * Collects the addresses, status codes, chat message strings and privilege ids that the client
 * uses, and provides static helpers that build request URLs and read server replies. Each URL
 * builder joins a query string onto one of the static domain fields, and it reads that field at
 * call time, so a new value applies to every later URL. Reply helpers take PduJson wrappers, check
 * the code, unwrap the ListJson data and its PagerJson, and decide whether more pages exist. Image
 * helpers add thumbnail and format options to an image URL and pass the result to d_2.a().a.
 */
package com.bridevo.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.f.a.b.c_2;
import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.h;
import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.webservices.json.wapper.PduJson;

import java.util.List;

public class WebConfig {

    /**
     * Base for most endpoints. It is not final, so it can be reassigned at run time; any URL built
     * afterwards uses the new host, and URLs already built keep the old one.
     */
    public static String sDomain = "http://www.service.example/";
    /**
     * Base for the privilege, payment-callback, pay-signing and gold pages.
     */
    public static  String sDomainPay = "http://pay.service.example/";
    /**
     * Used by the help, rank-guide and integral pages. It is a separate field from sDomain even
     * though both start with the same value, so each can be changed on its own.
     */
    public static String sDomainWww = "http://www.service.example/";
    /**
     * Read only by getAboutUrl.
     */
    public static String Www = "http://www.service.example/";
    public static String sDomainMuaiManage = "http://image.service.example/";
    /**
     * The image URL helpers compare against this value: an image URL equal to it, or to it
     * followed by "0" or "null", counts as having no image.
     */
    public static String sDomainMuaiImage = "http://image.service.example/";
    public static String sDomainMuaiSound = "http://sound.service.example/";
    public static s.a_2 sNetworkState = s.a_2.WIFI_FAST;
    /**
     * Scheme, host and port are held in one string.
     */
    public static  String sWebSocketServer = "ws://im.chat.example:9282";


    public static final String OFFICIAL_USERID = "10000";

    public static final String UPLOAD_BUCKET_IMAGE = "money-image";
    public static final String UPLOAD_BUCKET_SOUND = "money-sound";
    /** Upload scopes of the chat's images and voices (the buckets their tokens are for). */
    public static final String IMAGE_SCOPE_MONEY = UPLOAD_BUCKET_IMAGE;
    public static final String AUDIO_SCOPE_MONEY = UPLOAD_BUCKET_SOUND;

    /**
     * Only this code makes checkResponseStatus return true no matter which flags are passed.
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * Equals 201. checkResponseStatus has no branch for it, so it returns false.
     */
    public static final int CODE_SUCCESS_CACHED = CODE_SUCCESS + 1;

    /**
     * Equals 202. Like 201, checkResponseStatus returns false for it.
     */
    public static final int CODE_SUCCESS_REJECT = CODE_SUCCESS + 2;

    /**
     * Equals 500. checkResponseStatus treats it as success unless the caller passes isDataEmpty as
     * true.
     */
    public static final int CODE_DATA_EMPTY = 500;

    /**
     * Equals 501. It is the only failing code for which checkResponseStatus may pass the server
     * message to x.a.
     */
    public static final int CODE_ERROR_USER_INVALID = CODE_DATA_EMPTY + 1;

    /**
     * Values of the type field in websocket frames. Each frame type has its own constant, so the
     * strings are compared exactly.
     */
    public static final String WS_TYPE_PING = "ping";

    public static final String WS_TYPE_LOGIN = "login";

    public static final String WS_TYPE_MESSAGE = "message";

    public static final String WS_TYPE_LOGOUT = "logout";

    public static final String WS_TYPE_RECEIPT = "receipt";

    public static final String WS_TYPE_WELCOME = "welcome";
    // 特权
    public static final String WS_TYPE_POWER = "power";

    /**
     * Values of the media kind carried by a websocket message.
     */
    public static final String WS_MEDIA_TEXT = "text";

    public static final String WS_MEDIA_IMAGE = "image";

    public static final String WS_MEDIA_AUDIO = "audio";

    public static final String WS_MEDIA_AVATAR_UPLOAD = "avatar_upload";

    public static final String WS_MEDIA_QA = "qa";

    public static final String WS_MEDIA_ANSWER = "answer";

    public static final String WS_MEDIA_VIP = "vip";

    public static final String WS_MEDIA_HORN = "horn";

    public static final String WS_MEDIA_PUSH = "push";

    public static final String WS_MEDIA_LIKE = "like";

    public static final String WS_MEDIA_FLOWER = "flower";

    public static final String WS_MEDIA_SYSTEM = "sys";

    public static final String WS_MEDIA_NOTICE = "notice";

    /**
     * Both discover types are held as strings because they are joined directly into query strings;
     * getDiscoverListUrl uses DISCOVER_TYPE_FRIEND.
     */
    public static final String DISCOVER_TYPE_FRIEND = "2";

    public static final String DISCOVER_TYPE_TRUTH = "1";

    /**
     * Websocket result codes are strings, unlike the int HTTP codes above, so they are compared
     * against string fields with equals and not with ==.
     */
    public static final String WS_CODE_SUCCESS = "200";

    public static final String WS_CODE_LIMIT = "201";

    public static final String WS_CODE_FILTER = "202";

    public static final String WS_CODE_BLACK = "203";

    /**
     * getPrivilegeUrl(int) accepts only these three ids. For each, it appends the matching
     * PRIVILEGE_TYPE_*_NAME to the URL.
     */
    public static final int PRIVILEGE_TYPE_VIP_ID = 1;

    public static final int PRIVILEGE_TYPE_MESSAGE_ID = 2;

    /**
     * The same number appears as a literal in getGoldUrl.
     */
    public static final int PRIVILEGE_TYPE_GOLD_ID = 99999;

    public static final String PRIVILEGE_TYPE_VIP_NAME = "VIP会员";

    public static final String PRIVILEGE_TYPE_MESSAGE_NAME = "包月写信";

    public static final String PRIVILEGE_TYPE_GOLD_NAME = "豆币充值";

    /**
     * Privilege codes are plain ints with gaps between them, so they are not array indexes.
     */
    public static final int PRIVILEGE_CODE_NOTICE = 2;

    public static final int PRIVILEGE_CODE_CONTACT = 4;

    public static final int PRIVILEGE_CODE_VISIT = 7;

    public static final int PRIVILEGE_CODE_MESSAGE = 1;

    public static final int PRIVILEGE_CODE_SEARCH = 6;

    public static final int PRIVILEGE_CODE_USER_FAVORITED = 15;

    public static final int PRIVILEGE_CODE_USER_COUNT_FAVORITE = 19;

    public static final int PRIVILEGE_CODE_NOTICE_REFRESH = 20;

    public static final int PRIVILEGE_CODE_ADVENTURE_PAIR = 21;

    public static final int PRIVILEGE_CODE_CHAT_PRIVATE = 22;

    /**
     * 1000 * 40 gives 40000.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 1000 * 40;

    /**
     * Returns null when context is null, the key is empty, the package lookup fails or the
     * manifest has no meta-data block. Once a meta-data Bundle exists, Bundle.getInt returns 0 for
     * a missing or non-int key, so callers cannot tell a stored 0 from an absent key.
     */
    public static Integer getAppMetaData(Context context, String metaDataKey) {
        if (context == null || TextUtils.isEmpty(metaDataKey)) 
            return null;

        Integer resultData = null;

        try {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager != null) {
                // GET_META_DATA is needed; without it, ApplicationInfo.metaData is left null and
                // the method returns null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getInt(metaDataKey);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is caught and printed, so the method returns the null it
            // started with and does not throw.
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Same as passing isToast as true and isDataEmpty as false, so under this overload a 500 reply
     * counts as success.
     */
    public static boolean checkResponseStatus(PduJson pduJson) {
    	return checkResponseStatus(pduJson, true);
    }

    /**
     * Keeps isDataEmpty false, so a 500 reply still counts as success.
     */
    public static boolean checkResponseStatus(PduJson pduJson, boolean isToast) {
        return checkResponseStatus(pduJson, isToast, false);
    }

    /**
     * pduJson must not be null, because getCode is called on it right away. Codes map as follows:
     * 200 gives true; 500 gives !isDataEmpty; 501 gives false and, if isToast is set, passes the
     * reply message to x.a; any other code, including 201 and 202, gives false. For example, code
     * 500 with isDataEmpty true gives false.
     */
    public static boolean checkResponseStatus(PduJson pduJson, boolean isToast, boolean isDataEmpty) {
        boolean isSuccess = false;

        if (CODE_SUCCESS == pduJson.getCode()) {
            isSuccess = true;
        } else if (pduJson.getCode() == CODE_ERROR_USER_INVALID) {
            if (isToast) {
                x.a(Config.getContext(), pduJson.getMessage());
            }
        } else if (pduJson.getCode() == CODE_DATA_EMPTY) {
            isSuccess = !isDataEmpty;
        }

        return isSuccess;
    }

    public static <T> T getJsonResult(PduJson<T> pduJson) {
        // Null-safe unwrap. A null reply and a null result both give null, so callers only need
        // one null check.
        return pduJson == null || pduJson.getResult() == null ? null : pduJson.getResult();
    }

    public static <T> List<T> getListJsonResult(PduJson<ListJson<T>> pduJson) {
        // Walks reply, then result, then data, and returns null at the first missing link. An
        // empty list is returned as is, not turned into null.
        return pduJson == null || pduJson.getResult() == null || pduJson.getResult().getData() == null ? null : pduJson.getResult().getData();
    }

    public static <T> PagerJson getListJsonPager(PduJson<ListJson<T>> pduJson) {
        // Returns the PagerJson inside the page object, not the page object itself. It is null if
        // the reply, result or page is missing.
        return pduJson == null || pduJson.getResult() == null || pduJson.getResult().getPage() == null ? null : pduJson.getResult().getPage().getPager();
    }

    public static String getSuitableImageUrlByHeight(String imageUrl, int itemHeight) {
        String url = "";

        if (!TextUtils.isEmpty(imageUrl) && !sDomainMuaiImage.equals(imageUrl) && !(sDomainMuaiImage + "0").equals(imageUrl) && !(sDomainMuaiImage + "null").equals(imageUrl)) {
            // The "x" goes before the number, so the height is the only bound and no width is set.
            StringBuilder stringBuilder = new StringBuilder(imageUrl + "?" + "imageMogr2/thumbnail/");
            stringBuilder.append("x");
            stringBuilder.append(itemHeight);

            appendWebp(stringBuilder);

            url = stringBuilder.toString();
        }

        return url;
    }

    /**
     * Mirrors the height version, but the number comes before "x", so width 300 gives
     * "?imageMogr2/thumbnail/300x" and then "/format/webp" on SDK 14 or higher. The same
     * empty-image inputs give "".
     */
    public static String getSuitableImageUrlByWidth(String imageUrl, int itemWidth) {
        String url = "";

        if (!TextUtils.isEmpty(imageUrl) && !sDomainMuaiImage.equals(imageUrl) && !(sDomainMuaiImage + "0").equals(imageUrl) && !(sDomainMuaiImage + "null").equals(imageUrl)) {
            StringBuilder stringBuilder = new StringBuilder(imageUrl + "?" + "imageMogr2/thumbnail/");
            stringBuilder.append(itemWidth);
            stringBuilder.append("x");

            appendWebp(stringBuilder);

            url = stringBuilder.toString();
        }

        return url;
    }

    /**
     * Passes the URL unchanged to d_2.a().a. The resizing overloads below call this with a URL
     * that may be "" when the image counts as missing.
     */
    public static void showImageViewWithUrl(String url, ImageView imageView) {
        d_2.a().a(url, imageView);
    }

    /**
     * Same as the two-argument form, but also passes the c_2 options to d_2.a().a.
     */
    public static void showImageViewWithUrl(String url, ImageView imageView, c_2 options) {
        d_2.a().a(url, imageView, options);
    }

    public static void showImageViewWithUrlByHeight(String url, ImageView imageView, int itemHeight) {
        // Resizes by height first, then delegates, so a placeholder image URL reaches d_2 as "".
        showImageViewWithUrl(getSuitableImageUrlByHeight(url, itemHeight), imageView);
    }

    public static void showImageViewWithUrlByWidth(String url, ImageView imageView, int itemWidth) {
        showImageViewWithUrl(getSuitableImageUrlByWidth(url, itemWidth), imageView);
    }

    public static void showImageViewWithUrlByHeight(String url, ImageView imageView, int itemHeight, c_2 options) {
        showImageViewWithUrl(getSuitableImageUrlByHeight(url, itemHeight), imageView, options);
    }

    public static void showImageViewWithUrlByWidth(String url, ImageView imageView, int itemWidth, c_2 options) {
        showImageViewWithUrl(getSuitableImageUrlByWidth(url, itemWidth), imageView, options);
    }

    /**
     * The webp suffix is added only when Build.VERSION.SDK_INT is 14 or higher. Below that, the
     * thumbnail URL ends right after the size.
     */
    private static void appendWebp(StringBuilder stringBuilder) {
        if (Build.VERSION.SDK_INT >= 14) {
            stringBuilder.append("/format/webp");
        }
    }

    /**
     * Every link from reply to pager must be non-null and the data list must be non-empty before
     * the pager is checked, so an empty page returns false even if the pager reports more pages.
     */
    public static <T> boolean hasMore(PduJson<ListJson<T>> pduJson, int currentPage) {
        return pduJson != null && pduJson.getResult() != null && pduJson.getResult().getData() != null && pduJson.getResult().getData().size() != 0 && pduJson.getResult().getPage() != null && hasMore(pduJson.getResult().getPage().getPager(), currentPage);
    }

    /**
     * pagerJson must not be null. Pages compare as ints: with pageLastNum 3, currentPage 2 gives
     * true and currentPage 3 gives false.
     */
    public static boolean hasMore(PagerJson pagerJson, int currentPage) {
        return pagerJson.getPageLastNum() > currentPage;
    }

    /**
     * A VIP viewer adds "&type=1". userId is appended as given, with no encoding.
     */
    public static String getUserInfoUrl(String userId, boolean hasVip) {
        String url = sDomain + "a-info-info.do?userid=" + userId;

        if (hasVip) {
            url += "&type=1";
        }

        return url;
    }

    /**
     * Same as getUserInfoUrl, but targets the plural a-info-infos.do endpoint.
     */
    public static String getUserInfosUrl(String userId, boolean hasVip) {
        String url = sDomain + "a-info-infos.do?userid=" + userId;

        if (hasVip) {
            url += "&type=1";
        }

        return url;
    }

    public static String getUserInfoByIds() {
        return sDomain + "user.php?action=getUserInfoByIds";
    }

    public static String getUserInfoListUrl() {
        return sDomain + "a-info-ulist.do";
    }

    /**
     * The paging parameter here is named "page". In getRankUserListUrl it is "pageNow".
     */
    public static String getHotUserListUrl(int pageNow, int limit) {
        return sDomain + "user.php?action=getHotUserList&page=" + pageNow + "&limit=" + limit;
    }

    public static String getRankUserListUrl(int pageNow, int limit, int type) {
        return sDomain + "rank.php?action=rankList&type=" + type + "&pageNow=" + pageNow + "&limit=" + limit;
    }

    /**
     * Reads PublishConfig.RECOMMEND_ID_START at call time as the recommend id.
     */
    public static String getStartUrl() {
        return sDomain + "config.php?action=getRecommendCon&recommendid=" + PublishConfig.RECOMMEND_ID_START;
    }

    public static String getDiscoverListUrl() {
        // Uses the same config action as getStartUrl, with DISCOVER_TYPE_FRIEND ("2") as the
        // recommend id.
        return sDomain + "config.php?action=getRecommendCon&recommendid=" + DISCOVER_TYPE_FRIEND;
    }

    public static String getRecommendConUrl(int recommendId) {
        return sDomain + "a-file-rcon.do?recommendid=" + recommendId;
    }

    /**
     * vers is joined as a long. For example, 5 gives "a-file-rccon.do?v=5".
     */
    public static String getDictUrl(long vers) {
        return sDomain + "a-file-rccon.do?v=" + vers;
    }

    public static String getTagDictUrl() {
        return sDomain + "notice.php?action=getNoticeTagLsit";
    }

    public static String getMessageListUrl(String userId) {
        return sDomain + "message.php?action=getMessage&userid=" + userId;
    }

    public static String getLoginUrl(String userName, String userPass) {
        // Both credentials go through Uri.encode, so characters such as "&" or spaces cannot break
        // the query.
        return sDomain + "a-info-login.do?userName=" + Uri.encode(userName) + "&userPwd=" + Uri.encode(userPass);
    }

    public static String getValidateUserUrl() {
        return sDomain + "a-info-login.do";
    }

    public static String getRegisterUrl(String userName, int age) {
        // The first argument is sent under the "sex" key and age under "age", both unencoded.
        return sDomain + "a-info-rsg.do?sex=" + userName + "&age=" + age;
    }

    public static String getRegisterQaUrl(String sex) {
        return sDomain + "a-file-rgcon.do?sex=" + sex;
    }

    public static String getUpdateUserInfoUrl() {
        return sDomain + "a-info-sinfo.do";
    }

    public static String getFriendConditionUrl(String userId) {
        return sDomain + "a-info-umarr.do?userid=" + userId;
    }

    public static String getUpdateFriendConditionUrl(String userId, String marry, String likeAge, String likeHeight, String likeEducation, String likeIncome) {
        // Each filter is added only when it is non-empty. marry is sent under the "addr" key. For
        // example, likeAge "20-30" with every other filter empty gives
        // "...smarr.do?userid=U&age=20-30".
        StringBuilder builder = new StringBuilder(sDomain + "a-info-smarr.do?userid=" + userId);

        if (!TextUtils.isEmpty(marry)) {
            builder.append("&addr=" + marry);
        }

        if (!TextUtils.isEmpty(likeAge)) {
            builder.append("&age=" + likeAge);
        }

        if (!TextUtils.isEmpty(likeHeight)) {
            builder.append("&height=" + likeHeight);
        }

        if (!TextUtils.isEmpty(likeEducation)) {
            builder.append("&edu=" + likeEducation);
        }

        if (!TextUtils.isEmpty(likeIncome)) {
            builder.append("&income=" + likeIncome);
        }

        return builder.toString();
    }

    public static String getUserImageList(String userId) {
        return sDomain + "user.php?action=getUserImageList&" + "userid=" + userId;
    }

    public static String getUploadToken(String bucket) {
        // bucket is expected to be one of the UPLOAD_BUCKET or SCOPE constants above, and the URL
        // always sends type=new.
        return sDomain + "a-file-gtoken.do?type=new&bucket=" + bucket;
    }

    public static String getFavoriteListUrl(String userId, int page, int limit) {
        // Fixed to type=0. The other a-info-vlist.do builders use type 1 for visits and type 2 for
        // the favorited list.
        return sDomain + "a-info-vlist.do?userid=" + userId + "&type=0&page=" + page + "&limit=" + limit;
    }

    public static String getFavoriteListUrl(String userId, int page, int type, int limit) {
        // Same endpoint as the three-argument form, but the caller chooses the type number.
        return sDomain + "a-info-vlist.do?userid=" + userId + "&type=" + type + "&page=" + page + "&limit=" + limit;
    }

    public static String getFavoriteUListUrl(String userId, int page, int type, int limit) {
        return sDomain + "a-info-ulist.do?userid=" + userId + "&type=" + type + "&page=" + page + "&limit=" + limit;
    }

    public static String getUfa(String userId, String visitId, int isFav) {
        // isFav is sent under the "type" key, and visitId comes last in the query.
        return sDomain + "a-info-ufav.do?userid=" + userId + "&type=" + isFav + "&visitid=" + visitId;

    }

    public static String getFavoriteListUrl(String userId, String visitId, int page, int limit) {
        // Adds visitid to the type=0 list, so it queries the list for another user.
        return sDomain + "a-info-vlist.do?userid=" + userId + "&visitid=" + visitId + "&type=0" + "&page=" + page + "&limit=" + limit;
    }

    public static String getFavoritedListUrl(String userId, int page, int limit) {
        return sDomain + "a-info-vlist.do?userid=" + userId + "&type=2&page=" + page + "&limit=" + limit;
    }

    public static String getVisitListUrl(String userId, int page, int limit) {
        return sDomain + "a-info-vlist.do?userid=" + userId + "&type=1" + "&page=" + page + "&limit=" + limit;
    }

    public static String getUpdateFavoriteUrl(String userId, String visitId, boolean isFavorite) {
        // a-info-svlist.do with type=0 sets a favorite. When isFavorite is false, "&del=1" is
        // added, so the same URL removes the favorite instead.
        String url = sDomain + "a-info-svlist.do?userid=" + userId + "&visitid=" + visitId + "&type=0";

        if (!isFavorite) {
            url += "&del=1";
        }

        return url;
    }

    public static String getQuestionIn() {
        return sDomain + "a-activity-inAd.do";
    }

    public static String getQuestionAD(String userId) {
        return sDomain + "a-activity-getAd.do?userid=" + userId;
    }

    public static String getQuestionOut(String userId) {
        return sDomain + "a-activity-outAd.do?userid=" + userId;
    }

    public static String getUpdateVisitUrl(String userId, String visitId) {
        // Uses the same endpoint as getUpdateFavoriteUrl but with type=1, and has no delete flag.
        return sDomain + "a-info-svlist.do?userid=" + userId + "&visitid=" + visitId + "&type=1";
    }

    public static String getImageListUrl(String userId) {
        return sDomain + "a-info-ilist.do?userid=" + userId;
    }

    public static String getAddOrDeleteImageUrl() {
        return sDomain + "a-info-smg.do";
    }

    public static String getCheckUpdateUrl() {
        // type=1 is fixed, and PublishConfig.APP_ID is read at call time as the channel type.
        return sDomain + "a-file-checkup.do?type=1&channeltype=" + PublishConfig.APP_ID;
    }

    public static String getProfileReportUrl(String me, String uid, String reasonKey) {
        return sDomain + "a-info-report.do?userid=" + me + "&reportId=" + uid + "&content=" + reasonKey;
    }

    public static String getBlackListUrl(String userId) {
        return sDomain + "a-info-blist.do?userid=" + userId;
    }

    public static String getUpdateBlackUserUrl(String userId, String destId, String destName, String destPhoto) {
        // The blacked user's name and photo URL are appended as given, so the caller must supply
        // values that are already query-safe.
        String url = sDomain + "a-info-ablank.do?userid=" + userId + "&blackid=" + destId;
        url += "&blackName=" + destName;
        url += "&blackImg=" + destPhoto;

        return url;
    }

    public static String getDeleteBlackUserUrl(String userId, String destId) {
        return sDomain + "a-info-dblank.do?userid=" + userId + "&blackid=" + destId;
    }

    public static String getUserVisitCountUrl(String userId) {
        return sDomain + "user.php?action=getUserVisitCount&userid=" + userId;
    }

    public static String getPrivilegeUrl() {
        return sDomainPay + "index.php";
    }

    /**
     * Ids other than 1, 2 and 99999 fall back to the bare getPrivilegeUrl(), dropping both id and
     * name. The Chinese name is appended without encoding.
     */
    public static String getPrivilegeUrl(int id) {
        String url = sDomainPay + "index.php?id=" + id + "&name=";

        if (id == PRIVILEGE_TYPE_VIP_ID) {
            url += PRIVILEGE_TYPE_VIP_NAME;
        } else if (id == PRIVILEGE_TYPE_MESSAGE_ID) {
            url += PRIVILEGE_TYPE_MESSAGE_NAME;
        } else if (id == PRIVILEGE_TYPE_GOLD_ID) {
            url += PRIVILEGE_TYPE_GOLD_NAME;
        } else {
            url = getPrivilegeUrl();
        }


        return url;
    }

    public static String getAliPayCallbackUrl() {
        return sDomainPay + "alipayNew/notify_url.php";
    }

    public static String getAboutUrl() {
        // The query is built from h.b(), h.c(), a fixed identifier and PublishConfig.APP_ID, and
        // it sits on the Www domain.
        return Www + "app/about.php?version=" + h.b() + "&platform=android&identifier=com.xuanmu.jw" + "&product=" + h.c() + "&appid=" + PublishConfig.APP_ID;
    }

    public static String getUserGuideUrl() {
        // Reads the URL from string resources, so Config.getContext() must be set before this is
        // called. getAntiCheatUrl reads the same resource.
        return Config.getContext().getResources().getString(R.string.api_user_kefu);
    }

    public static String getAntiCheatUrl() {
        return Config.getContext().getResources().getString(R.string.api_user_kefu);
    }

    public static String getFeedbackUrl() {
        // A fixed host, not built from the domain fields, so reassigning them does not change this
        // URL.
        return "http://www.chat.example/app/feedback.php";
    }

    public static String getUserProtocolUrl() {
        return Config.getContext().getResources().getString(R.string.api_user_protocol);
    }

    public static String getGoldUrl(String user_id) {
        // The id is the literal 99999, the same number as PRIVILEGE_TYPE_GOLD_ID, and the user id
        // is sent under the "gold" key.
        return sDomainPay + "privilege_info.php?id=99999&gold=" + user_id;
    }

    public static String getIntegralUrl(String user_id) {
        // The user id is the value of the "point" parameter.
        return sDomainWww + "shop/index.php?point" + "=" + user_id;
    }

    public static String getBeautyMalllUrl() {
        return "http://www.mall.example/jifen/shop.php";
    }

    public static String getGoldHelpUrl() {
        return "http://www.chat.example/app/help/gold.html";
    }

    public static String getIntegralHelpUrl() {
        return "http://www.chat.example/app/help/point.html";
    }

    public static String getAddAdventureUrl() {
        // The adventure URLs read the current user id from Config when called, so a user must be
        // set at that time.
        return sDomain + "found.php?action=addAdventure&userid=" + Config.getUserId();
    }

    public static String getMatchAdventureUserUrl() {
        // Config.getUser(true) must return a user object, because getSex is called on it directly.
        return sDomain + "found.php?action=getAdventureUser&userid=" + Config.getUserId() + "&sex=" + Config.getUser(true).getSex();
    }

    public static String getCancelAdventureUrl() {
        return sDomain + "found.php?action=cancelAdventure&userid=" + Config.getUserId();
    }

    public static String getLeaveAdventureUrl(String channel, String action) {
        // type and count are added together, and only when channel is non-empty; otherwise action
        // is ignored.
        String url = sDomain + "found.php?action=leaveAdventure&userid=" + Config.getUserId() + "&sex=" + Config.getUser(true).getSex();

        if (!TextUtils.isEmpty(channel)) {
            url += "&type=" + channel;
            url += "&count=" + action;
        }

        return url;
    }

    public static String getPersonalsInfoListUrl(int page, String sex, int limit) {
        // A null or "" sex leaves out the sex parameter, so the list is not filtered by sex.
        return sex != null && !sex.equals("") ? sDomain + "a-info-umarr.do?" + "page=" + page + "&sex=" + sex + "&limit=" + limit : sDomain + "a-info-umarr.do?" + "page=" + page + "&limit=" + limit;
    }

    public static String getMyPersonalsUrl(String userId) {
        return sDomain + "notice.php?action=getUserNotice&userid=" + userId;
    }

    public static String getUserNoticeUrl(String userId, String noticeId, String my_advantage, String like_friend, String imgs, String content, String tag) {
        // Every argument is joined unencoded. noticeId goes under "type" and tag under "sex".
        return sDomain + "a-info-smarr.do?userid=" + userId + "&my_advantage=" + my_advantage + "&like_friend=" + like_friend + "&type=" + noticeId + "&img=" + imgs + "&user_content=" + content + "&sex=" + tag;
    }

    public static String getBrushListUrl(String userId) {
        return sDomain + "notice.php?action=brushList&userid=" + userId;
    }

    public static String getUpdataUserRersonalsUrl() {
        return sDomain + "notice.php?action=updataUserRersonals";
    }

    public static String getDeletetUserNoticeUrl() {
        // The path here starts with "/", and it is joined directly after sDomain.
        return sDomain + "/notice.php?action=deletetUserNotice";
    }

    public static String getIsUserRersonalsUrl(String notice_id, String current_id) {
        return sDomain + "/notice.php?action=isUserRersonals&notice_id=" + notice_id + "&current_id=" + current_id;
    }

    public static String getUserAuthUrl(String idCard, String realName, String imgUrl) {
        // All three values are passed through Uri.encode, unlike most builders here.
        return sDomain + "a-info-auauth.do?idCard=" + Uri.encode(idCard) + "&real_name=" + Uri.encode(realName) + "&img=" + Uri.encode(imgUrl);
    }

    public static String getMobileAuthUrl(String phone) {
        return sDomain + "a-info-mauth.do?phone=" + phone;
    }

    public static String getUserMobileAuthUrl(String authCode) {
        return sDomain + "a-info-smauth.do?auth=" + authCode;
    }

    public static String getfindUserPwdUrl(String authCode) {
        return sDomain + "a-info-fpwd.do?auth=" + authCode;
    }

    public static String getUserAuthListUrl() {
        return sDomain + "user.php?action=getUserAuthList";
    }


    public static String getBindUserAccountUrl(String user_name, String rName) {
        return sDomain + "a-info-baccount.do?user_name=" + user_name + "&user_pwd=" + rName;
    }

    public static String getAlterUserPwdUrl(String new_user_pwd, String old_user_pwd) {
        // Both passwords are encoded with Uri.encode before they are joined into the query.
        return sDomain + "a-info-upwd.do?new_user_pwd=" + Uri.encode(new_user_pwd) + "&old_user_pwd=" + Uri.encode(old_user_pwd);
    }

    public static String getUserNameUrl(String name, String type) {
        return sDomain + "a-info-rname.do?name=" + name + "&type=" + type;
    }

    public static String getUserRersonalsListeUrl(int type, int page, int limit) {
        return sDomain + "notice.php?action=getUserRersonalsList" + "&type=" + type + "&page=" + page + "&limit=" + limit;
    }

    public static String getRandomQA(String uid, boolean isNoQuestion) {
        // isNoQuestion adds "&type=2". getRandomQA_new uses the same rule on the a-info-getQa.do
        // endpoint.
        return sDomain + "user.php?action=getRandQa&to_client_id=" + uid + (isNoQuestion ? "&type=2" : "");
    }

    public static String getRandomQA_new(String uid, boolean isNoQuestion) {
        return sDomain + "a-info-getQa.do?to_client_id=" + uid + (isNoQuestion ? "&type=2" : "");
    }

    public static String getUserBindInfo() {
        return sDomain + "a-info-gbinfo.do";
    }

    public static String getUserPowerListUrl() {
        return sDomain + "a-info-uplist.do";
    }

    public static String updateUserBasicInfoUrl() {
        // Both flags are fixed: regist=1 and type=android.
        return sDomain + "a-info-ubinfo.do?regist=1&type=android";
    }

    public static String getPresentMallListUrl(int page, int limit) {
        return sDomain + "a-gift-pmlist.do?type=0&page=" + page + "&limit=" + limit;
    }

    public static String getPresentBuyListUrl(String giftId, String receiverId) {
        return sDomain + "a-gift-bpresent.do?pid=" + giftId + "&toid=" + receiverId;
    }

    public static String getPresentReceiveUrl(String giftId) {
        return sDomain + "a-gift-rpresent.do?upid=" + giftId;
    }

    public static String getUserPresentCountUrl() {
        return sDomain + "a-gift-upcount.do";
    }

    public static String getTaskListUrl() {
        return sDomain + "a-task-tlist.do?appid=" + PublishConfig.APP_ID;
    }

    public static String getRecommendUrl(int limit) {
        // A limit of zero or less leaves out the limit parameter. For example, 0 gives
        // "...ruser.do?a=1" and 8 gives "...ruser.do?a=1&limit=8".
        return sDomain + "a-info-ruser.do?a=1" + (limit > 0 ? "&limit=" + limit : "");
    }

    public static String getpushAllMsgUrl() {
        return sDomain + "found.php?action=pushAllMsg";
    }

    public static String getFinishTaskUrl(String tid) {
        // The task URLs all send PublishConfig.APP_ID and then the task id.
        return sDomain + "a-task-ftask.do?appid=" + PublishConfig.APP_ID + "&tid=" + tid;
    }

    public static String getReceiveRewardUrl(String tid) {
        return sDomain + "a-task-rreward.do?appid=" + PublishConfig.APP_ID + "&tid=" + tid;
    }

    public static String getStatisticsTaskUrl(String tid) {
        return sDomain + "a-task-stask.do?appid=" + PublishConfig.APP_ID + "&tid=" + tid;
    }

    public static String getPresentListUrl(String userId, int state, int page, int limit) {
        // A state of -1 means no state filter, so the state parameter is left out. Any other
        // value, such as 0, is sent as "&state=0".
        boolean isStateMore = state == -1;

        return sDomain + "a-gift-urplist.do?userid=" + userId + "&page=" + page
                + "&limit=" + limit + (isStateMore ? "" : "&state=" + state);
    }

    public static String getRankGuideUrl() {
        return sDomainWww + "app/help/userGuide_3_4.html";
    }

    public static String getPayBurnUrl(String target, int payNum, String url) {
        // The image URL is passed as the img_url value without encoding, so any "&" it contains
        // would split the query.
        return sDomain + "found.php?action=buyPicture&to_id=" + target + "&price=" + payNum + "&img_url=" + url;
    }

    public static String getNowpaylyUrl() {
        return sDomainPay + "nowpayal/sign.php";
    }

    public static String getHornRuleUrl() {
        return sDomainWww + "app/help/hornRule.html";
    }

    public static String getFocusListUrl(String sex) {
        return sDomain + "a-focus-flist.do?sex=" + sex;
    }

    public static String getRobFocusUrl(String oldUid) {
        // The previous holder's id is sent under the "olduid" key.
        return sDomain + "a-focus-afocus.do?olduid=" + oldUid;
    }

    public static String initInfoData() {
        return sDomain + "a-info-fOpen.do";
    }
}
