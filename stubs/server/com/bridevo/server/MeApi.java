package com.bridevo.server;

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
 * The endpoints of the own profile and media screens: the album (list, add, delete), the avatar,
 * voice and video registered after an upload, the profile and friend-condition edits, the task
 * rewards and the follow count. Each answer is computed from the request and the store's users;
 * the album lives in the user's "image_list" (as the app's User reads it).
 */
final class MeApi {

    /** is_head of a-info-smg.do: what the uploaded key is. */
    static final String IS_HEAD_ALBUM = "0";
    static final String IS_HEAD_AVATAR = "1";
    static final String IS_HEAD_AUDIO = "2";
    static final String IS_HEAD_VIDEO = "3";

    /** The points each task earns (a-task-rreward.do), as the operator sets them. */
    static final Map<String, Integer> TASK_POINTS = Map.of("1", 10, "2", 10, "3", 5, "5", 10, "7", 20);

    /** audit of an album photo: "0" waiting for review, "1" passed. The stand-in has no review. */
    static final String AUDIT_PASS = "1";

    private MeApi() {
    }

    static void register(BackendServer server) {
        final Store store = server.store;
        // Photo ids across all albums.
        final int[] nextImageId = {1};

        // 相册列表
        server.route("a-info-ilist.do", call -> {
            synchronized (store) {
                Store.User user = store.users.get(call.param("userid"));
                if (user == null) {
                    return fail(Api.CODE_EMPTY, "用户不存在");
                }
                List<Map<String, Object>> album = album(user);
                return ok(Api.page(new ArrayList<>(album), 1, Math.max(1, album.size()), album.size()));
            }
        });

        // 上传后登记 / 删除照片: data={"userid","imageList":[{"img_url","is_head"} | {"id","is_delete":"1"}]}
        server.route("a-info-smg.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Map<String, Object> data = HomeApi.parseJson(call.param("data"));
            Object images = data.get("imageList");
            if (!(images instanceof List) || ((List<?>) images).isEmpty()) {
                return fail(Api.CODE_EMPTY, "没有图片");
            }
            synchronized (store) {
                Store.User user = call.user;
                List<Map<String, Object>> album = album(user);
                for (Object item : (List<?>) images) {
                    if (!(item instanceof Map)) {
                        continue;
                    }
                    Map<?, ?> image = (Map<?, ?>) item;
                    String url = text(image.get("img_url"));
                    if ("1".equals(text(image.get("is_delete")))) {
                        String id = text(image.get("id"));
                        boolean removed = album.removeIf(photo -> id.equals(text(photo.get("id"))));
                        if (!removed) {
                            return fail(Api.CODE_EMPTY, "照片不存在");
                        }
                        continue;
                    }
                    if (url.isEmpty()) {
                        return fail(Api.CODE_EMPTY, "图片地址为空");
                    }
                    String isHead = text(image.get("is_head"));
                    if (IS_HEAD_AVATAR.equals(isHead)) {
                        user.info.put("img", url);
                    } else if (IS_HEAD_AUDIO.equals(isHead)) {
                        user.info.put("audio_url", url);
                    } else if (IS_HEAD_VIDEO.equals(isHead)) {
                        user.info.put("video_url", url);
                    } else {
                        Map<String, Object> photo = new LinkedHashMap<>();
                        photo.put("id", String.valueOf(nextImageId[0]++));
                        photo.put("img_url", url);
                        photo.put("audit", AUDIT_PASS);
                        album.add(photo);
                    }
                }
            }
            return ok(success("1"));
        });

        // 修改资料: data={"userid","userInfo":[{"name","value"}]}; only the caller's own profile
        server.route("a-info-sinfo.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            Map<String, Object> data = HomeApi.parseJson(call.param("data"));
            Object fields = data.get("userInfo");
            if (!(fields instanceof List) || ((List<?>) fields).isEmpty()) {
                return fail(Api.CODE_EMPTY, "没有修改");
            }
            synchronized (store) {
                for (Object item : (List<?>) fields) {
                    if (!(item instanceof Map)) {
                        continue;
                    }
                    String name = text(((Map<?, ?>) item).get("name"));
                    if (name.isEmpty() || "id".equals(name) || "sex".equals(name) || "user_pwd".equals(name) || "image_list".equals(name)) {
                        continue;
                    }
                    call.user.info.put(name, text(((Map<?, ?>) item).get("value")));
                }
            }
            return ok(success("1"));
        });

        // 征友条件: userid with addr / age / height / edu / income (only those given change)
        server.route("a-info-smarr.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            if (!call.param("userid").isEmpty() && !call.param("userid").equals(call.user.id)) {
                return fail(Api.CODE_EMPTY, "只能修改自己的征友条件");
            }
            synchronized (store) {
                for (String name : new String[]{"addr", "age", "height", "edu", "income"}) {
                    if (call.params.containsKey(name)) {
                        call.user.info.put("friend_" + name, call.param(name));
                    }
                }
            }
            return ok(success("1"));
        });

        // 完成任务: each task (tid) counts once per user; a repeated one has no result
        server.route("a-task-ftask.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String tid = call.param("tid");
            if (tid.isEmpty()) {
                return fail(Api.CODE_EMPTY, "任务不存在");
            }
            synchronized (store) {
                Set<String> done = store.finishedTasks.computeIfAbsent(call.user.id, id -> new LinkedHashSet<>());
                if (!done.add(tid)) {
                    return fail(Api.CODE_EMPTY, "任务已完成");
                }
            }
            return ok(success(tid));
        });

        // 领取任务奖励: a finished task's points, once per user, added to the user's points. Only
        // the tasks reported with a-task-ftask.do count as finished: the stand-in doesn't count
        // the chat tasks (hi 9, chat 10, gift 11) itself.
        server.route("a-task-rreward.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String tid = call.param("tid");
            Integer points = TASK_POINTS.get(tid);
            if (points == null) {
                return fail(Api.CODE_EMPTY, "任务不存在");
            }
            synchronized (store) {
                if (!store.finishedTasks.getOrDefault(call.user.id, Set.of()).contains(tid)) {
                    return fail(Api.CODE_EMPTY, "任务未完成");
                }
                if (!store.rewardedTasks.computeIfAbsent(call.user.id, id -> new LinkedHashSet<>()).add(tid)) {
                    return fail(Api.CODE_EMPTY, "奖励已领取");
                }
                call.user.info.put("point", String.valueOf(Api.number(call.user.info.get("point"), 0) + points));
            }
            return ok(success(String.valueOf(points)));
        });

        // 关注数 / 被关注数 / 访客数 of userid, from the visits
        server.route("user.php:getUserVisitCount", call -> {
            String userId = call.param("userid").isEmpty() && call.user != null ? call.user.id : call.param("userid");
            Map<String, Object> counts = new LinkedHashMap<>();
            synchronized (store) {
                counts.put("favorite", String.valueOf(HomeApi.visitList(store, userId, 0, "").size()));
                counts.put("visit", String.valueOf(HomeApi.visitList(store, userId, 1, "").size()));
                counts.put("favorited", String.valueOf(HomeApi.visitList(store, userId, 2, "").size()));
            }
            return ok(counts);
        });
    }

    /** The user's album, created empty on first use. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> album(Store.User user) {
        Object album = user.info.get("image_list");
        if (!(album instanceof List)) {
            album = new ArrayList<Map<String, Object>>();
            user.info.put("image_list", album);
        }
        return (List<Map<String, Object>>) album;
    }
}
