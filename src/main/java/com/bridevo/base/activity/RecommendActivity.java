/*
 * Shows a grid of recommended users, all ticked once loaded, and lets the user untick or retick
 * them. It then sends one greeting to every ticked user and closes. Nine empty User objects fill
 * the grid until the recommend request returns, and their empty ids make taps on them do nothing.
 * Ticked users are kept in two places: seleteListData, used to store local messages, and
 * userStringBuffer as "-id" pieces, sent as the users parameter. The screen closes after the push
 * whether it works or fails, and the header's "跳过" text closes it at once.
 */
package com.bridevo.base.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.q;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.User;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.UserListJson;
import com.bridevo.base.websocket.WebSocketManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐用户，向选中的用户发送招呼消息
 */
public class RecommendActivity extends ExtendBaseActivity {
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    private Button goView;
    private GridView recommendPersonView;
    BaseAdapter adapter;
    /**
     * Backs the grid adapter. On load it is cleared and refilled in place, so the list the adapter
     * already holds sees the new users.
     */
    List<User> listData = new ArrayList<User>();
    List<User> seleteListData = new ArrayList<User>();
    /**
     * Counts the ticked users: 9 for the nine placeholder cells, then the number loaded, as every
     * loaded user starts ticked. Selecting a user adds one and deselecting subtracts one, and "go"
     * is disabled only at 0. For example, deselecting all three loaded users brings it from 3 to 0.
     */
    int unSelectUser = 9;
    /**
     * Holds "-id" for each ticked user, for example "-a-b-c" for users a, b and c; pushAllMsg
     * drops the leading dash.
     */
    StringBuffer userStringBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initHeaderView("推荐用户", true);
        initLoadingDialog();
        headerView.showRightTextView("跳过", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recommendPersonView = (GridView) ac.a(this, R.id.recommend_person);
        goView = (Button) ac.a(this, R.id.go_btn);
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushAllMsg();
            }
        });
        
        // Handed the activity here in onCreate, before initRecommendList sends its request.
        spiceManager.a(this);

        // 初始化为9人
        for (int i = 0; i < 9; i++) {
            listData.add(new User());
        }

        adapter = com.jayfeng.lesscode.core.c_2.a(this, listData, R.layout.activity_recommend_list_item, new com.jayfeng.lesscode.core.c_2.a_2<User>() {

            @Override
            public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f holder, final User user) {
                final RoundedImageView avatarView = (RoundedImageView) holder.a(convertView, R.id.avatar);
                final ImageView loveView = (ImageView) holder.a(convertView, R.id.far_love);
                String imageUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(),
                        Config.IMAGE_AVATAR_CHAT_WIDTH);
                // The tag keeps the URL last requested for this view, so a recycled cell calls the
                // image loader again only when its user's image URL differs.
                if (avatarView.getTag() == null || !avatarView.getTag().equals(imageUrl)) {
                    d_2.a().a(imageUrl, avatarView, Config.getAvatarImageOptions());
                    avatarView.setTag(imageUrl);
                }

                avatarView.setOnClickListener(new View.OnClickListener() {

                    @TargetApi(11)
                    @Override
                    public void onClick(View v) {
                    	
                    	// Placeholder users have no id, so taps on them change nothing.
                    	if(TextUtils.isEmpty(user.getId()))
                    		return;
                    	
                        // A hidden heart means unticked. Ticking shows the heart, makes the avatar
                        // fully opaque and adds the user to both stores.
                        if (loveView.getVisibility() == View.GONE) {
                            loveView.setVisibility(View.VISIBLE);
                            avatarView.setAlpha(1.0f);
                            unSelectUser++;
                            checkouUserNum();
                            seleteListData.add(user);
                            userStringBuffer.append("-" + user.getId());
                        } else {
                            loveView.setVisibility(View.GONE);
                            avatarView.setAlpha(0.5f);
                            unSelectUser--;
                            checkouUserNum();
                            seleteListData.remove(user);
                            // Rebuilt from the list rather than edited in place: unticking b from
                            // "-a-b-c" yields "-a-c".
                            userStringBuffer = new StringBuffer();
                            for (User selected : seleteListData) {
                                userStringBuffer.append("-" + selected.getId());
                            }
                        }
                    }
                });
                return convertView;
            }

        });
        recommendPersonView.setAdapter(adapter);
        initRecommendList();

    }

    /**
     * 确定是否可以继续
     */
    final void checkouUserNum() {
        if (unSelectUser == 0) {
            goView.setEnabled(false);
        } else {
            goView.setEnabled(true);
        }
    }

    private void initRecommendList() {
        showLoadingDialog("加载中...");
        JsonRequest<UserListJson> request = new JsonRequest<UserListJson>(UserListJson.class);
        request.setUrl(WebConfig.getRecommendUrl(0));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<UserListJson>() {
            @Override
            public void onRequestFailure(e exception) {
                cancelLoadingDialog();
                exception.printStackTrace();
                q.a("spiceException:" + exception.getMessage());
            }

            @Override
            public void onRequestSuccess(UserListJson json) {
                if (WebConfig.checkResponseStatus(json)) {
                    List<User> userList = WebConfig.getListJsonResult(json);
                    // A null list closes the screen. If the status check fails instead, the nine
                    // placeholders stay and only the dialog is closed.
                    if (userList == null) {
                        cancelLoadingDialog();
                        finish();
                        return;
                    }
                    listData.clear();
                    listData.addAll(userList);
                    // Every loaded user starts ticked, so the count and both stores begin full.
                    unSelectUser = listData.size();
                    for (User user : listData) {
                        // 放全选
                        seleteListData.add(user);
                        userStringBuffer.append("-" + user.getId());
                        
                    }
                    adapter.notifyDataSetChanged();
                }
                cancelLoadingDialog();
            }
        });
    }
    
    /**
     * 推送消息
     */
    final void pushAllMsg() {
        // With nothing ticked or nothing loaded, no request is sent and the screen stays open.
        if (userStringBuffer.length() == 0) {
            return;
        }
        showLoadingDialog("加载中...");
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        HashMap<String,String> parameters = new HashMap<>();
        // 去掉开头的分隔符 "-"
        parameters.put("users", userStringBuffer.toString().substring(1));
        // Chosen once so that the text sent and the text stored locally are the same.
        final String msg = msgRandom();
        parameters.put("msg", msg);
        request.setPostParameters(parameters);
        request.setUrl(WebConfig.getpushAllMsgUrl());
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e exception) {
                cancelLoadingDialog();
                exception.printStackTrace();
                q.a("spiceException:" + exception.getMessage());
                finish();
            }

            @Override
            public void onRequestSuccess(StringJson json) {
                cancelLoadingDialog();
                if (WebConfig.checkResponseStatus(json)) {
                    // 保存到本地消息
                    for (User user : seleteListData) {
                        // Each ticked user gets a local copy with the "[招呼消息]:" prefix, using the
                        // getSuccess value from the response's result.
                        WebSocketManager.saveLocalMessageSlient(user.getId(), "[招呼消息]:" + msg, json.getResult().getSuccess(), user.getUser_name(), user.getImg(), null);
                    }
                }
                // The screen closes even when the status check fails, just as it does on request
                // failure.
                finish();
            }
        });
    }
    
    /**
     * 随机获取招呼语
     */
    public String msgRandom() {
        // Math.random() is in [0,1), so the cast gives 0 to size-1; with 4 greetings and 0.99 the
        // index is 3. The list must hold at least one greeting.
        int ramdomInt = (int) (Math.random() * Config.getDict(true).getBmsg().size());
        return Config.getDict(true).getBmsg().get(ramdomInt);
    }
    
    
    
}
