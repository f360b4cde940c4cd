package com.bridevo.server;

import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The endpoints of the backend stand-in, each computed from the request and the store.
 */
final class Api {

    static final int CODE_CACHED = 201;
    static final int CODE_EMPTY = 500;
    static final int CODE_USER_INVALID = 501;

    private Api() {
    }

    static void register(BackendServer server) {
        Store store = server.store;

        // 字典: only a newer version than the app's is sent
        server.route("a-file-rccon.do", call -> {
            long version = Long.parseLong(call.param("v").isEmpty() ? "0" : call.param("v"));
            return store.dictVersion() > version ? ok(store.dict) : fail(CODE_CACHED, "");
        });

        // 启动页背景
        server.route("config.php:getRecommendCon", call -> {
            List<Map<String, Object>> list = store.starts(call.param("recommendid"));
            return list.isEmpty() ? fail(CODE_EMPTY, "") : ok(page(list, 1, list.size(), list.size()));
        });

        // 登录: by name and md5 password, or the stored login by its token
        server.route("a-info-login.do", call -> {
            Store.User user = call.params.containsKey("userName")
                    ? store.userByLogin(call.param("userName"), call.param("userPwd"))
                    : call.user;
            if (user == null) {
                return call.params.containsKey("userName") ? fail(CODE_USER_INVALID, "帐号或密码错误") : loggedOut();
            }
            return ok(login(user));
        });

        // 首次打开
        server.route("a-info-fOpen.do", call -> {
            synchronized (store) {
                store.firstOpens++;
            }
            return ok("");
        });
    }

    static Map<String, Object> login(Store.User user) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("id", user.id);
        login.put("token", user.token);
        Map<String, Object> info = new LinkedHashMap<>(user.info);
        info.put("user_pwd", user.pwdMd5 == null ? "" : user.pwdMd5);
        login.put("user", info);
        return login;
    }

    /** A list page: {"data": [...], "page": {"pager": {...}}}. */
    static Map<String, Object> page(List<?> data, int page, int limit, int total) {
        Map<String, Object> pager = new LinkedHashMap<>();
        pager.put("pageNow", page);
        pager.put("pageLastNum", limit <= 0 ? 1 : Math.max(1, (total + limit - 1) / limit));
        pager.put("total", total);
        Map<String, Object> pageJson = new LinkedHashMap<>();
        pageJson.put("pager", pager);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        result.put("page", pageJson);
        return result;
    }

    /** The answer to a request whose token names no user. */
    static Map<String, Object> loggedOut() {
        return fail(CODE_USER_INVALID, "登录已失效，请重新登录");
    }

    /** The result the app reads as a StringJson: {"success": value}. */
    static Map<String, Object> success(String value) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", value);
        return result;
    }

    /** A JSON value as the app's String fields read it: whole numbers without ".0", null as "". */
    static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    static int number(Object value, int fallback) {
        try {
            return (int) Double.parseDouble(text(value).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static <T> List<T> pageOf(List<T> list, int page, int limit) {
        int from = (page - 1) * limit;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }
}
