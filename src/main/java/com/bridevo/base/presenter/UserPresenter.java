/*
 * Wraps the app's user-related web calls behind one lazily created shared instance. Most public
 * request methods build a JsonRequest whose URL comes from WebConfig, optionally attach POST
 * parameters built by the private JSON formatters here, and hand the request with an anonymous
 * listener to httpClient.a. Most listeners turn a request failure into onError(2, message), a
 * response that fails WebConfig.checkResponseStatus into onError(1, message), and a passing
 * response into onSuccess. Login, registration and the privilege loaders also write what they
 * receive into the static Config state. Later calls, such as the blacklist and favorite requests,
 * read the current user id and profile back from Config. The GDBlackList and IUserPower overloads
 * adapt the callback-based calls to simpler single-method listeners.
 */
package com.bridevo.base.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.g.a.a.c_2;
import com.g.a.a.c.a.e;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.v;
import com.bridevo.base.MyApp;
import com.bridevo.base.config.CacheKey;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Account;
import com.bridevo.base.model.Black;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.FriendCondition;
import com.bridevo.base.model.Login;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.Register;
import com.bridevo.base.model.User;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.BlackListJson;
import com.bridevo.base.webservices.json.FavoriteCountJson;
import com.bridevo.base.webservices.json.FriendConditionJson;
import com.bridevo.base.webservices.json.LoginJson;
import com.bridevo.base.webservices.json.RegisterJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.UserJson;
import com.bridevo.base.webservices.json.UserListJson;
import com.bridevo.base.webservices.json.UserPowerJson;
import com.bridevo.base.webservices.json.UserPowerResponse;
import com.bridevo.base.webservices.json.wapper.PagerJson;

import org.litepal.crud.DataSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state apart from the singleton. Every request method takes the HTTP client and the
 * callback as arguments instead of keeping them in fields.
 */
public class UserPresenter {

    /**
     * Created on the first getInstance call and kept afterwards. Only getInstance assigns it.
     */
    private static UserPresenter instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserPresenter() {
    }

    /**
     * Uses double-checked locking on the class object. The lock is only taken while instance is
     * still null, so later calls return without synchronizing.
     */
    public static UserPresenter getInstance() {

        if (instance == null) {

            synchronized (UserPresenter.class) {
                // Checked again under the lock because two threads may both have passed the outer
                // check. Without this check, each of them would create its own instance.
                if (instance == null) {

                    instance = new UserPresenter();

                }
            }

        }

        return instance;

    }

    // Escapes characters that would end or break a JSON string value
    private static String escapeJson(String value) {
        // Null passes through unchanged. Callers concatenate the result into quotes, so a null key
        // or value ends up as the quoted text null in the JSON.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. Doing that after the quote step would also double the
        // backslashes just added for the quotes. Example: input a"b becomes a\"b, and C:\x becomes
        // C:\\x.
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Builds the POST value {"ids":[...]} from the conversations' user ids. It skips the first
     * conversation when its user id is empty and never sends more than 80 entries.
     */
    private String formatUserIdsJson(List<Conversation> conversations) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ids\":[");
        int index = 0;
        // Only the first conversation is checked for an empty id. Empty ids further down the list
        // are still sent as "".
        if (conversations.size() > 0) {
            if (TextUtils.isEmpty(conversations.get(0).getUser_id())) {
                index = 1;
            }
        }

        // at most 80 ids are sent
        int end = Math.min(conversations.size(), 80);
        // Worked example: ids ["", "a", "b"] give index 1 and end 3. At i=1, "a" is appended with
        // a comma because 1 != end-1. At i=2, "b" is appended without one, yielding
        // {"ids":["a","b"]}. With 100 conversations end is 80, so positions 80 and beyond are
        // dropped.
        for (int i = index; i < end; i++) {
            // The comma is left off only at end - 1, so the array never has a trailing comma. When
            // index equals end, as with a single conversation whose id is empty, the loop runs
            // zero times and the array is empty.
            if (i != end - 1) {
                sb.append("\"" + conversations.get(i).getUser_id() + "\",");
            } else {
                sb.append("\"" + conversations.get(i).getUser_id() + "\"");
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the filter body for getUserList: type, page and limit as bare numbers, then each map
     * entry as a string member of conditions. Example: type 1, page 2, limit 20 and {age=20-30}
     * give {"type":1,"page":2,"limit":20,"conditions":{"age":"20-30"}}. A null or empty map gives
     * "conditions":{}.
     */
    private String formatConditionJson(int type, int pageIndex, int pageSize,
                                       HashMap<String, String> hashMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":");
        sb.append(type);
        sb.append(",\"page\":");
        sb.append(pageIndex);
        sb.append(",\"limit\":");
        sb.append(pageSize);
        sb.append(",");
        sb.append("\"conditions\":{");

        if (hashMap != null) {
            // Entries follow HashMap iteration order rather than insertion order. getUserList
            // derives its cache key from the resulting string.
            Iterator<Map.Entry<String, String>> iterator = hashMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator
                        .next();
                String field = entry.getKey();
                String operation = entry.getValue();
                sb.append("\"" + escapeJson(field) + "\":");
                sb.append("\"" + escapeJson(operation) + "\"");
                // Checking hasNext after consuming the current entry is what keeps the separator
                // off the last member.
                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }
        }

        sb.append("}");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Builds the body for updateUserInfo: the current Config user id plus one {name, value} object
     * per map entry. Example: {nick=Tom} gives
     * {"userid":"…","userInfo":[{"name":"nick","value":"Tom"}]}. A null map sends an empty
     * userInfo array.
     */
    private String formatUserInfoJson(HashMap<String, String> hashMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"userid\":\"");
        // Read from Config at call time, which login fills in through setUserId.
        sb.append(Config.getUserId());
        sb.append("\",");

        sb.append("\"userInfo\":[");

        if (hashMap != null) {
            Iterator<Map.Entry<String, String>> iterator = hashMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator
                        .next();
                String field = entry.getKey();
                String operation = entry.getValue();

                // Each entry becomes a separate object in an array rather than a member of one
                // object, unlike formatConditionJson.
                sb.append("{\"name\":\"" + escapeJson(field) + "\",");
                sb.append("\"value\":\"" + escapeJson(operation) + "\"}");

                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Turns the filter map into the GET URL for updateFriendConditionInfo by picking out five
     * known keys. Other keys are ignored, and absent ones stay null when passed to WebConfig.
     */
    private String getFriendUpdateUrl(HashMap<String, String> hashMap) {

        String age = null;
        String address = null;
        String heigth = null;
        String income = null;
        String edu = null;
        if (hashMap != null) {
            Iterator<Map.Entry<String, String>> iterator = hashMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator
                        .next();
                String field = entry.getKey();
                String operation = entry.getValue();
                // Keys must match exactly: age, addr, height, edu and income. A map holding only
                // addr=X passes address X and null for the other four.
                if ("age".equals(field)) {
                    age = operation;
                } else if ("addr".equals(field)) {
                    address = operation;
                } else if ("height".equals(field)) {
                    heigth = operation;
                } else if ("edu".equals(field)) {
                    edu = operation;
                } else if ("income".equals(field)) {
                    income = operation;
                }
            }
        }

        // Arguments go in the order user id, address, age, height, edu, income, which differs from
        // the order the locals are declared. Keep this order aligned with
        // getUpdateFriendConditionUrl's parameters.
        return WebConfig.getUpdateFriendConditionUrl(Config.getUserId(),
                address, age, heigth, edu, income);
    }

    /**
     * Shortcut for the non-detail form of the single-user request.
     */
    public void getUserInfo(c_2 httpClient, final PCallBack<User> callBack,
                            String userId) {
        getUserInfo(httpClient, callBack, userId, false);
    }


    /**
     * Requests one user's profile by id, with detail forwarded into the URL. On a passing status,
     * the UserJson result goes straight to onSuccess.
     */
    public void getUserInfo(c_2 httpClient, final PCallBack<User> callBack,
                            String userId, boolean detail) {

        JsonRequest jsonRequest = new JsonRequest<UserJson>(UserJson.class);
        jsonRequest.setUrl(WebConfig.getUserInfoUrl(userId, detail));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<UserJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        // Code 2 marks a request that produced no usable response, as opposed to
                        // code 1 for a response the status check rejected. Most listeners in this
                        // class keep that split; register and pushRecommendMessageToUserList add
                        // their own cases.
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserJson arg0) {
                        // Uses the three-argument status check with (false, true). The flags
                        // differ between methods here, so copy the variant of the method being
                        // changed rather than assuming one.
                        if (WebConfig.checkResponseStatus(arg0, false, true)) {
                            callBack.onSuccess(arg0.getResult());
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Like getUserInfo but against getUserInfosUrl, always with the detail flag false. The result
     * type and error codes are the same.
     */
    public void getUserInfos(c_2 httpClient, final PCallBack<User> callBack,
                             String userId) {

        JsonRequest jsonRequest = new JsonRequest<UserJson>(UserJson.class);
        jsonRequest.setUrl(WebConfig.getUserInfosUrl(userId, false));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<UserJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0, false, true)) {
                            callBack.onSuccess(arg0.getResult());
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches profiles for the users of several conversations in one POST. The ids are formatted
     * by formatUserIdsJson, so at most 80 users are asked for.
     */
    public void getUserInfoListByIds(c_2 httpClient,
                                     final PCallBack<List<User>> callBack,
                                     List<Conversation> sessions) {

        JsonRequest jsonRequest = new JsonRequest<UserListJson>(
                UserListJson.class);
        jsonRequest.setUrl(WebConfig.getUserInfoByIds());
        HashMap<String, String> post = new HashMap<String, String>();
        // The whole JSON text goes in a single form field named ids.
        post.put("ids", formatUserIdsJson(sessions));
        jsonRequest.setPostParameters(post);

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<UserListJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserListJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            // Unlike the single-user calls, the list sits one level deeper, under
                            // getResult().getData().
                            callBack.onSuccess(arg0.getResult().getData());
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });
    }

    /**
     * Logs in with a user name and password. When both are empty, it calls the validate-user URL
     * instead, which carries no credentials. On success it stores token, id and user in Config
     * before the callback runs, so the callback can already read them.
     */
    public void login(c_2 httpClient,
                      final PCallBack<Login> callBack, final String userName, String userPwd) {

        JsonRequest jsonRequest = new JsonRequest<LoginJson>(LoginJson.class);
        // Both must be empty to take this branch. If only one is empty, the login URL is still
        // used with the other value.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPwd)) {
            jsonRequest.setUrl(WebConfig.getValidateUserUrl());
        } else {
            // Passwords of 32 characters or more are sent exactly as given; shorter ones are first
            // passed through l.a. Example: a 6-character password goes through l.a, while a
            // 32-character value is used unchanged.
            if (!TextUtils.isEmpty(userPwd) && userPwd.length() < 32) {
                userPwd = l.a(userPwd);

            }
            jsonRequest.setUrl(WebConfig.getLoginUrl(userName, userPwd));
        }

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<LoginJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(LoginJson arg0) {
                        // Both flags are true here, as in register. The result is then read with
                        // getJsonResult, and a null result is reported as code 1.
                        if (WebConfig.checkResponseStatus(arg0, true, true)) {
                            Login loginResult = WebConfig.getJsonResult(arg0);
                            if (loginResult == null) {
                                callBack.onError(1,
                                        arg0.getMessage());
                                return;
                            }
                            // Token and id are saved before the user object, whether or not the
                            // result contains a user.
                            Config.setUserToken(loginResult
                                    .getToken());
                            Config.setUserId(loginResult
                                    .getId());

                            if (loginResult != null && loginResult.getUser() != null) {
                                Config.setUser(loginResult.getUser());
                                if (!TextUtils.isEmpty(loginResult.getUser()
                                        .getUser_pwd())) {

                                    // This first call reads Config's login id and password before
                                    // they are overwritten below, so it runs with the values held
                                    // before this login. Moving it after the setters would make it
                                    // repeat the second call.
                                    v.a(
                                            (Context) MyApp.instance,
                                            Config.getUserLoginId(),
                                            (Object) Config.getUserLoginPwd());

                                    // The stored login id comes from the returned user's id, not
                                    // from userName. The stored password is the server's user_pwd,
                                    // not the typed one.
                                    Config.setUserLoginId(loginResult
                                            .getUser().getId());
                                    Config.setUserLoginPwd(loginResult
                                            .getUser().getUser_pwd());

                                    // Second call, now with the id and password just taken from
                                    // the response.
                                    v.a(
                                            (Context) MyApp.instance,
                                            Config.getUserLoginId(),
                                            (Object) Config.getUserLoginPwd());

                                    //切换账号保存
                                    v.a(
                                            (Context) MyApp.instance,
                                            userName,
                                            (Object) Config.getUserLoginPwd());
                                }
                            }
                            // Reached even when the result has no user; in that case only token
                            // and id were updated.
                            callBack.onSuccess(loginResult);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Registers by mobile number and type. On success it records the new login id and password in
     * Config the same way login does, and ensures a local Account row exists for the new user id.
     * It does not set the token or user id in Config.
     */
    public void register(c_2 httpClient,
                         final PCallBack<Register> callBack, String mobile, int type) {

        JsonRequest jsonRequest = new JsonRequest<RegisterJson>(RegisterJson.class);
        jsonRequest.setUrl(WebConfig.getRegisterUrl(mobile, type));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<RegisterJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(RegisterJson arg0) {
                        // A passing status with a null result or null user is not treated as
                        // success; see the else branch below.
                        if (WebConfig.checkResponseStatus(arg0, true, true)) {
                            Register registerResult = WebConfig.getJsonResult(arg0);

                            if (registerResult != null && registerResult.getUser() != null) {
                                if (!TextUtils.isEmpty(registerResult.getUser()
                                        .getUser_pwd())) {

                                    // As in login, this first call uses the login id and password
                                    // Config held before this registration.
                                    v.a(
                                            (Context) MyApp.instance,
                                            Config.getUserLoginId(),
                                            (Object) Config.getUserLoginPwd());

                                    Config.setUserLoginId(registerResult
                                            .getUser().getId());
                                    Config.setUserLoginPwd(registerResult
                                            .getUser().getUser_pwd());

                                    v.a(
                                            (Context) MyApp.instance,
                                            Config.getUserLoginId(),
                                            (Object) Config.getUserLoginPwd());
                                }

                                // The Account object is created up front but only filled and saved
                                // when the query below finds no row.
                                Account account = new Account();
                                // LitePal query selecting only the id column of Account rows whose
                                // account equals the new user's id. It serves purely as an
                                // existence check.
                                List<Account> queryAccountResult = DataSupport
                                        .select("id")
                                        .where("account = ?",
                                                registerResult.getUser().getId())
                                        .find(Account.class);
                                // Saving only when nothing matches keeps one Account row per
                                // account id. Registering the same id twice leaves the table
                                // unchanged.
                                if (queryAccountResult == null
                                        || queryAccountResult.size() == 0) {
                                    account.setAccount(registerResult
                                            .getUser().getId().toString());
                                    account.save();
                                }
                                callBack.onSuccess(WebConfig.getJsonResult(arg0));
                            } else {
                                // Code 2 here comes from a response that passed the status check
                                // but carried no user. For register, code 2 therefore does not
                                // always mean the request itself failed.
                                callBack.onError(
                                        2,
                                        "\u6ce8\u518c\u6210\u529f\uff0c\u4f46\u662f\u7528\u6237\u4e3a\u7a7a\uff0c\u6309\u6ce8\u518c\u5931\u8d25\u5904\u7406");
                                // q.a receives the same fixed text the callback gets.
                                q.a("\u6ce8\u518c\u6210\u529f\uff0c\u4f46\u662f\u7528\u6237\u4e3a\u7a7a\uff0c\u6309\u6ce8\u518c\u5931\u8d25\u5904\u7406");
                            }
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Loads the current user's privileges and stores them with Config.setUserPower before
     * notifying the caller. A null callback is accepted, in which case only Config is updated.
     */
    public void getUserPower(c_2 httpClient,
                             final PCallBack<UserPower> callBack) {

        JsonRequest jsonRequest = new JsonRequest<UserPowerJson>(
                UserPowerJson.class);
        jsonRequest.setUrl(WebConfig.getUserPowerListUrl());
        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<UserPowerJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        if (null != callBack) {
                            callBack.onError(2,
                                    arg0.getMessage());
                        }
                    }

                    @Override
                    public void onRequestSuccess(UserPowerJson arg0) {
                        // Uses the two-argument status check, unlike most methods here. Whatever
                        // getJsonResult returns is stored in Config as is.
                        if (WebConfig.checkResponseStatus(arg0, false)) {
                            UserPower userPower = WebConfig.getJsonResult(arg0);
                            Config.setUserPower(userPower);
                            if (null != callBack) {
                                callBack.onSuccess(userPower);
                            }
                        } else {
                            if (null != callBack) {
                                callBack.onError(1,
                                        arg0.getMessage());
                            }
                        }
                    }
                });

    }

    /**
     * Pages through users matching a type and filter map. The filter JSON is both the POST field
     * data and the input to CacheKey.getUserList, so type, page, size and every filter entry take
     * part in the cache key.
     */
    public void getUserList(c_2 httpClient,
                            final PPageCallBack<List<User>> callBack, int type,
                            int pageIndex, int pageSize,
                            HashMap<String, String> hashMap) {

        JsonRequest jsonRequest = new JsonRequest<UserListJson>(
                UserListJson.class);
        jsonRequest.setUrl(WebConfig.getUserInfoListUrl());

        HashMap<String, String> post = new HashMap<String, String>();
        String parames = formatConditionJson(type, pageIndex, pageSize, hashMap);
        post.put("data", parames);
        jsonRequest.setPostParameters(post);
        // This form of httpClient.a also takes the cache key and -1L, unlike the plain requests;
        // getRankUserList uses the same form.
        httpClient.a(jsonRequest,
                CacheKey.getUserList(parames),
                -1L,
                new com.g.a.a.e.b.c_2<UserListJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserListJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            // Hands on both the list and its pager, read through WebConfig's list
                            // helpers.
                            callBack.onSuccess(
                                    WebConfig.getListJsonResult(arg0),
                                    WebConfig.getListJsonPager(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Sends changed profile fields for the current user as the POST field data built by
     * formatUserInfoJson. A passing status with a null result is still reported as code 1.
     */
    public void updateUserInfo(c_2 httpClient,
                               final PCallBack<OString> callBack,
                               HashMap<String, String> hashMap) {

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(WebConfig.getUpdateUserInfoUrl());

        HashMap<String, String> post = new HashMap<String, String>();
        String parames = formatUserInfoJson(hashMap);
        post.put("data", parames);
        jsonRequest.setPostParameters(post);

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            OString registerResult = WebConfig.getJsonResult(arg0);
                            if (registerResult != null) {
                                callBack.onSuccess(registerResult);
                            } else {
                                callBack.onError(1,
                                        arg0.getMessage());
                            }
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Reads the friend-condition record for the given userId, which need not be the current user.
     */
    public void getFriendConditionInfo(c_2 httpClient,
                                       final PCallBack<FriendCondition> callBack, String userId) {

        JsonRequest jsonRequest = new JsonRequest<FriendConditionJson>(
                FriendConditionJson.class);
        jsonRequest.setUrl(WebConfig.getFriendConditionUrl(userId));
        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<FriendConditionJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(FriendConditionJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(WebConfig.getJsonResult(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Saves the current user's friend conditions through a GET URL built by getFriendUpdateUrl, so
     * only the five keys it recognises are sent.
     */
    public void updateFriendConditionInfo(c_2 httpClient,
                                          final PCallBack<OString> callBack,
                                          HashMap<String, String> hashMap) {

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(getFriendUpdateUrl(hashMap));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(WebConfig.getJsonResult(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Pages through a ranking list. Page, size and type go into both the URL and
     * CacheKey.getRankList, so each combination has its own cache key.
     */
    public void getRankUserList(c_2 httpClient,
                                final PPageCallBack<List<User>> callBack, int type,
                                int pageIndex, int pageSize) {

        JsonRequest jsonRequest = new JsonRequest<UserListJson>(
                UserListJson.class);
        jsonRequest.setUrl(WebConfig.getRankUserListUrl(pageIndex,
                pageSize, type));

        httpClient.a(jsonRequest,
                CacheKey.getRankList(pageIndex, pageSize, type),
                -1L,
                new com.g.a.a.e.b.c_2<UserListJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {
                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserListJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(
                                    WebConfig.getListJsonResult(arg0),
                                    WebConfig.getListJsonPager(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Shortcut passing 0 for getgender.
     */
    public void getGridRecommendUserList(c_2 httpClient,
                                         final PPageCallBack<List<User>> callBack) {

        getGridRecommendUserList(httpClient, callBack, 0);

    }

    /**
     * Requests the recommended-users grid, with getgender forwarded into the URL. Unlike
     * getUserList and getRankUserList, it passes no cache key.
     */
    public void getGridRecommendUserList(c_2 httpClient,
                                         final PPageCallBack<List<User>> callBack, int getgender) {

        JsonRequest jsonRequest = new JsonRequest<UserListJson>(
                UserListJson.class);
        jsonRequest.setUrl(WebConfig.getRecommendUrl(getgender));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<UserListJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(UserListJson arg0) {

                        if (WebConfig.checkResponseStatus(arg0, false, true)) {
                            callBack.onSuccess(
                                    WebConfig.getListJsonResult(arg0),
                                    WebConfig.getListJsonPager(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Sends one message to several users in a single POST. A null or empty user list returns at
     * once without sending anything and without calling the callback, so the caller gets no answer
     * in that case.
     */
    public void pushRecommendMessageToUserList(c_2 httpClient,
                                               final PCallBack<OString> callBack, List<String> userList,
                                               String content) {

        if (userList == null || userList.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Ids are joined with hyphens and no trailing separator: [u1, u2, u3] gives u1-u2-u3.
        for (int i = 0; i < userList.size(); i++) {
            sb.append(userList.get(i));
            if (i < userList.size() - 1) {
                sb.append("-");
            }
        }

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Both values go as form fields, users and msg; content is sent as given.
        hashMap.put("users", sb.toString());
        hashMap.put("msg", content);
        jsonRequest.setPostParameters(hashMap);
        jsonRequest.setUrl(WebConfig.getpushAllMsgUrl());

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0, false, true)) {

                            // The server message is copied onto the result object through
                            // setExt_additional_message, so the caller receives it along with the
                            // result.
                            OString jsonResult = arg0.getResult();
                            jsonResult.setExt_additional_message(arg0
                                    .getMessage());
                            callBack.onSuccess(jsonResult);
                        } else {
                            // Status code 202 is singled out as error code 3, so callers can tell
                            // it apart from other refusals, which stay code 1.
                            if (arg0.getCode() == 202) {
                                callBack.onError(3,
                                        arg0.getMessage());
                            } else {
                                callBack.onError(1,
                                        arg0.getMessage());
                            }
                        }
                    }
                });

    }

    /** Answer of getUserPower(c_2, IUserPower): the server's answer, or null when the request failed. */
    public interface IUserPower {
        void userPowerCallback(UserPowerResponse response);
    }

    /**
     * Answer of the chat's blacklist calls: for checkBlackList 0 when the user is not in my
     * blacklist and 1 when he is; for addToBlackList/deleteFromBlackList 0 when done, 1 when the
     * server refused, 2 when the request failed.
     */
    public interface GDBlackList {
        void callBackResult(int result);
    }

    /** Reloads my privileges into Config and hands the answer on. */
    public void getUserPower(c_2 httpClient, final IUserPower callBack) {
        // Typed as UserPowerResponse rather than UserPowerJson, so the caller receives the whole
        // response instead of just the UserPower result.
        JsonRequest<UserPowerResponse> jsonRequest = new JsonRequest<UserPowerResponse>(UserPowerResponse.class);
        jsonRequest.setUrl(WebConfig.getUserPowerListUrl());
        httpClient.a(jsonRequest, new com.g.a.a.e.b.c_2<UserPowerResponse>() {
            @Override
            public void onRequestFailure(e arg0) {
                arg0.printStackTrace();
                if (null != callBack) {
                    callBack.userPowerCallback(null);
                }
            }

            @Override
            public void onRequestSuccess(UserPowerResponse arg0) {
                // Config is updated only when the status passes, but the callback below runs
                // either way with the full response, so callers must check its status themselves.
                // A failed request gives null instead.
                if (WebConfig.checkResponseStatus(arg0, false)) {
                    Config.setUserPower(WebConfig.getJsonResult(arg0));
                }
                if (null != callBack) {
                    callBack.userPowerCallback(arg0);
                }
            }
        });
    }

    /** Whether userId is in my blacklist (an empty or unreadable list counts as not). */
    public void checkBlackList(c_2 httpClient, final GDBlackList callBack, final String userId) {
        // Delegates to the paged blacklist request for the user in Config and searches the
        // returned list here, so the whole list is fetched for one lookup.
        checkBlackList(httpClient, new PPageCallBack<List<Black>>() {
            @Override
            public void onSuccess(List<Black> data, PagerJson pager) {
                int result = 0;
                // A null list, or no entry whose black id equals userId, leaves result at 0, and a
                // null userId never matches. The loop keeps going after a match, which does not
                // change the result.
                if (data != null) {
                    for (Black black : data) {
                        if (userId != null && userId.equals(black.getBlack_id())) {
                            result = 1;
                        }
                    }
                }
                callBack.callBackResult(result);
            }

            @Override
            public void onError(int code, String message) {
                // Any error, including a failed request, reports 0, the same as not blacklisted.
                callBack.callBackResult(0);
            }
        });
    }

    /**
     * Maps the StringJson callback onto GDBlackList: 0 on success, otherwise the error code
     * itself, which is 1 for a refused status and 2 for a failed request.
     */
    public void addToBlackList(c_2 httpClient, final GDBlackList callBack, String userId) {
        addToBlackList(httpClient, new PCallBack<StringJson>() {
            @Override
            public void onSuccess(StringJson data) {
                callBack.callBackResult(0);
            }

            @Override
            public void onError(int code, String message) {
                callBack.callBackResult(code);
            }
        }, userId);
    }

    /**
     * Same mapping as addToBlackList: 0 on success, and the error code 1 or 2 otherwise.
     */
    public void deleteFromBlackList(c_2 httpClient, final GDBlackList callBack, String userId) {
        deleteFromBlackList(httpClient, new PCallBack<StringJson>() {
            @Override
            public void onSuccess(StringJson data) {
                callBack.callBackResult(0);
            }

            @Override
            public void onError(int code, String message) {
                callBack.callBackResult(code);
            }
        }, userId);
    }

    /**
     * Fetches the blacklist of the user currently in Config and returns the entries with their
     * pager. There is no parameter for another user.
     */
    public void checkBlackList(c_2 httpClient,
                               final PPageCallBack<List<Black>> callBack) {

        JsonRequest jsonRequest = new JsonRequest<BlackListJson>(
                BlackListJson.class);
        jsonRequest.setUrl(WebConfig.getBlackListUrl(Config
                .getUserId()));
        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<BlackListJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(BlackListJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(
                                    WebConfig.getListJsonResult(arg0),
                                    WebConfig.getListJsonPager(arg0));
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Adds userId to the current user's blacklist. The URL also carries the current user's name
     * and image from Config.getUser(), so a user object must already be in Config, as login sets
     * it, before this is called.
     */
    public void addToBlackList(c_2 httpClient,
                               final PCallBack<StringJson> callBack, String userId) {

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(WebConfig.getUpdateBlackUserUrl(
                Config.getUserId(), userId, Config.getUser()
                        .getUser_name(), Config.getUser().getImg()));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            // The raw StringJson is passed on rather than getJsonResult, matching
                            // the PCallBack<StringJson> type.
                            callBack.onSuccess(arg0);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes userId from the current user's blacklist. Only the two ids go into the URL, so
     * unlike addToBlackList no Config user object is read.
     */
    public void deleteFromBlackList(c_2 httpClient,
                                    final PCallBack<StringJson> callBack, String userId) {

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(WebConfig.getDeleteBlackUserUrl(
                Config.getUserId(), userId));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(arg0);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches counts for the current user via getUserVisitCountUrl. The whole FavoriteCountJson is
     * passed on rather than its result, so the caller reads the counts from the response object.
     */
    public void getFavoriteCount(c_2 httpClient,
                                 final PCallBack<FavoriteCountJson> callBack) {

        JsonRequest jsonRequest = new JsonRequest<FavoriteCountJson>(
                FavoriteCountJson.class);
        jsonRequest.setUrl(WebConfig.getUserVisitCountUrl(Config
                .getUserId()));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<FavoriteCountJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(FavoriteCountJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(arg0);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });
    }

    /**
     * Marks or unmarks picId as a favorite for the current user. isFavorite goes into the URL, so
     * one method serves both directions.
     */
    public void updateFavoriteBtn(c_2 httpClient,
                                  final PCallBack<StringJson> callBack, String picId,
                                  boolean isFavorite) {

        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(WebConfig.getUpdateFavoriteUrl(
                Config.getUserId(), picId, isFavorite));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        if (WebConfig.checkResponseStatus(arg0)) {
                            callBack.onSuccess(arg0);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }

    /**
     * Records a visit. The visited userId is the first URL argument and the current user's id from
     * Config is the second, so the order must follow getUpdateVisitUrl's parameters.
     */
    public void setVisitUserInfo(c_2 httpClient,
                                 final PCallBack<StringJson> callBack, String userId) {
        JsonRequest jsonRequest = new JsonRequest<StringJson>(
                StringJson.class);
        jsonRequest.setUrl(WebConfig.getUpdateVisitUrl(userId,
                Config.getUserId()));

        httpClient.a(jsonRequest,
                new com.g.a.a.e.b.c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e arg0) {

                        arg0.printStackTrace();
                        callBack.onError(2,
                                arg0.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(StringJson arg0) {
                        // Uses the (false, true) status check, as getUserInfo does, and hands on
                        // the raw StringJson.
                        if (WebConfig.checkResponseStatus(arg0, false, true)) {
                            callBack.onSuccess(arg0);
                        } else {
                            callBack.onError(1,
                                    arg0.getMessage());
                        }
                    }
                });

    }
}
