package com.bridevo.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's one in-memory store. Every answer of BackendServer is computed from it.
 */
public class Store {

    /** A user: the JSON fields the app reads (info), and the login it holds. */
    public static class User {
        public final String id;
        public String token;
        public String loginName;
        public String pwdMd5;
        public final Map<String, Object> info = new LinkedHashMap<>();
        /** When the user was made, in seconds. */
        public final long created = System.currentTimeMillis() / 1000;
        /** How often each task was reported (a-task-stask.do), by task id. */
        public final Map<String, Integer> taskCounts = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
            info.put("id", id);
            // a height not given yet reads as 0, and a text not given yet as "", as the app expects
            info.put("height", "0");
            info.put("user_name", "");
            info.put("wechat", "");
        }
    }

    /** A visit (type 1) or a follow (type 0): userId looked at or followed visitId, at time (s). */
    public static class Visit {
        public final String userId;
        public final String visitId;
        public final int type;
        public final long time;

        public Visit(String userId, String visitId, int type, long time) {
            this.userId = userId;
            this.visitId = visitId;
            this.type = type;
            this.time = time;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** Visits and follows, oldest first (a-info-svlist.do adds, a-info-vlist.do reads). */
    public final List<Visit> visits = new ArrayList<>();
    /** The dictionary the server hands out, starting from the app's own copy. */
    public Map<String, Object> dict;
    /** Start backgrounds by recommend id: each {"img": path under the manage domain}. */
    public final Map<String, List<Map<String, Object>>> starts = new LinkedHashMap<>();
    public int firstOpens;
    /** Blacklists: a user's id to the rows of those he blacklisted ({"Id", "user_id", "black_id", "black_name", "black_img", "create_time"}). */
    public final Map<String, List<Map<String, Object>>> blacklists = new LinkedHashMap<>();
    /** Truth questions ({"id", "title", "content", "options", "answer1".."answerN"}), handed out at random by a-info-getQa.do. */
    public final List<Map<String, Object>> questions = new ArrayList<>();
    /** Privileges (UserPower.privilege_id) by user id; none until a test grants them (payment stays unpaid). */
    public final Map<String, List<String>> powers = new LinkedHashMap<>();
    /** The register questions by sex ("1" men, "0" women): each {qa_type, qa_title, sort}. */
    public final Map<String, List<Map<String, Object>>> registerQuestions = new LinkedHashMap<>();
    /** Upload tokens handed out (a-file-gtoken.do), with the bucket each is for. */
    public final Map<String, String> uploadTokens = new LinkedHashMap<>();
    /** Uploaded files by key, served back under the image and sound domains. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextUserId = 10001;

    @SuppressWarnings("unchecked")
    public Store() {
        try (Reader reader = Files.newBufferedReader(Paths.get("src/main/assets/global_dict.json"), StandardCharsets.UTF_8)) {
            dict = (Map<String, Object>) new Gson().fromJson(reader, Map.class).get("result");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        registerQuestions.put("1", new ArrayList<>(List.of(
                question("marriage", "你的婚姻状况是？", "1"),
                question("income", "你的月收入是？", "2"),
                question("house", "你的住房情况是？", "3"))));
        registerQuestions.put("0", new ArrayList<>(List.of(
                question("edu", "你的学历是？", "1"),
                question("job", "你的职业是？", "2"),
                question("want_child", "你想要孩子吗？", "3"))));
    }

    public static Map<String, Object> question(String type, String title, String sort) {
        Map<String, Object> qa = new LinkedHashMap<>();
        qa.put("qa_type", type);
        qa.put("qa_title", title);
        qa.put("sort", sort);
        return qa;
    }

    public synchronized User addUser() {
        User user = new User(String.valueOf(nextUserId++));
        user.token = UUID.randomUUID().toString().replace("-", "");
        users.put(user.id, user);
        return user;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** Whether owner has blacklisted other. */
    public synchronized boolean isBlacklisted(String owner, String other) {
        List<Map<String, Object>> list = blacklists.get(owner);
        if (list != null) {
            for (Map<String, Object> row : list) {
                if (String.valueOf(row.get("black_id")).equals(other)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized User userByLogin(String name, String pwdMd5) {
        for (User user : users.values()) {
            if ((name.equals(user.loginName) || name.equals(user.id)) && pwdMd5.equals(user.pwdMd5)) {
                return user;
            }
        }
        return null;
    }

    public long dictVersion() {
        return (long) Double.parseDouble(String.valueOf(dict.get("version")));
    }

    public List<Map<String, Object>> starts(String recommendId) {
        List<Map<String, Object>> list = starts.get(recommendId);
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    // Own profile: the tasks each user finished (a-task-ftask.do), by user id.
    public final Map<String, java.util.Set<String>> finishedTasks = new LinkedHashMap<>();
    /** The tasks whose reward each user received (a-task-rreward.do), by user id. */
    public final Map<String, java.util.Set<String>> rewardedTasks = new LinkedHashMap<>();

    // Discover
    /** Who answered each user's personals, by that user's id, oldest first (a test records them). */
    public final Map<String, List<String>> personalsAnswers = new LinkedHashMap<>();
}
