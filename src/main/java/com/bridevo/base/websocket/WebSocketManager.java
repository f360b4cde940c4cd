/*
 * Keeps one shared socket client in a static field and routes the app's chat traffic through it.
 * Each outgoing call builds a Message, formatSendJson turns it into a JSON string, and send()
 * delivers it after making sure a client exists. New chat messages are also fed back through
 * receive(), so they are saved locally like incoming ones. Incoming frames arrive in
 * SocketClient.onMessage and are queued on a single worker thread. receive() parses them there and
 * saves chat messages on the main thread. heartBeat() reconnects, pings and rebuilds stale
 * clients, and message rows left with local_status "0" are moved to the error state on open, on
 * close and after a receipt timeout.
 */
package com.bridevo.base.websocket;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jayfeng.lesscode.core.q;
import com.bridevo.base.MyApp;
import com.bridevo.base.R;
import com.bridevo.base.business.MessageBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.UmengConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Message;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.a.a.a.b_2;
import org.b.a.a_2;
import org.b.b.c_2;
import org.b.e.h;
import org.litepal.crud.DataSupport;

public class WebSocketManager {
    /**
     * Null until first use, and null again after connect() or disconnect() tears the client down.
     */
    private static a_2 connection;

    private static Handler mainHandler;

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Creates the client on first use and calls connect() on it. If a client exists but reports
     * closed, connect() closes it, clears the field and calls back here to build a fresh one.
     * Exceptions from building or connecting are printed and swallowed, so callers get whatever
     * the field holds.
     */
    public static a_2 getConnectionInstance() {
        if (connection == null) {
            try {
                connection = new SocketClient(new URI(WebConfig.sWebSocketServer), new c_2());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                connection.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (connection.getConnection().isClosed()) {
            connect();
        }
        return connection;
    }

    /**
     * Milliseconds without any incoming frame after which heartBeat() rebuilds an unclosed
     * connection.
     */
    public static final int CHECK_SERVER_PING_TIME = 45 * 1000;
    /**
     * Wall-clock millis of the last onMessage call; it stays 0 until the first frame arrives.
     */
    static long lastMessageReceiveTime = 0L;
    /**
     * Set by a welcome with code "200" in receive() and reset on every onOpen; while it is false,
     * sendPing() sends a login first.
     */
    static boolean isLogin = false;
    /**
     * One worker thread, so ReceiveTasks run one at a time in submission order.
     */
    static ExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    public static void start() {
        q.b("Status: Connecting to " + WebConfig.sWebSocketServer + "...");

        try {
            getConnectionInstance();
        } catch (Exception e) {
            q.b(e.toString());
        }
    }

    /**
     * Sends only when the connection is open and the string is non-empty; otherwise nothing goes
     * out. Send errors are printed and not rethrown, so callers get no sign of failure.
     */
    public static void send(String json) {
        getConnectionInstance();

        if (connection.getConnection().isOpen()) {
            if (!TextUtils.isEmpty(json)) {
                try {
                    connection.send(json);
                } catch (NullPointerException in) {
                    in.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                q.b("message is null, can't send");
            }
        } else {
            q.b("web socket is not connect.");
            q.b("send.isOpen:" + connection.getConnection().isOpen() + ", isClosed:"
                    + connection.getConnection().isClosed() + ", isConnecting:"
                    + connection.getConnection().isConnecting() + ", isClosing:"
                    + connection.getConnection().isClosing());
        }
    }

    public static void sendMessage(Message message) {
        send(formatSendJson(message));
    }

    public static void sendMessage(Message message, boolean resend) {
        send(formatSendJson(message, resend));
    }

    public static void sendPower() {
        Message message = new Message();

        message.setType("power");

        sendMessage(message);
    }

    /**
     * The msg argument becomes present_img, and the content is a fallback text asking users of
     * older app versions to upgrade. From_client_id and time are set here, but formatSendJson
     * writes its own values for both.
     */
    public static void sendPresent(String msg, String present_upid, String present_name, String to_client_id, String img, String user_name) {
        Message message = new Message();

        message.setType("message");
        message.setMedia("flower");
        message.setContent("[礼物](当前应用版本过低，请升级后查看)");
        message.setPresent_upid(present_upid);
        message.setPresent_name(present_name);
        message.setPresent_img(msg);
        message.setFrom_client_id(Config.getUserId());
        message.setTo_client_id(to_client_id);
        message.setImg(img);
        message.setUser_name(user_name);
        message.setTime(System.currentTimeMillis() / 1000 + "");

        sendMessage(message);
    }

    /**
     * From_client_id and time are left unset because formatSendJson fills both itself for message
     * types.
     */
    public static void sendInviteImage(String to_client_id, String img, String user_name) {
        Message message = new Message();

        message.setType("message");
        message.setMedia("notice");
        message.setContent("hi，上传张照片互相了解一下吧");
        message.setTo_client_id(to_client_id);
        message.setImg(img);
        message.setUser_name(user_name);

        sendMessage(message);
    }

    public static void sendPresentReceived(String to_client_id, String img, String user_name) {
        Message message = new Message();

        message.setType("message");
        message.setMedia("notice");
        message.setContent("我收到了你的礼物，谢谢~");
        message.setTo_client_id(to_client_id);
        message.setImg(img);
        message.setUser_name(user_name);

        sendMessage(message);
    }

    /**
     * The two answer options are joined with "<br>" into one options string; show_time maps to
     * local_show_time 1 or 0.
     */
    public static void sendPrivateAgreeQa(String to_client_id, String img, String user_name, boolean show_time) {
        Message message = new Message();

        message.setType("message");
        message.setContent(MyApp.instance.getString(R.string.chat_truth_dare_private_agree_text));
        message.setOptions(MyApp.instance.getString(R.string.chat_truth_dare_private_agree_yes_text) + "<br>" + MyApp.instance.getString(R.string.chat_truth_dare_private_agree_no_text));
        message.setMedia("qa");
        message.setTo_client_id(to_client_id);
        message.setImg(img);
        message.setUser_name(user_name);

        if (show_time) {
            message.setLocal_show_time(1);
        } else {
            message.setLocal_show_time(0);
        }

        sendMessage(message);
    }

    /**
     * -1 leaves local_status unset.
     */
    public static void saveLocalMessageSlient(String to_client_id, String content, String time, String user_name, String img, String msgid) {
        saveLocalMessageSlient(to_client_id, content, time, user_name, img, msgid, -1);
    }

    /**
     * Writes a message row locally and sends nothing over the socket; local_show_time is always 1
     * and the sender is the current user. An empty msgid is replaced by a random UUID so the row
     * still gets a guid.
     */
    public static void saveLocalMessageSlient(String to_client_id, String content, String time, String user_name, String img, String msgid, int local_status) {
        Message message = new Message();

        message.setType("message");
        message.setContent(content);
        message.setTo_client_id(to_client_id);
        message.setImg(img);
        message.setUser_name(user_name);
        message.setLocal_show_time(1);
        message.setFrom_client_id(Config.getUserId());
        message.setTime(time);
        if (TextUtils.isEmpty(msgid)) {
            msgid = UUID.randomUUID().toString();
        }
        message.setGuid(msgid);
        if (local_status > -1)
            message.setLocal_status(local_status);

        message.save();
    }

    public static void sendLogin() {
        Message message = new Message();

        message.setType("login");
        message.setContent("login");

        sendMessage(message);
    }

    public static void sendLogout() {
        Message message = new Message();

        message.setType("logout");
        message.setContent("logout");

        sendMessage(message);
    }

    /**
     * While no successful welcome has been seen, each ping is preceded by another login.
     */
    public static void sendPing() {
        if (!isLogin) {
            sendLogin();
        }

        Message message = new Message();

        message.setType("ping");

        sendMessage(message);
    }

    /**
     * Does nothing when no user token is stored. A closed client is rebuilt and pinged; any other
     * client is pinged and, if no frame has arrived for more than 45 s, it is closed and
     * restarted. Example: last frame at 100,000 ms and now 146,000 ms gives 46,000 > 45,000, so
     * the client is torn down.
     */
    public static void heartBeat() {
        if (TextUtils.isEmpty(Config.getUserToken())) {
            q.a("user token is null:" + Config.getUserToken());
        } else {
            try {
                getConnectionInstance();
            } catch (Exception e) {
                q.b(e.toString());
            }

            // 自动重连
            if (connection != null && connection.getConnection().isClosed()) {
                connect();
                sendPing();
            } else {
                sendPing();

                // 消息心跳
                if (System.currentTimeMillis() - lastMessageReceiveTime > CHECK_SERVER_PING_TIME) {
                    // start() goes back through getConnectionInstance(), which hands a client
                    // reporting closed to connect() for rebuilding.
                    connection.close();
                    start();
                }
            }
        }
    }

    /**
     * Runs on the worker thread for server frames and on the caller's thread for locally echoed
     * messages. The chain's result is a Message dispatched by type. Chat messages are saved via
     * the main thread. A welcome with code "200" marks the login done, and every welcome's code
     * goes to UmengConfig.event. Other types are dropped, and parse errors are printed and
     * ignored.
     */
    static void receive(String json) {
        json = WebSocketUtils.formatSocketString(json);

        q.a(json, "received string ready to json");

        try {
            Message message = Config.getJacksonFactory().a(json).a(Message.class);

            if ("message".equals(message.getType())) {
                getMainHandler().post(new SaveMessageTask(message));
            } else if ("welcome".equals(message.getType())) {
                if ("200".equals(message.getCode())) {
                    isLogin = true;
                }

                UmengConfig.event(MyApp.instance.getApplicationContext(),  "ws_connect_login", "code", message.getCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on an existing client that is closed and not connecting: it is closed, the field
     * is cleared and getConnectionInstance() builds a new one. With no client at all it does
     * nothing, so first creation must go through getConnectionInstance().
     */
    public static void connect() {
        if (connection != null) {
            try {
                if (connection.getConnection().isClosed() && !connection.getConnection().isConnecting()) {
                    q.b("=============connection.connectBlocking...");

                    connection.close();
                    connection = null;
                    getConnectionInstance();

                    q.b("=============connection.connectBlocking.end");
                    q.b("connect.isOpen:" + connection.getConnection().isOpen() + ", isClosed:" + connection.getConnection().isClosed() + ", isConnecting:" + connection.getConnection().isConnecting() + ", isClosing:" + connection.getConnection().isClosing());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logout is sent only while the connection is open. The field is then cleared, so the next
     * getConnectionInstance() builds a new client.
     */
    public static void disconnect() {
        if (connection != null) {
            if (connection.getConnection().isOpen()) {
                sendLogout();
            }
            connection.close();
            connection = null;
        }
    }

    private static String formatSendJson(Message message) {
        return formatSendJson(message, false);
    }

    /**
     * Builds JSON by concatenation; content and most text fields pass through b_2.a. An unknown type leaves json
     * null, which send() then refuses as empty.
     */
    private static String formatSendJson(Message message, boolean resend) {
        String json = null;

        if ("login".equals(message.getType())) {
            String content = b_2.a(message.getContent());
            json = "{\"type\":\"login\", \"from_client_id\":\"" + Config.getUserId() + "\", \"token\":\"" + Config.getUserToken() + "\", \"content\":\"" + content + "\"}";

        } else if ("logout".equals(message.getType())) {
            json = "{\"type\":\"logout\"}";

        } else if ("ping".equals(message.getType())) {
            json = "{\"type\":\"ping\"}";

        } else if ("power".equals(message.getType())) {
            json = "{\"type\":\"power\", \"from_client_id\":\"" + Config.getUserId() + "\"}";

        } else if ("message".equals(message.getType())) {
            String content = b_2.a(message.getContent());
            // Each value's closing quote is left off. The next append starts with \" to close it,
            // and the final block closes the last one. For media qa the pieces join as
            // {"type":"message", "media":"qa", "options":"…", "from_client_id":"…" and so on.
            json = "{\"type\":\"message";

            if (!TextUtils.isEmpty(message.getMedia())) {
                json = "{\"type\":\"message\", \"media\":\"" + b_2.a(message.getMedia());
            }

            if ("audio".equals(message.getMedia())) {
                json = json + "\", \"duration\":\"" + message.getDuration();
            } else if ("qa".equals(message.getMedia())) {
                json = json + "\", \"options\":\"" + b_2.a(message.getOptions());
            } else if ("flower".equals(message.getMedia())) {
                json = json + "\", \"present_upid\":\"" + b_2.a(message.getPresent_upid());
                json = json + "\", \"present_name\":\"" + b_2.a(message.getPresent_name());
                json = json + "\", \"present_img\":\"" + b_2.a(message.getPresent_img());
            } else if ("like".equals(message.getMedia())) {
                if (PublishConfig.USE_GOUDA_LAN_LIB) {
                    json = json + "\", \"likey\":\"" + message.getLikey();
                }
            }

            if (message.getBurn() == 1) {
                json = json + "\", \"burn\":\"" + message.getBurn();
                json = json + "\", \"price\":\"" + message.getPrice();
            }

            // 0: 发送中, 2: 发送失败
            int local_status = Config.MESSAGE_STATUS_WAITING;
            // A message built while no client exists, or while the client is closed, is marked
            // failed at once.
            if (connection == null || connection.getConnection().isClosed()) {
                local_status = Config.MESSAGE_STATUS_ERROR;
            }
            String msgIdUUID = UUID.randomUUID().toString();
            // A resend reuses the stored guid so it matches the row already saved; a new message
            // gets a fresh UUID.
            if (resend) {
                msgIdUUID = message.getGuid();
            }

            if (!TextUtils.isEmpty(message.getImg())) {
                json = json + "\", \"img\":\"" + b_2.a(message.getImg());
            }
            if (!TextUtils.isEmpty(message.getUser_name())) {
                json = json + "\", \"user_name\":\"" + b_2.a(message.getUser_name());
            }

            // The from_client_id and time fields come from Config and the clock, not from the
            // Message, and local_message is always 1.
            json = json + "\", \"from_client_id\":\"" + Config.getUserId()
                    + "\", \"to_client_id\":\"" + b_2.a(message.getTo_client_id()) + "\", \"content\":\"" + content
                    + "\", \"alt\":\"" + message.getAlt()
                    + "\", \"local_status\":" + local_status
                    + ", \"local_message\":1"
                    + ", \"local_show_time\":" + message.getLocal_show_time()
                    + ", \"local_recommend_user\":" + message.getLocal_recommend_user()
                    + ", \"rating\":\"" + message.getRating()
                    + "\", \"burn\":" + message.getBurn()
                    + ", \"price\":" + message.getPrice()
                    + ", \"guid\":\"" + msgIdUUID + "\""
                    + ", \"time\":\"" + System.currentTimeMillis() / 1000 + "\", \"token\":\"" + Config.getUserToken() + "\""
                    + "}";

            // 新消息同时按收到的消息在本地处理保存
            if (!resend) {
                // The echo is stored with the same guid, local_status and time that go to the
                // server.
                receive(json);
            }
        } else if ("receipt".equals(message.getType())) {
            json = "{\"type\":\"receipt\", \"id\":\"" + message.getMessage_id() + "\", \"online_msg\":\"" + message.getOnline_msg()
                    + "\", \"from_client_id\":\"" + message.getFrom_client_id() + "\", \"to_client_id\":\"" + message.getTo_client_id() + "\", \"token\":\"" + Config.getUserToken() + "\"}";

        }

        q.a(json, "send message type: " + message.getType());

        return json;
    }

    /**
     * Called from both onOpen and onClose, so sends cut off by a dropped connection end as failed.
     */
    public static void errorSendingMessageWhenClose() {
        // 先找到所有的Pending消息，全部切换为Error状态
        ContentValues error = new ContentValues();
        error.put("local_status", Config.MESSAGE_STATUS_ERROR);
        DataSupport.updateAll(Message.class, error, "local_status = ?", "0");
    }

    /**
     * Returns the number of rows changed. The cutoff is now minus 9 s, compared in whole seconds
     * like the stored time. For example, now 50,009,000 ms gives 50,000,000 ms, so rows still
     * sending with a time below 50,000 are failed.
     */
    public static int errorSendingMessageWhenNoReceipt() {
        long timeout = System.currentTimeMillis() - (9 * 1000);
        // 超时未收到回执的消息，全部切换为Error状态

        ContentValues error = new ContentValues();
        error.put("local_status", Config.MESSAGE_STATUS_ERROR);
        int result = DataSupport.updateAll(Message.class, error, "local_status = ? and time < ?", "0", (timeout / 1000) + "");

        return result;
    }

    static final class SocketClient extends a_2 {
        SocketClient(URI uri, org.b.b.a_2 draft) {
            super(uri, draft);
        }

        /**
         * Leftover sending rows are failed first. isLogin is cleared so pings keep resending login
         * until this session is welcomed.
         */
        public void onOpen(h handshake) {
            WebSocketManager.isLogin = false;
            q.b("Status: Connected to " + WebConfig.sWebSocketServer);
            WebSocketManager.errorSendingMessageWhenClose();
            WebSocketManager.sendLogin();
        }

        /**
         * Every frame, even an empty one, refreshes the heartbeat timestamp; parsing is queued off
         * the callback thread.
         */
        public void onMessage(final String str) {
            WebSocketManager.lastMessageReceiveTime = System.currentTimeMillis();
            q.a(str);
            if (TextUtils.isEmpty(str)) {
                q.b("##############json is empty.");
            } else {
                WebSocketManager.executorService.submit(new ReceiveTask(this, str));
            }
        }

        public void onClose(int code, String reason, boolean remote) {
            WebSocketManager.errorSendingMessageWhenClose();
            q.b("Connection close, code:" + code + ", reason:" + reason);
        }

        public void onError(Exception e) {
            q.b("Connection error, reason:" + e.getMessage());
        }

    }

    /**
     * Runs receive() on the worker thread and then pauses 40 ms, so consecutive frames are handled
     * at least 40 ms apart.
     */
    static class ReceiveTask implements Runnable {
        final SocketClient outer;

        final String payload;

        ReceiveTask(SocketClient outer, String payload) {
            this.outer = outer;
            this.payload = payload;
        }

        public void run() {
            WebSocketManager.receive(this.payload);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the main handler, so MessageBusiness.saveMessage runs on the main thread.
     */
    static final class SaveMessageTask implements Runnable {
        final Message message;

        SaveMessageTask(Message message) {
            this.message = message;
        }

        public void run() {
            MessageBusiness.saveMessage(this.message);
        }

    }
}
