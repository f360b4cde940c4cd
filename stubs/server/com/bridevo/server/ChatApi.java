package com.bridevo.server;

import static com.bridevo.server.Api.success;
import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The endpoints the chat screen calls: truth questions, the blacklist, the user's privileges,
 * upload tokens and the upload host (files are served back at the image and sound domains).
 * Each is registered only when no other part of the stand-in answers that endpoint already.
 */
final class ChatApi {


    private static final Random RANDOM = new Random();
    /** found.php?action=buyPicture's answer when the gold is short (the app's status 3). */
    private static final int CODE_NO_GOLD = 202;
    /** a-info-getQa.do's answer while the last question asked is unanswered (the app's toast). */
    private static final int CODE_QA_WAIT = 203;

    private ChatApi() {
    }

    static void register(BackendServer server) {
        final Store store = server.store;
        seedQuestions(store);

        // 真心话题目: a random question of the kind asked (type=2: private); an empty result when none is left
        server.route("a-info-getQa.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            if (!store.users.containsKey(call.param("to_client_id"))) {
                return fail(Api.CODE_EMPTY, "该用户不存在");
            }
            if (unanswered(server.chat(), call.user.id, call.param("to_client_id"))) {
                return fail(CODE_QA_WAIT, "对方还没回答上一个问题，请30分钟后再问");
            }
            String type = "2".equals(call.param("type")) ? "2" : "1";
            List<Map<String, Object>> candidates = new ArrayList<>();
            synchronized (store) {
                for (Map<String, Object> question : store.questions) {
                    if (type.equals(String.valueOf(question.get("type")))) {
                        candidates.add(question);
                    }
                }
            }
            if (candidates.isEmpty()) {
                return ok(new LinkedHashMap<String, Object>());
            }
            return ok(new LinkedHashMap<>(candidates.get(RANDOM.nextInt(candidates.size()))));
        });

        // 买阅后即焚照片: price gold from the buyer, code 202 when his gold is short
        server.route("found.php:buyPicture", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            int price = Api.number(call.param("price"), 0);
            synchronized (store) {
                int gold = Api.number(call.user.info.get("currency"), 0);
                if (price < 0 || !store.users.containsKey(call.param("to_id"))) {
                    return fail(Api.CODE_EMPTY, "照片不存在");
                }
                if (gold < price) {
                    return fail(CODE_NO_GOLD, "金币不足");
                }
                call.user.info.put("currency", String.valueOf(gold - price));
            }
            return ok(success(call.param("img_url")));
        });

        // 黑名单
        server.route("a-info-blist.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            List<Map<String, Object>> list;
            synchronized (store) {
                List<Map<String, Object>> rows = store.blacklists.get(call.user.id);
                list = rows == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(rows);
            }
            return list.isEmpty() ? fail(Api.CODE_EMPTY, "") : ok(Api.page(list, 1, list.size(), list.size()));
        });

        // 拉黑: blackid joins my blacklist (his messages to me are refused with code 203)
        server.route("a-info-ablank.do", call -> {
            if (call.user == null || !call.user.id.equals(call.param("userid"))) {
                return Api.loggedOut();
            }
            String blackId = call.param("blackid");
            if (!store.users.containsKey(blackId) || blackId.equals(call.user.id)) {
                return fail(Api.CODE_EMPTY, "该用户不存在");
            }
            synchronized (store) {
                if (!store.isBlacklisted(call.user.id, blackId)) {
                    List<Map<String, Object>> rows = store.blacklists.get(call.user.id);
                    if (rows == null) {
                        rows = new ArrayList<>();
                        store.blacklists.put(call.user.id, rows);
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("Id", call.user.id + "-" + blackId);
                    row.put("user_id", call.user.id);
                    row.put("black_id", blackId);
                    row.put("black_name", call.param("blackName"));
                    row.put("black_img", call.param("blackImg"));
                    row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                    rows.add(row);
                }
            }
            return ok(success(blackId));
        });

        // 取消拉黑
        server.route("a-info-dblank.do", call -> {
            if (call.user == null || !call.user.id.equals(call.param("userid"))) {
                return Api.loggedOut();
            }
            String blackId = call.param("blackid");
            synchronized (store) {
                List<Map<String, Object>> rows = store.blacklists.get(call.user.id);
                if (rows != null) {
                    for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
                        if (blackId.equals(String.valueOf(it.next().get("black_id")))) {
                            it.remove();
                        }
                    }
                }
            }
            return ok(success(blackId));
        });
    }

    /** Whether the last question asker sent to other in the chat is under 30 minutes old and unanswered. */
    private static boolean unanswered(ChatServer chat, String asker, String other) {
        long asked = 0;
        for (Map<String, Object> message : chat.messages) {
            if ("qa".equals(message.get("media")) && asker.equals(message.get("from_client_id")) && other.equals(message.get("to_client_id"))) {
                asked = Long.parseLong(String.valueOf(message.get("time")));
            } else if ("answer".equals(message.get("media")) && other.equals(message.get("from_client_id")) && asker.equals(message.get("to_client_id"))) {
                asked = 0;
            }
        }
        return asked > 0 && System.currentTimeMillis() / 1000 - asked < 30 * 60;
    }

    /** The truth questions, public (type 1) and private (type 2), unless the store has some. */
    private static void seedQuestions(Store store) {
        synchronized (store) {
            if (!store.questions.isEmpty()) {
                return;
            }
            store.questions.add(question("1", "1", "你最喜欢我哪张照片？", "头像", "相册第一张", "都喜欢"));
            store.questions.add(question("2", "1", "你理想的周末怎么过？", "宅在家里", "出去旅行", "和朋友聚会"));
            store.questions.add(question("3", "1", "你会为了爱情去另一个城市吗？", "会", "不会", "看情况"));
            store.questions.add(question("4", "1", "第一次约会你想去哪里？", "看电影", "吃饭", "逛公园"));
            store.questions.add(question("5", "2", "你谈过几次恋爱？", "没有", "一两次", "三次以上"));
            store.questions.add(question("6", "2", "你能接受异地恋吗？", "能", "不能", "说不好"));
        }
    }

    private static Map<String, Object> question(String id, String type, String content, String... answers) {
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", id);
        question.put("type", type);
        question.put("title", content);
        question.put("content", content);
        question.put("options", String.join("<br>", Arrays.asList(answers)));
        for (int i = 0; i < answers.length; i++) {
            question.put("answer" + (i + 1), answers[i]);
        }
        return question;
    }

}
