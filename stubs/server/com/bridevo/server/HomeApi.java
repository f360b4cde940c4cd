/*
 * Registers the main-screen handlers on a BackendServer: each route checks the caller or
 * parameters, reads the shared store only while holding its lock, and turns users into maps that
 * Api helpers page and ok or fail wrap. Lists keep users of one sex, filtered by conditions for a
 * search or ordered by distance for nearby; the personals ranking orders users by the type-1
 * visits counted against them. Visit and follow lists walk the store's visits from newest to
 * oldest, with one row per other user.
 */
package com.bridevo.server;

import static com.bridevo.server.Api.number;
import static com.bridevo.server.Api.pageOf;
import static com.bridevo.server.Api.text;
import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of the main screen's tabs: the user lists (recommended, nearby, search), the
 * personals ranking, a user's info, the user's privileges and the visit/follow lists. Each answer
 * is computed from the request and the store's users and visits.
 */
final class HomeApi {

    static final String SEX_MAN = "1";
    static final String SEX_WOMAN = "0";
    /** The personals request for both lists at once. */
    static final String SEX_BOTH = "101";

    static final int LIST_SEARCH = 0;
    static final int LIST_RECOMMEND = 1;
    static final int LIST_NEARBY = 2;

    private HomeApi() {
    }

    static void register(BackendServer server) {
        final Store store = server.store;

        // 用户列表: POST data={"type","page","limit","conditions":{...}}
        server.route("a-info-ulist.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Map<String, Object> data = parseJson(call.param("data"));
            int type = number(data.get("type"), number(call.param("type"), LIST_RECOMMEND));
            int page = Math.max(1, number(data.get("page"), number(call.param("page"), 1)));
            int limit = Math.max(1, number(data.get("limit"), number(call.param("limit"), 18)));
            Map<String, String> conditions = new HashMap<>();
            Object rawConditions = data.get("conditions");
            if (rawConditions instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) rawConditions).entrySet()) {
                    conditions.put(String.valueOf(entry.getKey()), text(entry.getValue()));
                }
            }
            List<Map<String, Object>> users;
            synchronized (store) {
                users = userList(store, call.user, type, conditions);
            }
            return ok(Api.page(pageOf(users, page, limit), page, limit, users.size()));
        });

        // 征友排行 (page, sex "1"/"0"/"101", limit); with userid it is that user's friend conditions
        server.route("a-info-umarr.do", call -> {
            if (call.params.containsKey("userid")) {
                synchronized (store) {
                    Store.User user = store.users.get(call.param("userid"));
                    return user == null ? fail(Api.CODE_EMPTY, "用户不存在") : ok(friendCondition(user));
                }
            }
            int page = Math.max(1, number(call.param("page"), 1));
            int limit = Math.max(1, number(call.param("limit"), 100));
            String sex = call.param("sex");
            Map<String, Object> lists = new LinkedHashMap<>();
            synchronized (store) {
                if (sex.isEmpty() || SEX_BOTH.equals(sex) || SEX_MAN.equals(sex)) {
                    lists.put("male", pageOf(personals(store, SEX_MAN), page, limit));
                }
                if (sex.isEmpty() || SEX_BOTH.equals(sex) || SEX_WOMAN.equals(sex)) {
                    lists.put("female", pageOf(personals(store, SEX_WOMAN), page, limit));
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("data", lists);
            return ok(result);
        });

        // 用户资料 (type=1 asks for the detailed form; both forms hold the whole profile)
        BackendServer.Route info = call -> {
            synchronized (store) {
                Store.User user = store.users.get(call.param("userid"));
                if (user == null) {
                    return fail(Api.CODE_EMPTY, "用户不存在");
                }
                return ok(OthersApi.profile(server, userInfo(user)));
            }
        };
        server.route("a-info-info.do", info);
        // a user who isn't there is an empty profile, which the profile screens tell their user
        server.route("a-info-infos.do", call -> {
            Object answer = info.handle(call);
            return ((Map<?, ?>) answer).get("code").equals(Api.CODE_EMPTY) ? ok(null) : answer;
        });

        // 用户权限: the privileges granted to the caller (none unless granted; payment never does)
        server.route("a-info-uplist.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Map<String, Object> power = new LinkedHashMap<>();
            synchronized (store) {
                List<String> granted = store.powers.get(call.user.id);
                power.put("privilege_id", granted == null ? new ArrayList<String>() : new ArrayList<>(granted));
            }
            return ok(power);
        });

        // 关注/访客列表: type 0 whom userid follows, 1 who visited userid, 2 who follows userid
        server.route("a-info-vlist.do", call -> {
            String userId = call.param("userid").isEmpty() && call.user != null ? call.user.id : call.param("userid");
            int type = number(call.param("type"), 0);
            int page = Math.max(1, number(call.param("page"), 1));
            int limit = Math.max(1, number(call.param("limit"), 20));
            String other = call.param("visitid");
            List<Map<String, Object>> rows;
            synchronized (store) {
                rows = visitList(store, userId, type, other);
            }
            return ok(Api.page(pageOf(rows, page, limit), page, limit, rows.size()));
        });
    }

    /////////////////// user lists

    /**
     * The users a list shows, in order: never the caller; the sex of the conditions (or the other
     * sex than the caller's when none is given); nearby ordered by distance, the others newest
     * first; a search keeps only users matching every condition given.
     */
    static List<Map<String, Object>> userList(Store store, Store.User me, int type, Map<String, String> conditions) {
        String sex = conditions.get("sex");
        if (sex == null || sex.isEmpty()) {
            sex = SEX_MAN.equals(text(me.info.get("sex"))) ? SEX_WOMAN : SEX_MAN;
        }
        List<Store.User> all = new ArrayList<>(store.users.values());
        Collections.reverse(all);
        List<Store.User> chosen = new ArrayList<>();
        for (Store.User user : all) {
            if (user == me || !sex.equals(text(user.info.get("sex")))) {
                continue;
            }
            if (type == LIST_SEARCH && !matches(user, conditions)) {
                continue;
            }
            chosen.add(user);
        }
        final Map<String, Double> distances = new HashMap<>();
        if (type == LIST_NEARBY) {
            for (Store.User user : chosen) {
                distances.put(user.id, distance(me, user));
            }
            Collections.sort(chosen, new Comparator<Store.User>() {
                @Override
                public int compare(Store.User a, Store.User b) {
                    return Double.compare(distances.get(a.id), distances.get(b.id));
                }
            });
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User user : chosen) {
            Map<String, Object> row = userInfo(user);
            if (type == LIST_NEARBY) {
                row.put("distance", String.format(Locale.US, "%.1f", distances.get(user.id)));
            }
            list.add(row);
        }
        return list;
    }

    /**
     * age and height are "min-max" (or one value), addr and location match when one address holds
     * the other, wechat asks for a user who gave one, the rest must equal the user's value.
     */
    static boolean matches(Store.User user, Map<String, String> conditions) {
        for (Map.Entry<String, String> condition : conditions.entrySet()) {
            String name = condition.getKey();
            String wanted = condition.getValue();
            if ("sex".equals(name) || wanted == null || wanted.isEmpty() || "不限".equals(wanted)) {
                continue;
            }
            String value = text(user.info.get(name));
            if ("age".equals(name) || "height".equals(name)) {
                if (!inRange(value, wanted)) {
                    return false;
                }
            } else if ("addr".equals(name) || "location".equals(name)) {
                if (value.isEmpty() || !(value.contains(wanted) || wanted.contains(value))) {
                    return false;
                }
            } else if ("wechat".equals(name)) {
                if (value.isEmpty() || "0".equals(value)) {
                    return false;
                }
            } else if (!wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    static boolean inRange(String value, String range) {
        int number = number(value, -1);
        if (number < 0) {
            return false;
        }
        String[] ends = range.split("-");
        int min = number(ends[0].trim(), Integer.MIN_VALUE);
        int max = ends.length > 1 ? number(ends[1].trim(), Integer.MAX_VALUE) : min;
        return number >= min && number <= max;
    }

    /**
     * Kilometres between two users: by their coordinates ("lat"/"lng") when both have them,
     * otherwise by their addresses (the same one 3, the same province 80, else 800, unknown 999).
     */
    static double distance(Store.User a, Store.User b) {
        double lat1 = decimal(a.info.get("lat"));
        double lng1 = decimal(a.info.get("lng"));
        double lat2 = decimal(b.info.get("lat"));
        double lng2 = decimal(b.info.get("lng"));
        if (!Double.isNaN(lat1) && !Double.isNaN(lng1) && !Double.isNaN(lat2) && !Double.isNaN(lng2)) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        }
        String addr1 = text(a.info.get("addr"));
        String addr2 = text(b.info.get("addr"));
        if (addr1.isEmpty() || addr2.isEmpty()) {
            return 999;
        }
        if (addr1.equals(addr2)) {
            return 3;
        }
        if (addr1.length() >= 2 && addr2.length() >= 2 && addr1.substring(0, 2).equals(addr2.substring(0, 2))) {
            return 80;
        }
        return 800;
    }

    /////////////////// personals ranking

    /**
     * The users of one sex, most visited first, then the newest: each as a Personals row.
     */
    static List<Map<String, Object>> personals(Store store, String sex) {
        final Map<String, Integer> visitCounts = new HashMap<>();
        for (Store.Visit visit : store.visits) {
            if (visit.type == 1) {
                Integer count = visitCounts.get(visit.visitId);
                visitCounts.put(visit.visitId, count == null ? 1 : count + 1);
            }
        }
        List<Store.User> chosen = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (sex.equals(text(user.info.get("sex")))) {
                chosen.add(user);
            }
        }
        Collections.reverse(chosen);
        Collections.sort(chosen, new Comparator<Store.User>() {
            @Override
            public int compare(Store.User a, Store.User b) {
                Integer countA = visitCounts.get(a.id);
                Integer countB = visitCounts.get(b.id);
                return (countB == null ? 0 : countB) - (countA == null ? 0 : countA);
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User user : chosen) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", user.id);
            row.put("user_name", text(user.info.get("user_name")));
            row.put("img", text(user.info.get("img")));
            row.put("age", text(user.info.get("age")));
            row.put("height", text(user.info.get("height")));
            row.put("addr", text(user.info.get("addr")));
            row.put("update_time", String.valueOf(user.created));
            rows.add(row);
        }
        return rows;
    }

    static Map<String, Object> friendCondition(Store.User user) {
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("id", user.id);
        for (String name : new String[]{"friend_addr", "friend_age", "friend_height", "friend_edu", "friend_income"}) {
            condition.put(name, text(user.info.get(name)));
        }
        condition.put("create_time", String.valueOf(user.created));
        return condition;
    }

    /////////////////// visits and follows

    /**
     * Newest first, one row per other user: type 0 the users userId follows, 1 those who visited
     * userId, 2 those who follow userId; with visitId only the rows of that other user.
     */
    static List<Map<String, Object>> visitList(Store store, String userId, int type, String visitId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = store.visits.size() - 1; i >= 0; i--) {
            Store.Visit visit = store.visits.get(i);
            String another;
            if (type == 0 && visit.type == 0 && visit.userId.equals(userId)) {
                another = visit.visitId;
            } else if (type == 1 && visit.type == 1 && visit.visitId.equals(userId)) {
                another = visit.userId;
            } else if (type == 2 && visit.type == 0 && visit.visitId.equals(userId)) {
                another = visit.userId;
            } else {
                continue;
            }
            if ((!visitId.isEmpty() && !visitId.equals(another)) || !seen.add(another)) {
                continue;
            }
            Store.User other = store.users.get(another);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(i + 1));
            row.put("user_id", userId);
            row.put("another_userId", another);
            row.put("another_userName", other == null ? "" : text(other.info.get("user_name")));
            row.put("another_userImg", other == null ? "" : text(other.info.get("img")));
            row.put("another_age", other == null ? "" : text(other.info.get("age")));
            row.put("another_height", other == null ? "" : text(other.info.get("height")));
            row.put("another_weight", other == null ? "" : text(other.info.get("weight")));
            row.put("another_income", other == null ? "" : text(other.info.get("income")));
            row.put("type", String.valueOf(visit.type));
            row.put("create_time", String.valueOf(visit.time));
            row.put("del", "0");
            rows.add(row);
        }
        return rows;
    }

    /////////////////// helpers

    /** A user as the app's User JSON reads it: the stored fields, id included. */
    static Map<String, Object> userInfo(Store.User user) {
        Map<String, Object> info = new LinkedHashMap<>(user.info);
        info.put("id", user.id);
        info.remove("user_pwd");
        return info;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parseJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> map = new Gson().fromJson(json, Map.class);
            return map == null ? new HashMap<String, Object>() : map;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    static double decimal(Object value) {
        try {
            return Double.parseDouble(text(value).trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
