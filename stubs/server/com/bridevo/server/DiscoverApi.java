package com.bridevo.server;

import static com.bridevo.server.Api.number;
import static com.bridevo.server.Api.success;
import static com.bridevo.server.Api.text;
import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The endpoints of the discover screens: recommended users and the greeting broadcast (horn,
 * recommend), the ranking boards and robbing a place on them (聚光灯/抢榜), and the adventure
 * matching pool (大冒险). Each answer is computed from the store's users and the board, pool and
 * greetings kept here for this server.
 */
final class DiscoverApi {

    static final int CODE_NO_GOLD = 202;
    static final int CODE_REFUSED = 1;
    static final int DEFAULT_RECOMMEND_LIMIT = 9;
    /** Robbing a place costs what its holder paid plus this. */
    static final int ROB_STEP = 5;

    /** A place on a board: who holds it and what it cost. */
    static final class Place {
        final String userId;
        final int money;

        Place(String userId, int money) {
            this.userId = userId;
            this.money = money;
        }
    }

    /** A greeting sent in a broadcast. */
    static final class Greeting {
        final String from;
        final String to;
        final String msg;
        final long time;

        Greeting(String from, String to, String msg, long time) {
            this.from = from;
            this.to = to;
            this.msg = msg;
            this.time = time;
        }
    }

    /** What the discover screens add to the store, one per server. */
    static final class State {
        /** Each sex's board as it stands after the last rob on it, in board order. */
        final Map<String, List<Place>> boards = new LinkedHashMap<>();
        /** Users waiting in the adventure pool. */
        final Set<String> pool = new LinkedHashSet<>();
        /** Matched adventure pairs, both ways. */
        final Map<String, String> pairs = new LinkedHashMap<>();
        final List<Greeting> greetings = new ArrayList<>();
    }

    private DiscoverApi() {
    }

    static void register(BackendServer server) {
        final Store store = server.store;
        final State state = new State();

        // 推荐用户: users of the other sex, newest first, up to limit (9 by default)
        server.route("a-info-ruser.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            int limit = number(call.param("limit"), DEFAULT_RECOMMEND_LIMIT);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                List<Store.User> all = new ArrayList<>(store.users.values());
                for (int i = all.size() - 1; i >= 0 && list.size() < limit; i--) {
                    Store.User user = all.get(i);
                    if (user != call.user && isOtherSex(call.user, user)) {
                        list.add(new LinkedHashMap<>(user.info));
                    }
                }
            }
            return list.isEmpty() ? fail(Api.CODE_EMPTY, "暂无推荐用户") : ok(Api.page(list, 1, limit, list.size()));
        });

        // 群发招呼: users="id-id", msg; each named user gets the greeting (by chat, once it runs)
        server.route("found.php:pushAllMsg", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String msg = call.param("msg").trim();
            if (msg.isEmpty()) {
                return fail(CODE_REFUSED, "招呼内容不能为空");
            }
            long now = System.currentTimeMillis() / 1000;
            List<String> sent = new ArrayList<>();
            synchronized (store) {
                for (String id : call.param("users").split("-")) {
                    Store.User to = store.users.get(id.trim());
                    if (to != null && to != call.user && !sent.contains(to.id)) {
                        state.greetings.add(new Greeting(call.user.id, to.id, msg, now));
                        sent.add(to.id);
                    }
                }
            }
            if (sent.isEmpty()) {
                return fail(CODE_REFUSED, "没有可以打招呼的用户");
            }
            // each one gets the greeting as a chat message from the sender
            ChatServer chat = server.chat();
            if (chat != null) {
                for (String to : sent) {
                    chat.push(call.user.id, to, "", msg);
                }
            }
            return BackendServer.envelope(200, "已向" + sent.size() + "位用户发送招呼", success(String.valueOf(now)));
        });

        // 榜单: the board of one sex, in its order after the last rob, then its newer users
        server.route("a-focus-flist.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Place place : board(store, state, call.param("sex"))) {
                    Store.User user = store.users.get(place.userId);
                    Map<String, Object> focus = new LinkedHashMap<>();
                    focus.put("id", user.id);
                    focus.put("user_name", text(user.info.get("user_name")));
                    focus.put("img", text(user.info.get("img")));
                    focus.put("age", text(user.info.get("age")));
                    focus.put("height", text(user.info.get("height")));
                    focus.put("addr", text(user.info.get("addr")));
                    focus.put("money", String.valueOf(place.money));
                    list.add(focus);
                }
            }
            return list.isEmpty() ? fail(Api.CODE_EMPTY, "榜单暂无用户") : ok(Api.page(list, 1, list.size(), list.size()));
        });

        // 抢榜: take the place of olduid on the caller's own board, paying its price plus 5 豆币
        server.route("a-focus-afocus.do", call -> {
            Store.User me = call.user;
            if (me == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                String sex = text(me.info.get("sex"));
                List<Place> board = board(store, state, sex);
                int index = -1;
                int mine = -1;
                for (int i = 0; i < board.size(); i++) {
                    if (board.get(i).userId.equals(call.param("olduid"))) {
                        index = i;
                    }
                    if (board.get(i).userId.equals(me.id)) {
                        mine = i;
                    }
                }
                if (index < 0) {
                    return fail(CODE_REFUSED, "该位置已不在榜上，请刷新后再试");
                }
                if (mine >= 0 && mine <= index) {
                    return fail(CODE_REFUSED, mine == index ? "你已经在这个位置上了" : "你已经排在这个位置前面了");
                }
                int cost = board.get(index).money + ROB_STEP;
                int gold = number(text(me.info.get("currency")), 0);
                if (gold < cost) {
                    return fail(CODE_NO_GOLD, "豆币不足，抢这个位置需要" + cost + "豆币");
                }
                me.info.put("currency", String.valueOf(gold - cost));
                if (mine >= 0) {
                    board.remove(mine);
                }
                board.add(index, new Place(me.id, cost));
                state.boards.put(sex, board);
            }
            return BackendServer.envelope(200, "抢榜成功", success("1"));
        });

        // 大冒险: enter the pool, be matched with a waiting user of the other sex, leave the pool
        server.route("a-activity-inAd.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                state.pool.add(call.user.id);
            }
            return ok(success(""));
        });

        server.route("a-activity-getAd.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Store.User me = call.user;
            synchronized (store) {
                String mate = state.pairs.get(me.id);
                if (mate == null && state.pool.contains(me.id)) {
                    for (String id : state.pool) {
                        Store.User other = store.users.get(id);
                        if (other != null && other != me && isOtherSex(me, other)) {
                            mate = id;
                            break;
                        }
                    }
                    if (mate != null) {
                        state.pool.remove(me.id);
                        state.pool.remove(mate);
                        state.pairs.put(me.id, mate);
                        state.pairs.put(mate, me.id);
                    }
                }
                if (mate == null) {
                    return fail(Api.CODE_EMPTY, "暂时没有匹配到用户");
                }
                state.pairs.remove(me.id);
                Store.User other = store.users.get(mate);
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("user_id", other.id);
                user.put("userName", text(other.info.get("user_name")));
                user.put("userImg", text(other.info.get("img")));
                return ok(user);
            }
        });

        server.route("a-activity-outAd.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            synchronized (store) {
                state.pool.remove(call.user.id);
                String mate = state.pairs.remove(call.user.id);
                if (mate != null && call.user.id.equals(state.pairs.get(mate))) {
                    state.pairs.remove(mate);
                }
            }
            return ok(success(""));
        });

        // 谁响应了我的征友: the users who answered the caller's personals, the latest first, paged
        server.route("notice.php:getUserRersonalsList", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            int page = Math.max(1, number(call.param("page"), 1));
            int limit = Math.max(1, number(call.param("limit"), 20));
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (store) {
                List<String> answers = store.personalsAnswers.getOrDefault(call.user.id, new ArrayList<String>());
                for (int i = answers.size() - 1; i >= 0; i--) {
                    Store.User user = store.users.get(answers.get(i));
                    if (user != null) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", user.id);
                        for (String name : new String[]{"user_name", "img", "age", "height", "addr"}) {
                            row.put(name, text(user.info.get(name)));
                        }
                        rows.add(row);
                    }
                }
            }
            return ok(Api.page(Api.pageOf(rows, page, limit), page, limit, rows.size()));
        });
    }

    /** The board of one sex: its places as last robbed, then every other user of that sex at price 0. */
    static List<Place> board(Store store, State state, String sex) {
        List<Place> board = new ArrayList<>();
        Set<String> placed = new LinkedHashSet<>();
        List<Place> kept = state.boards.get(sex);
        if (kept != null) {
            for (Place place : kept) {
                if (store.users.containsKey(place.userId)) {
                    board.add(place);
                    placed.add(place.userId);
                }
            }
        }
        for (Store.User user : store.users.values()) {
            if (!placed.contains(user.id) && !sex.isEmpty() && sex.equals(text(user.info.get("sex")))) {
                board.add(new Place(user.id, 0));
            }
        }
        return board;
    }

    static boolean isOtherSex(Store.User me, Store.User other) {
        String mine = text(me.info.get("sex"));
        String theirs = text(other.info.get("sex"));
        return mine.isEmpty() || theirs.isEmpty() || !mine.equals(theirs);
    }
}
