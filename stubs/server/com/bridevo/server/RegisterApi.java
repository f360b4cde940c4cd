package com.bridevo.server;

import static com.bridevo.server.Api.success;
import static com.bridevo.server.BackendServer.fail;
import static com.bridevo.server.BackendServer.ok;


import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registration, the register questions, saving user info, upload tokens and uploads (the Qiniu
 * stand-in posts to "upload/"; files come back under "image/" and "sound/"), registering uploaded
 * media on the user, and task statistics.
 */
final class RegisterApi {

    static final int CODE_BAD_REQUEST = 400;
    private static final SecureRandom RANDOM = new SecureRandom();

    private RegisterApi() {
    }

    static void register(BackendServer server) {
        Store store = server.store;

        // 注册: sex "1"/"0" and age 18-70 make a new user with id, token and a generated password
        server.route("a-info-rsg.do", call -> {
            String sex = call.param("sex");
            int age = call.param("age").matches("\\d{1,3}") ? Integer.parseInt(call.param("age")) : 0;
            if (!sex.equals("0") && !sex.equals("1")) {
                return fail(CODE_BAD_REQUEST, "请选择性别");
            }
            if (age < 18 || age > 70) {
                return fail(CODE_BAD_REQUEST, "年龄须在18到70岁之间");
            }
            Store.User user = store.addUser();
            synchronized (store) {
                user.info.put("sex", sex);
                user.info.put("age", String.valueOf(age));
                user.info.put("user_name", "用户" + user.id);
                user.pwdMd5 = md5(String.format("%06d", RANDOM.nextInt(1000000)));
            }
            return ok(Api.login(user));
        });

        // 注册问题: the questions of one sex, in the order of their sort number
        server.route("a-file-rgcon.do", call -> {
            List<Map<String, Object>> list;
            synchronized (store) {
                List<Map<String, Object>> held = store.registerQuestions.get(call.param("sex"));
                list = held == null ? new ArrayList<>() : new ArrayList<>(held);
            }
            list.sort(Comparator.comparingInt(qa -> Integer.parseInt(String.valueOf(qa.get("sort")))));
            return ok(Api.page(list, 1, Math.max(1, list.size()), list.size()));
        });

        // 上传凭证: a token for one bucket, which the upload endpoint then checks
        server.route("a-file-gtoken.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            String token = call.param("bucket") + ":" + UUID.randomUUID();
            synchronized (store) {
                store.uploadTokens.put(token, call.param("bucket"));
            }
            return ok(success(token));
        });

        // 上传 (Qiniu): multipart token, key, file; answers {"key", "hash"}
        server.route("upload/", call -> {
            Map<String, byte[]> form = multipart(call.body);
            String token = new String(form.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8);
            String key = new String(form.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
            byte[] file = form.get("file");
            synchronized (store) {
                // Only whether the token was handed out by a-file-gtoken.do is checked here; Qiniu
                // checks a signed upload token, including its expiry.
                if (!store.uploadTokens.containsKey(token) || key.isEmpty() || file == null) {
                    throw new SecurityException("bad upload: token, key or file");
                }
                store.files.put(key, file);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("key", key);
            // The hash is a hex MD5 digest of the body's text as re-encoded here, unlike Qiniu,
            // which answers with its own SHA-1-based etag of the file.
            answer.put("hash", md5(new String(file, StandardCharsets.ISO_8859_1)));
            return answer;
        });
        BackendServer.Route download = call -> {
            String key = call.path.substring(call.path.indexOf('/', 1) + 1);
            synchronized (store) {
                return store.files.get(key);
            }
        };
        server.route("image/", download);
        server.route("sound/", download);

        // 任务统计: counts each report of a task by the user
        server.route("a-task-stask.do", call -> {
            if (call.user == null) {
                return Api.loggedOut();
            }
            int count;
            synchronized (store) {
                count = call.user.taskCounts.merge(call.param("tid"), 1, Integer::sum);
            }
            return ok(success(String.valueOf(count)));
        });
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a multipart/form-data body, by name; the boundary is its first line. */
    static Map<String, byte[]> multipart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n" + text.substring(0, text.indexOf("\r\n"));
        Map<String, byte[]> fields = new LinkedHashMap<>();
        int at = boundary.length() - 2;
        while (text.startsWith("\r\n", at)) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int end = text.indexOf(boundary, headEnd);
            if (headEnd < 0 || end < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            int name = head.indexOf("name=\"") + 6;
            fields.put(head.substring(name, head.indexOf('"', name)),
                    text.substring(headEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            at = end + boundary.length();
        }
        return fields;
    }
}
