/*
 * Wires a five-slot tab bar: tabViews and fragments share the TAB_ indexes, and selectTab swaps
 * fragments in the fragments container, or swaps that container for the conversation view on
 * TAB_MESSAGE. The conversation rows live in the conversations field. refreshConversations rereads
 * them on resume, on each Message event and when the tab is shown, and also sets the unread badge.
 * EventBus, spiceManager and the heartbeat loop start in onCreate and are released in onDestroy,
 * while the avatar upload starts from onActivityResult.
 */
package com.bridevo.base.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.b.ak;
import android.support.v4.b.r;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.LogoutEvent;
import com.bridevo.base.event.ReceiveRewardEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.fragment.PLHomeFragment;
import com.bridevo.base.fragment.TabHotFragment;
import com.bridevo.base.fragment.TabMeFragment;
import com.bridevo.base.fragment.TabNoticeFragment;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.TimeUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.HeaderView;
import com.bridevo.base.widget.TaskToask;

import de.greenrobot.event.EventBus;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after login: a bottom tab bar over the home lists, "寻找", the personals
 * ranking, the conversation list and "我". It keeps the chat socket alive (start, then a
 * heartbeat on a timer), closes on logout and uploads the avatar picked on the "我" tab.
 */
public class MainActivity extends ExtendBaseActivity implements View.OnClickListener {

    /**
     * Indexes into both tabViews and fragments; onClick maps a tapped view back to its index, so
     * each index must match the view stored for it in initView.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_HOT = 1;
    public static final int TAB_NOTICE = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_ME = 4;

    /** Request code of the avatar picker started by TabMeFragment and ClickableTextView. */
    public static final int REQUEST_CODE_AVATAR = 7856;

    /** The socket is pinged this often; the manager restarts it after 45 s without a frame. */
    private static final long HEART_BEAT_INTERVAL = 20 * 1000;

    /**
     * Given the activity in onCreate and released in onDestroy, not in onStart and onStop as on
     * the login and phone screens, so the pairing spans the screen's whole life, stopped periods
     * included.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * The TAB_MESSAGE slot always stays null, because selectTab never creates a fragment for it.
     */
    private final r[] fragments = new r[5];
    private final View[] tabViews = new View[5];
    /**
     * -1 matches no tab, so the first selectTab call never takes the early return.
     */
    private int currentTab = -1;

    private View fragmentsContainer;
    private View conversationContainer;
    private ListView conversationListView;
    private EmptyView conversationEmptyView;
    private TextView unreadView;

    /** Conversation rows of the logged-in user, newest first, as read from the database. */
    private final List<ContentValues> conversations = new ArrayList<ContentValues>();
    private BaseAdapter conversationAdapter;

    private final Handler heartBeatHandler = new Handler();
    /**
     * Re-posts itself after each ping, so the single post in onCreate yields a ping every 20 s
     * until onDestroy removes it.
     */
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            WebSocketManager.heartBeat();
            heartBeatHandler.postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered before anything here can post, and unregistered in onDestroy; the onEvent
        // methods below are its subscribers.
        EventBus.getDefault().register(this);
        spiceManager.a(this);

        // Order matters: initConversationList reads conversationContainer, which initView sets,
        // and selectTab needs the tab views, the adapter and unreadView from both.
        initView();
        initConversationList();

        // A launch with the to-conversation extra opens the message tab; any other launch opens
        // the home tab.
        selectTab(isToConversation(getIntent()) ? TAB_MESSAGE : TAB_HOME);

        // 聊天长连接: connect (the manager logs in on open), then keep it alive
        WebSocketManager.start();
        // Posted rather than run at once, so the first ping comes 20 s after creation.
        heartBeatHandler.postDelayed(heartBeatRunnable, HEART_BEAT_INTERVAL);

        // the privileges decide what the lists and dialogs allow
        UserPresenter.getInstance().getUserPower(spiceManager, (PCallBack<UserPower>) null);

        // right after registration: recommend users to say hi to
        if (savedInstanceState == null && getIntent().getIntExtra(Config.INTENT_KEY_TO_MAIN, 0) == 1) {
            startActivity(new Intent(this, RecommendActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; a new intent without the flag
        // keeps the current tab.
        setIntent(intent);
        if (isToConversation(intent)) {
            selectTab(TAB_MESSAGE);
        }
    }

    private boolean isToConversation(Intent intent) {
        // A null intent or an absent extra counts as false.
        return intent != null && intent.getBooleanExtra(Config.INTENT_KEY_TO_CONVERSATION, false);
    }

    private void initView() {
        fragmentsContainer = ac.a(this, R.id.fragments);
        conversationContainer = ac.a(this, R.id.conversation_container);
        unreadView = (TextView) ac.a(this, R.id.tab_message_unread);

        tabViews[TAB_HOME] = ac.a(this, R.id.tab_home);
        tabViews[TAB_HOT] = ac.a(this, R.id.tab_hot);
        tabViews[TAB_NOTICE] = ac.a(this, R.id.tab_notice);
        tabViews[TAB_MESSAGE] = ac.a(this, R.id.tab_message);
        tabViews[TAB_ME] = ac.a(this, R.id.tab_me);
        // All five views must be found, since a null entry would throw here.
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; a click from any other view is ignored.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * Shows one tab. A tab's fragment is made the first time the tab is shown and only hidden
     * afterwards, so each tab keeps its state; the conversation tab is a view of this screen.
     */
    final void selectTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            // Selection states are updated even when the tab doesn't change.
            tabViews[i].setSelected(i == index);
        }
        if (index == currentTab) {
            // Tapping the already open message tab rereads the conversations; tapping any other
            // open tab changes nothing.
            if (index == TAB_MESSAGE) {
                refreshConversations();
            }
            return;
        }
        currentTab = index;

        ak transaction = getSupportFragmentManager().a();
        for (int i = 0; i < fragments.length; i++) {
            // For the chosen tab, a new fragment goes to the three-argument transaction.a on first
            // show, and an existing one goes to transaction.b. Every other created fragment goes
            // to the one-argument transaction.a. For TAB_MESSAGE all created fragments take that
            // last branch.
            if (i == index && i != TAB_MESSAGE) {
                if (fragments[i] == null) {
                    fragments[i] = newTabFragment(i);
                    // The tag is "tab" plus the index, e.g. "tab4" for TAB_ME.
                    transaction.a(R.id.fragments, fragments[i], "tab" + i);
                } else {
                    transaction.b(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.a(fragments[i]);
            }
        }
        // transaction.c() is called once for all the changes of this switch.
        transaction.c();

        boolean message = index == TAB_MESSAGE;
        // Exactly one of the two containers is visible: the conversation view for TAB_MESSAGE, the
        // fragments for every other tab.
        conversationContainer.setVisibility(message ? View.VISIBLE : View.GONE);
        fragmentsContainer.setVisibility(message ? View.GONE : View.VISIBLE);
        if (message) {
            refreshConversations();
        }
    }

    private r newTabFragment(int index) {
        // Only TAB_HOT, TAB_NOTICE and TAB_ME have their own fragment; TAB_HOME and any unlisted
        // index get PLHomeFragment, and TAB_MESSAGE never gets here.
        switch (index) {
            case TAB_HOT:
                return new TabHotFragment();
            case TAB_NOTICE:
                return new TabNoticeFragment();
            case TAB_ME:
                return new TabMeFragment();
            default:
                return new PLHomeFragment();
        }
    }

    /////////////////// 会话列表

    private void initConversationList() {
        HeaderView conversationHeader = (HeaderView) ac.a(conversationContainer, R.id.header);
        conversationHeader.setTitle(getString(R.string.main_tab_message));
        // the hello/notice inbox
        conversationHeader.showRightTextView(getString(R.string.chat_notices_entry_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MessageNoticesActivity.class));
            }
        });

        conversationListView = (ListView) ac.a(this, R.id.conversation_list);
        conversationEmptyView = (EmptyView) ac.a(this, R.id.conversation_empty);
        conversationEmptyView.setEmptyText(R.string.main_conversation_empty_text);
        // The list shows the empty view whenever conversations has no rows, e.g. when no user id
        // is stored.
        conversationListView.setEmptyView(conversationEmptyView);

        // Built over the conversations field; refreshConversations refills that same final list
        // and then calls notifyDataSetChanged.
        conversationAdapter = com.jayfeng.lesscode.core.c_2.a(this, conversations, R.layout.main_conversation_list_item,
                new com.jayfeng.lesscode.core.c_2.a_2<ContentValues>() {
                    @Override
                    public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f holder, ContentValues row) {
                        ImageView img = holder.a(convertView, R.id.img);
                        TextView name = holder.a(convertView, R.id.name);
                        TextView content = holder.a(convertView, R.id.content);
                        TextView time = holder.a(convertView, R.id.time);
                        TextView unread = holder.a(convertView, R.id.unread);

                        // The avatar URL is the image domain plus the row's img path, sized by the
                        // chat avatar width.
                        String url = WebConfig.getSuitableImageUrlByWidth(
                                WebConfig.sDomainMuaiImage + row.getAsString("img"), Config.IMAGE_AVATAR_CHAT_WIDTH);
                        // The tag holds the URL last passed for this view: a recycled view of
                        // another user gets the new URL, while rebinding the same row skips the
                        // call.
                        if (img.getTag() == null || !img.getTag().equals(url)) {
                            d_2.a().a(url, img, Config.getAvatarImageOptions());
                            img.setTag(url);
                        }

                        String userName = row.getAsString("user_name");
                        // Rows without a user name show the user id.
                        name.setText(TextUtils.isEmpty(userName) ? row.getAsString("user_id") : userName);
                        content.setText(formatConversationContent(row.getAsString("media"), row.getAsString("content")));

                        String seconds = row.getAsString("time");
                        try {
                            // The time column holds seconds and is scaled to milliseconds, e.g.
                            // 120 becomes 120 000; a null or non-numeric value throws and leaves
                            // the time blank.
                            time.setText(TimeUtil.getChatTime(Long.parseLong(seconds) * 1000L));
                        } catch (Exception e) {
                            time.setText("");
                        }

                        int unreadCount = toInt(row.getAsString("unread_count"));
                        // The badge is hidden for 0 or an unreadable count, and its text is
                        // capped, e.g. 150 unread shows "99+".
                        unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                        unread.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                        return convertView;
                    }
                });
        conversationListView.setAdapter(conversationAdapter);

        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside conversations are ignored.
                if (position < 0 || position >= conversations.size()) {
                    return;
                }
                ContentValues row = conversations.get(position);
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra(Config.INTENT_KEY_USER_ID, row.getAsString("user_id"));
                intent.putExtra(Config.INTENT_KEY_USER_NAME, row.getAsString("user_name"));
                intent.putExtra(Config.INTENT_KEY_USER_IMG, row.getAsString("img"));
                intent.putExtra(Config.INTENT_KEY_USER_VIP, row.getAsString("is_vip"));
                // Only a recommend value of 1 passes true; null or any other value passes false.
                intent.putExtra(Config.INTENT_KEY_RECOMMEND_USER, toInt(row.getAsString("recommend")) == 1);
                startActivity(intent);
            }
        });
    }

    private String formatConversationContent(String media, String content) {
        // Image, audio and flower messages show a fixed label instead of their content; any other
        // media shows the text, with null as an empty string.
        if ("image".equals(media)) {
            return "[图片]";
        } else if ("audio".equals(media)) {
            return "[语音]";
        } else if ("flower".equals(media)) {
            return "[礼物]";
        }
        return content == null ? "" : content;
    }

    /**
     * Reads the conversations of the logged-in user again, newest first, and the unread total
     * shown on the tab.
     */
    final void refreshConversations() {
        // Cleared first, so an empty user id leaves an empty list and a hidden badge.
        conversations.clear();
        int unreadTotal = 0;
        String meUserId = Config.getUserId();
        if (!TextUtils.isEmpty(meUserId)) {
            // Rows with a null or empty user_id are skipped. time is cast to an integer so the
            // order is numeric: as text, "900" would sort above "1000" in descending order, while
            // as numbers 1000 comes first. Equal times fall back to the higher id.
            Cursor cursor = DataSupport.findBySQL(
                    "select * from conversation where me_user_id = ? and user_id is not null and user_id != ''"
                            + " order by cast(time as integer) desc, id desc", meUserId);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ContentValues row = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, row);
                        conversations.add(row);
                        // An unread count that isn't a number adds 0 to the total.
                        unreadTotal += toInt(row.getAsString("unread_count"));
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when reading a row throws.
                    cursor.close();
                }
            }
        }
        // One notify, after all rows are read.
        conversationAdapter.notifyDataSetChanged();

        unreadView.setVisibility(unreadTotal > 0 ? View.VISIBLE : View.GONE);
        // Same cap as each row: a total of 120 shows "99+".
        unreadView.setText(unreadTotal > 99 ? "99+" : String.valueOf(unreadTotal));
    }

    private static int toInt(String value) {
        try {
            // Integer.parseInt throws on null as well as on text like "abc", and both give 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads on every return to the screen, e.g. when coming back from ChatActivity.
        refreshConversations();
    }

    /**
     * Every chat message saved, acknowledged or sent (hellos included) is posted as a Message.
     */
    public void onEventMainThread(Message message) {
        // The MainThread variant is delivered on the UI thread, where the adapter and badge may be
        // changed.
        refreshConversations();
    }

    /** 退出登录 */
    public void onEvent(LogoutEvent event) {
        // Plain onEvent runs on the posting thread; finishing is all it does.
        finish();
    }

    /** 任务奖励: the reward of a finished task is received, and its points shown. */
    public void onEventMainThread(ReceiveRewardEvent event) {
        // Final so the callback can show it with the reward.
        final String taskId = event.getTask_id();
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        request.setUrl(WebConfig.getReceiveRewardUrl(taskId));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            // A failed request is dropped without any message.
            @Override
            public void onRequestFailure(com.g.a.a.c.a.e error) {
            }

            @Override
            public void onRequestSuccess(StringJson json) {
                // Only code 200 with a non-null result shows the reward; anything else is dropped.
                if (json.getCode() == 200 && json.getResult() != null) {
                    new TaskToask(MainActivity.this).show(taskId, json.getResult().getSuccess());
                }
            }
        });
    }

    /////////////////// 头像上传 (picker started on this screen by TabMeFragment / ClickableTextView)

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, as FragmentActivity passes results on to its fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and a null intent all end here.
        if (requestCode != REQUEST_CODE_AVATAR || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Only the first picked path is uploaded.
        uploadAvatar(paths.get(0));
    }

    final void uploadAvatar(String path) {
        // onCreate never creates the dialog, and showLoadingDialog does nothing while it is null,
        // so it is created here on the first upload.
        initLoadingDialog();
        showLoadingDialog(getString(R.string.main_avatar_uploading_text));
        // Only the final update success ends the upload well; the token, image and update failures
        // all go to uploadAvatarFailed, and the two intermediate successes do nothing.
        UploadBusiness.uploadImageToAlbum(spiceManager, path, new UploadBusiness.UploadCallBack() {
            @Override
            public void onTokenSuccess() {
            }

            @Override
            public void onTokenFailure() {
                uploadAvatarFailed();
            }

            @Override
            public void onImageUploadSuccess() {
            }

            @Override
            public void onImageUploadFailure() {
                uploadAvatarFailed();
            }

            @Override
            public void onImageUpdateSuccess() {
                event("avatar_upload_day_result", "result", "success");
                cancelLoadingDialog();
                toast(getString(R.string.main_avatar_upload_success_text));
                // UpdateUserEvent and the upload-head task completion follow only this success.
                EventBus.getDefault().post(new UpdateUserEvent());
                TaskPresenter.getInstance().finishTask(spiceManager, Config.TASK_ID_UPLOAD_HEAD);
            }

            @Override
            public void onImageUpdateFaulure(String errMsg) {
                uploadAvatarFailed();
            }
        }, true);
    }

    private void uploadAvatarFailed() {
        // Shared by the three failure callbacks: it records the failure, closes the dialog and
        // shows the failure text.
        event("avatar_upload_day_result", "result", "failure");
        cancelLoadingDialog();
        toast(getString(R.string.main_avatar_upload_failure_text));
    }

    @Override
    protected void onDestroy() {
        // Stops the 20 s loop; without this the runnable would keep re-posting itself after the
        // screen is gone.
        heartBeatHandler.removeCallbacks(heartBeatRunnable);
        EventBus.getDefault().unregister(this);
        // c() is called only when b() returns true, as on the other screens.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onDestroy();
    }
}
