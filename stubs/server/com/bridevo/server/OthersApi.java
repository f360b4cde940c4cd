package com.bridevo.server;

import static com.bridevo.server.Api.number;
import static com.bridevo.server.Api.pageOf;
import static com.bridevo.server.Api.success;
import static com.bridevo.server.Api.text;
import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The endpoints of another user's profile (visits, follows, report), the presents (mall, buying,
 * a user's gift box, receiving), and the settings and account screens (account name and password,
 * phone binding, ID verification, update check). Each answer is computed from the store's users
 * and visits and the state kept here for this server. Presents are paid in the user's gold
 * ("currency"), which nothing here adds: payment never succeeds, so only a test gives gold.
 * Each endpoint is registered only when no other part of the stand-in answers it already.
 */
public final class OthersApi {

    static final int CODE_REFUSED = 1;
    static final int CODE_NO_GOLD = 201;

    /** A present in the mall. */
    public static final class Gift {
        public final String id;
        public final String name;
        public final String img;
        public final int gold;
        public final int point;

        public Gift(String id, String name, String img, int gold, int point) {
            this.id = id;
            this.name = name;
            this.img = img;
            this.gold = gold;
            this.point = point;
        }
    }

    /** A present one user bought for another; state 0 until the recipient receives it, then 1. */
    public static final class Sent {
        public final String id;
        public final Gift gift;
        public final String fromId;
        public final String toId;
        public final long time;
        public int state;

        public Sent(String id, Gift gift, String fromId, String toId, long time) {
            this.id = id;
            this.gift = gift;
            this.fromId = fromId;
            this.toId = toId;
            this.time = time;
        }
    }

    /** A text message the server sent to a phone (the verification codes). */
    public static final class Sms {
        public final String phone;
        public final String code;

        Sms(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    /** What these screens add to the store, one per server. */
    public static final class State {
        public final List<Gift> mall = new ArrayList<>();
        public final List<Sent> presents = new ArrayList<>();
        /** Reports: {"userid", "reportId", "content", "time"}. */
        public final List<Map<String, Object>> reports = new ArrayList<>();
        /** Bound phones by user id. */
        public final Map<String, String> phones = new LinkedHashMap<>();
        /** The phone a user asked a code for, and the code, until he sends it back. */
        final Map<String, Sms> pendingCodes = new LinkedHashMap<>();
        /** Every text the server sent, oldest first. */
        public final List<Sms> outbox = new ArrayList<>();
        /** ID verifications waiting for review: {"userid", "idCard", "real_name", "img"}. */
        public final List<Map<String, Object>> idAuths = new ArrayList<>();
        /** Released versions, newest first: {"versioncode", "path", "intro", "upgrade"}. */
        public final List<Map<String, Object>> releases = new ArrayList<>();
        private int nextSentId = 1;
    }

    private static final Map<BackendServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<BackendServer, State>());
    private static final Random RANDOM = new Random();

    private OthersApi() {
    }

    /** The state these endpoints keep for a server. */
    public static State state(BackendServer server) {
        return STATES.get(server);
    }

    static void register(BackendServer server) {
        final Store store = server.store;
        final State state = new State();
        STATES.put(server, state);
        // The mall's shelf, as the operator stocks it.
        state.mall.add(new Gift("1", "玫瑰", "gift/rose.png", 10, 5));
        state.mall.add(new Gift("2", "巧克力", "gift/chocolate.png", 20, 10));
        state.mall.add(new Gift("3", "棒棒糖", "gift/lollipop.png", 5, 2));
        state.mall.add(new Gift("4", "钻戒", "gift/ring.png", 520, 260));
        state.mall.add(new Gift("5", "跑车", "gift/car.png", 999, 500));
        state.mall.add(new Gift("6", "香水", "gift/perfume.png", 66, 33));

        // 访问记录 (type=1: visitid looked at userid) and 关注 (type=0: userid follows visitid; del=1 stops)
        server.route("a-info-svlist.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String userId = call.param("userid");
            String visitId = call.param("visitid");
            int type = number(call.param("type"), -1);
            synchronized (store) {
                if (!store.users.containsKey(userId) || !store.users.containsKey(visitId) || userId.equals(visitId)) {
                    return fail(Api.CODE_EMPTY, "用户不存在");
                }
                long now = System.currentTimeMillis() / 1000;
                if (type == 1) {
                    store.visits.add(new Store.Visit(visitId, userId, 1, now));
                } else if (type == 0) {
                    boolean following = follows(store, userId, visitId);
                    if ("1".equals(call.param("del"))) {
                        if (!following) {
                            return fail(CODE_REFUSED, "还没有关注");
                        }
                        for (int i = store.visits.size() - 1; i >= 0; i--) {
                            Store.Visit visit = store.visits.get(i);
                            if (visit.type == 0 && visit.userId.equals(userId) && visit.visitId.equals(visitId)) {
                                store.visits.remove(i);
                            }
                        }
                    } else if (!following) {
                        store.visits.add(new Store.Visit(userId, visitId, 0, now));
                    }
                } else {
                    return fail(CODE_REFUSED, "参数错误");
                }
            }
            return ok(success("1"));
        });

        // 是否关注: 200 when userid follows visitid
        server.route("a-info-ufav.do", call -> {
            synchronized (store) {
                return follows(store, call.param("userid"), call.param("visitid"))
                        ? ok(success("1")) : fail(Api.CODE_EMPTY, "");
            }
        });

        // 举报
        server.route("a-info-report.do", call -> {
            if (call.user == null || !call.user.id.equals(call.param("userid"))) {
                return Api.loggedOut();
            }
            String content = call.param("content").trim();
            if (content.isEmpty() || content.length() > 100) {
                return fail(CODE_REFUSED, "请填写100字以内的举报内容");
            }
            synchronized (store) {
                if (!store.users.containsKey(call.param("reportId"))) {
                    return fail(Api.CODE_EMPTY, "用户不存在");
                }
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("userid", call.user.id);
                report.put("reportId", call.param("reportId"));
                report.put("content", content);
                report.put("time", System.currentTimeMillis() / 1000);
                state.reports.add(report);
            }
            return ok(success("1"));
        });

        // 礼物商城
        server.route("a-gift-pmlist.do", call -> {
            int page = Math.max(1, number(call.param("page"), 1));
            int limit = Math.max(1, number(call.param("limit"), 100));
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (store) {
                for (Gift gift : state.mall) {
                    Map<String, Object> row = giftRow(gift);
                    row.put("id", gift.id);
                    rows.add(row);
                }
            }
            return ok(Api.page(pageOf(rows, page, limit), page, limit, rows.size()));
        });

        // 买礼物送人: paid in gold; the new present's id is the result
        server.route("a-gift-bpresent.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String toId = call.param("toid");
            synchronized (store) {
                Gift gift = gift(state, call.param("pid"));
                if (gift == null) {
                    return fail(CODE_REFUSED, "礼物不存在");
                }
                if (!store.users.containsKey(toId) || toId.equals(call.user.id)) {
                    return fail(CODE_REFUSED, "不能送给该用户");
                }
                int gold = number(call.user.info.get("currency"), 0);
                if (gold < gift.gold) {
                    return fail(CODE_NO_GOLD, "豆币不足，充值后再送吧");
                }
                call.user.info.put("currency", String.valueOf(gold - gift.gold));
                Sent sent = new Sent(String.valueOf(state.nextSentId++), gift, call.user.id, toId, System.currentTimeMillis() / 1000);
                state.presents.add(sent);
                return ok(success(sent.id));
            }
        });

        // 礼物盒: state 0 not yet received, 1 received, absent both, one row a present (newest
        // first); state 10 the whole box with one row a kind of present and its count
        server.route("a-gift-urplist.do", call -> {
            String userId = call.param("userid");
            int page = Math.max(1, number(call.param("page"), 1));
            int limit = Math.max(1, number(call.param("limit"), 20));
            int wanted = number(call.param("state"), -1);
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (store) {
                if (wanted == 10) {
                    rows.addAll(presentBox(state, userId, false));
                } else {
                    for (int i = state.presents.size() - 1; i >= 0; i--) {
                        Sent sent = state.presents.get(i);
                        if (sent.toId.equals(userId) && (wanted == -1 || sent.state == wanted)) {
                            rows.add(sentRow(store, sent));
                        }
                    }
                }
            }
            return ok(Api.page(pageOf(rows, page, limit), page, limit, rows.size()));
        });

        // 领取礼物: the recipient gets the present's points; the points are the result
        server.route("a-gift-rpresent.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                Sent sent = null;
                for (Sent each : state.presents) {
                    if (each.id.equals(call.param("upid"))) {
                        sent = each;
                    }
                }
                if (sent == null || !sent.toId.equals(call.user.id)) {
                    return fail(CODE_REFUSED, "礼物不存在");
                }
                if (sent.state == 1) {
                    return fail(CODE_REFUSED, "礼物已领取");
                }
                sent.state = 1;
                call.user.info.put("point", String.valueOf(number(call.user.info.get("point"), 0) + sent.gift.point));
                return ok(success(String.valueOf(sent.gift.point)));
            }
        });

        // 帐号绑定信息
        server.route("a-info-gbinfo.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Map<String, Object> bind = new LinkedHashMap<>();
            synchronized (store) {
                bind.put("user_name", call.user.loginName == null ? "" : call.user.loginName);
                String phone = state.phones.get(call.user.id);
                bind.put("phone", phone == null ? "" : phone);
            }
            return ok(bind);
        });

        // 帐号名是否可用: 200 when no one else holds it
        server.route("a-info-rname.do", call -> {
            String name = call.param("name");
            synchronized (store) {
                return nameTaken(store, name, call.user) ? fail(CODE_REFUSED, "该帐号已存在") : ok(success("1"));
            }
        });

        // 设置帐号和密码 (once; user_pwd is the md5 the app sends)
        server.route("a-info-baccount.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String name = call.param("user_name");
            String pwd = call.param("user_pwd");
            synchronized (store) {
                if (call.user.loginName != null && !call.user.loginName.isEmpty()) {
                    return fail(CODE_REFUSED, "已设置帐号");
                }
                if (!name.matches("[A-Za-z][A-Za-z0-9_]{5,15}") || pwd.isEmpty()) {
                    return fail(CODE_REFUSED, "帐号或密码格式不正确");
                }
                if (nameTaken(store, name, call.user)) {
                    return fail(CODE_REFUSED, "该帐号已存在");
                }
                call.user.loginName = name;
                call.user.pwdMd5 = pwd;
            }
            return ok(success("1"));
        });

        // 修改密码 (md5 values)
        server.route("a-info-upwd.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                if (call.user.pwdMd5 == null || !call.user.pwdMd5.equals(call.param("old_user_pwd"))) {
                    return fail(CODE_REFUSED, "原密码错误");
                }
                if (call.param("new_user_pwd").isEmpty()) {
                    return fail(CODE_REFUSED, "请填写新密码");
                }
                call.user.pwdMd5 = call.param("new_user_pwd");
            }
            return ok(success("1"));
        });

        // 发送手机验证码: the code is texted to the phone (kept in the outbox)
        server.route("a-info-mauth.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String phone = call.param("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail(CODE_REFUSED, "手机号格式不正确");
            }
            synchronized (store) {
                for (Map.Entry<String, String> bound : state.phones.entrySet()) {
                    if (bound.getValue().equals(phone) && !bound.getKey().equals(call.user.id)) {
                        return fail(CODE_REFUSED, "该手机号已被绑定");
                    }
                }
                Sms sms = new Sms(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                state.pendingCodes.put(call.user.id, sms);
                state.outbox.add(sms);
            }
            return ok(success("1"));
        });

        // 验证手机: the code texted last binds its phone to the caller
        server.route("a-info-smauth.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                Sms sms = state.pendingCodes.get(call.user.id);
                if (sms == null || !sms.code.equals(call.param("auth"))) {
                    return fail(CODE_REFUSED, "验证码错误");
                }
                state.pendingCodes.remove(call.user.id);
                state.phones.put(call.user.id, sms.phone);
            }
            return ok(success("1"));
        });

        // 身份认证: kept for review
        server.route("a-info-auauth.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String idCard = call.param("idCard").trim();
            String realName = call.param("real_name").trim();
            if (idCard.isEmpty() || realName.isEmpty()) {
                return fail(CODE_REFUSED, "请填写姓名和身份证号");
            }
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("userid", call.user.id);
            auth.put("idCard", idCard);
            auth.put("real_name", realName);
            auth.put("img", call.param("img"));
            synchronized (store) {
                state.idAuths.add(auth);
            }
            return ok(success("1"));
        });

        // 检查更新: the released versions, newest first (an empty list when there is none)
        server.route("a-file-checkup.do", call -> {
            List<Map<String, Object>> rows;
            synchronized (store) {
                rows = new ArrayList<>(state.releases);
            }
            return ok(Api.page(rows, 1, Math.max(1, rows.size()), rows.size()));
        });
    }

    /**
     * A user's gift box: one row a kind of present sent to him, with its count ("num"), in the
     * order first sent. A user's profile (User.present_list) shows the received ones only, as the
     * box of received presents (state 1) lists them.
     */
    public static List<Map<String, Object>> presentBox(BackendServer server, String userId) {
        synchronized (server.store) {
            return presentBox(state(server), userId, true);
        }
    }

    static List<Map<String, Object>> presentBox(State state, String userId, boolean receivedOnly) {
        Map<String, Map<String, Object>> kinds = new LinkedHashMap<>();
        for (Sent sent : state.presents) {
            if (sent.toId.equals(userId) && (!receivedOnly || sent.state == 1)) {
                Map<String, Object> row = kinds.get(sent.gift.id);
                if (row == null) {
                    row = giftRow(sent.gift);
                    row.put("id", sent.gift.id);
                    row.put("num", "0");
                    kinds.put(sent.gift.id, row);
                }
                row.put("num", String.valueOf(number(row.get("num"), 0) + 1));
            }
        }
        return new ArrayList<>(kinds.values());
    }

    /**
     * A profile holds, besides the stored fields, what the profile screens show: the user's
     * details ("selfeInformation") and wishes ("friendInformation") as tags, and his gift box.
     */
    static Map<String, Object> profile(BackendServer server, Map<String, Object> user) {
        user.put("selfeInformation", tags(user, "age", "岁", "height", "cm", "addr", "", "edu", "", "job", "", "income", "", "marriage", "", "house", ""));
        user.put("friendInformation", tags(user, "friend_addr", "", "friend_age", "岁", "friend_height", "cm", "friend_edu", "", "friend_income", ""));
        user.put("present_list", presentBox(server, text(user.get("id"))));
        return user;
    }

    /** The given fields that hold a value, each followed by its unit. */
    static List<String> tags(Map<String, Object> user, String... fieldsAndUnits) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < fieldsAndUnits.length; i += 2) {
            String value = text(user.get(fieldsAndUnits[i]));
            if (!value.isEmpty() && !"0".equals(value)) {
                tags.add(value + fieldsAndUnits[i + 1]);
            }
        }
        return tags;
    }

    static boolean follows(Store store, String userId, String visitId) {
        for (Store.Visit visit : store.visits) {
            if (visit.type == 0 && visit.userId.equals(userId) && visit.visitId.equals(visitId)) {
                return true;
            }
        }
        return false;
    }

    static boolean nameTaken(Store store, String name, Store.User asking) {
        for (Store.User user : store.users.values()) {
            if (user != asking && name.equals(user.loginName)) {
                return true;
            }
        }
        return false;
    }

    static Gift gift(State state, String id) {
        for (Gift gift : state.mall) {
            if (gift.id.equals(id)) {
                return gift;
            }
        }
        return null;
    }

    static Map<String, Object> giftRow(Gift gift) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("pid", gift.id);
        row.put("present_name", gift.name);
        row.put("img_url", gift.img);
        row.put("gold", String.valueOf(gift.gold));
        row.put("point", String.valueOf(gift.point));
        return row;
    }

    static Map<String, Object> sentRow(Store store, Sent sent) {
        Map<String, Object> row = giftRow(sent.gift);
        Store.User from = store.users.get(sent.fromId);
        row.put("id", sent.id);
        row.put("num", "1");
        row.put("from_id", sent.fromId);
        row.put("from_user_name", from == null ? "" : text(from.info.get("user_name")));
        row.put("from_user_img", from == null ? "" : text(from.info.get("img")));
        row.put("create_time", String.valueOf(sent.time));
        row.put("state", String.valueOf(sent.state));
        return row;
    }
}
