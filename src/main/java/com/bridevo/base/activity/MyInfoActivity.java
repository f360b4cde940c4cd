/*
 * Shows a profile screen for either the signed-in user or another user, deciding which from the
 * intent's "isMe" extra until the loaded profile's id can be compared. onCreate reads the extras
 * into userId, userName and related fields, binds the views and requests the full profile through
 * UserPresenter. On success the shared profileUser field feeds a chain of update methods that fill
 * the photo, badges, album grid, detail and wanted-partner rows, the heart text and up to four
 * presents. For other users it adds chat, present and hello actions, a popup to block, unblock or
 * report, and voice playback that uses a local copy or downloads first. spiceManager is handed the
 * activity in onStart and checked in onStop, and the header fades in as the page scrolls.
 */
package com.bridevo.base.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.b.a.b_2;
import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.x;
import com.makeramen.roundedimageview.RoundedImageView;
import com.bridevo.base.R;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.BlackUserEvent;
import com.bridevo.base.model.Album;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.Present;
import com.bridevo.base.model.User;
import com.bridevo.base.model.UserLoginTime;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.TimeUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.PositionScrollView;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.popup.EventAciton;
import com.bridevo.custom.InfoItemView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One onClick handles the chat, present and hello tabs, the hello button and the audio play and
 * pause buttons, dispatching on the view id.
 */
public class MyInfoActivity extends ExtendBaseActivity implements View.OnClickListener{

    /**
     * Shared by the profile fetch, the visit record and the block and unblock requests; built with
     * HttpClientSpiceService as its service class.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * fromMe is only what the intent claims; isMe() ignores it once profileUser is loaded and
     * compares ids instead.
     */
    private boolean fromMe = false;
    private boolean fromChat = false;
    /**
     * Starts false on every open and changes only after a block or unblock reply with code 200 on
     * this screen; it picks the popup entry and makes hello show a toast instead of sending.
     */
    boolean isBlack = false;

    private static final String SPLIT_SCOPE = " · ";
    private static final String SPLIT_USERINFO = "， ";

    public static final int PAY_TYPE_FAVORITE = 0;

    public static final int PAY_TYPE_CONTACT = 1;

    /**
     * A new popup is built each time the more button is pressed; each item's listener dismisses
     * the instance current at that moment.
     */
    BottomPopupWindow rightBottomPopup;

    private TextView lastLoginTimeView;
    private LinearLayout detailInfoContainer;
    private LinearLayout userPhotosContainer;
    /**
     * Holds the ids of every album entry, including those past the eight shown in the grid.
     */
    private ArrayList<String> albumListIds;
    private FixGridView userPhotoView;
    /**
     * Image paths of every album entry in server order, passed to the gallery so a grid position
     * indexes straight into it.
     */
    ArrayList<String> albumUrlList;
    private ImageView sexView;
    private TextView ageView;
    private TextView addrView;
    private ImageView stateIdView;
    private ImageView stateVipView;
    private View detailInfoHeader;

    private View conditionInfoHeader;
    private LinearLayout conditionInfoContainer;

    private View heartInfoContainer;
    private TextView heartInfoText;

    /**
     * Four fixed present slots; initUserPresentGridView fills at most four of them, in list order.
     */
    private View presentInfoContainer;
    private TextView emptyPresentView;
    private View presentItem1;
    private ImageView presentImage1;
    private TextView presentName1;
    private TextView presentNum1;
    private View presentItem2;
    private ImageView presentImage2;
    private TextView presentName2;
    private TextView presentNum2;
    private View presentItem3;
    private ImageView presentImage3;
    private TextView presentName3;
    private TextView presentNum3;

    private View presentItem4;
    private ImageView presentImage4;
    private TextView presentName4;
    private TextView presentNum4;

    private ImageView leftView;
    private ImageView rightImageView;
    PositionScrollView scrollViewContainer;

    private View actionTabContainer;
    private View actionChatTabView;
    private View actionPresentTabView;
    private View actionHelloTabView;
    private RelativeLayout bigImgContainer;
    private ImageView bigImgView;

    TextView audioLoadingView;
    ImageView audioPlayView;
    ImageView audioPauseView;
    String audioUrl;

    private TextView actionChatView;
    private TextView actionPresentView;
    private TextView actionHelloView;

    /**
     * Target of every request, local database query and outgoing action; comes from the "user_id"
     * extra, or from Config when viewing oneself.
     */
    String userId;
    private String userName;
    private String userImg;
    private String userAge;
    private String userAddr;
    /**
     * Null until the profile request succeeds; the update methods read it without null checks, so
     * they run only from that success callback.
     */
    User profileUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_user_info);

        if (Config.getUser(true) == null) {
            finish();
        }

        // initBundle runs before initView because it calls initHeaderView, after which initView
        // reads the header's left and right views; it also fills userId, which the profile request
        // and visit record need.
        initLoadingDialog();

        initBundle();

        initView();

        initLinstener();

        initUserInfo();

        // Called right after the profile request is issued, not after it returns, so it works only
        // from the intent or Config values.
        updateVisitHistory();
    }

    private void initBundle() {
        // Both flags default to false when the extra is missing.
        fromMe = getIntent().getBooleanExtra("isMe", false);
        fromChat = getIntent().getBooleanExtra("fromChat", false);

        // profileUser is still null here, so isMe() returns fromMe.
        if (!isMe()) {
            userId = getIntent().getStringExtra("user_id");
            userName = getIntent().getStringExtra("user_name");
            userImg = getIntent().getStringExtra("user_img");
            userAge = getIntent().getStringExtra("user_age");
            userAddr = getIntent().getStringExtra("user_addr");

            initHeaderView(userName, true);

            // Only other users get the more button; each tap rebuilds the popup so it reflects the
            // current isBlack.
            headerView.showTintRightImageView(R.mipmap.nav_btn_more_normal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initHeaderMoreList();
                }
            });

        } else {
            // For oneself the fields come from Config's cached user; if that is null they stay
            // null.
            if (Config.getUser(true) != null) {
                userId = Config.getUserId();
                userName = Config.getUser(true).getUser_name();
                userImg = Config.getUser(true).getImg();
                userAge = Config.getUser(true).getAge();
                userAddr = Config.getUser(true).getAddr();
            }
            initHeaderView("我的资料", true);
        }
    }

    /**
     * Builds two entries: unblock when isBlack is true, otherwise block, followed by report. For
     * example, right after a successful block the next tap offers unblock and report.
     */
    final void initHeaderMoreList() {
        if (!isMe()) {
            ArrayList<EventAciton> list = new ArrayList<EventAciton>();
            if (isBlack) {
                list.add(new EventAciton(getStringByIds(R.string.popup_cancel_black_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_unblock");
                        // The unblock request is asynchronous; the popup closes at once and
                        // isBlack only changes when the server answers with code 200.
                        deleteFromBlackList();
                        rightBottomPopup.dismiss();
                    }
                }));
            } else {
                list.add(new EventAciton(getStringByIds(R.string.popup_black_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_block");
                        addToBlackList();
                        rightBottomPopup.dismiss();
                    }
                }));
            }

            list.add(new EventAciton(getStringByIds(R.string.popup_report_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report screen receives only the target's id.
                    Intent intent = new Intent(MyInfoActivity.this, ProfileReportActivity.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                    rightBottomPopup.dismiss();
                }
            }));

            rightBottomPopup = new BottomPopupWindow(this, list);
            // The popup is anchored to the bottom center, using headerView as the window
            // reference.
            rightBottomPopup.showAtLocation(headerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void initView() {
        leftView = headerView.getLeftView();
        rightImageView = headerView.getRightImageView();

        scrollViewContainer = ac.a(this, R.id.scrollview_container);
        actionTabContainer = ac.a(this, R.id.action_tab_container);

        actionPresentView = ac.a(this, R.id.action_present);
        actionHelloView = ac.a(this, R.id.action_hello);
        actionChatView = ac.a(this, R.id.action_chat);

        actionChatTabView = ac.a(this, R.id.action_chat_tab);
        actionPresentTabView = ac.a(this, R.id.action_present_tab);
        actionHelloTabView = ac.a(this, R.id.action_hello_tab);

        bigImgContainer = ac.a(this, R.id.img_big_container);
        bigImgView = ac.a(this, R.id.img_big);

        audioLoadingView = ac.a(this, R.id.audio_loading);
        audioPlayView = ac.a(this, R.id.audio_play);
        audioPauseView = ac.a(this, R.id.audio_pause);

        stateVipView = ac.a(this, R.id.state_vip);
        stateIdView = ac.a(this, R.id.state_id);

        sexView = ac.a(this, R.id.sex);
        ageView = ac.a(this, R.id.age);
        addrView = ac.a(this, R.id.addr);
        lastLoginTimeView = ac.a(this, R.id.last_login_time);

        userPhotoView = ac.a(this, R.id.user_photos);
        userPhotosContainer = ac.a(this, R.id.user_photos_container);

        detailInfoHeader = ac.a(this, R.id.detail_info_header);
        detailInfoContainer = ac.a(this, R.id.detail_info_container);

        conditionInfoHeader = ac.a(this, R.id.condition_info_header);
        conditionInfoContainer = ac.a(this, R.id.condition_info_container);

        heartInfoContainer = ac.a(this, R.id.heart_info_container);
        heartInfoText = ac.a(this, R.id.heart_info_text);

        presentInfoContainer = ac.a(this, R.id.present_info_container);

        presentItem1 = ac.a(this, R.id.present_1_item);
        presentImage1 = ac.a(this, R.id.present_1_img);
        presentName1 = ac.a(this, R.id.present_1_name);
        presentNum1 = ac.a(this, R.id.present_1_num);

        presentItem2 = ac.a(this, R.id.present_2_item);
        presentImage2 = ac.a(this, R.id.present_2_img);
        presentName2 = ac.a(this, R.id.present_2_name);
        presentNum2 = ac.a(this, R.id.present_2_num);

        presentItem3 = ac.a(this, R.id.present_3_item);
        presentImage3 = ac.a(this, R.id.present_3_img);
        presentName3 = ac.a(this, R.id.present_3_name);
        presentNum3 = ac.a(this, R.id.present_3_num);

        presentItem4 = ac.a(this, R.id.present_4_item);
        presentImage4 = ac.a(this, R.id.present_4_img);
        presentName4 = ac.a(this, R.id.present_4_name);
        presentNum4 = ac.a(this, R.id.present_4_num);

        emptyPresentView = ac.a(this, R.id.present_empty);

        // With scrollY 0 the alpha is 0, so the header starts in its transparent state with white
        // icons and the shadow image before any scroll.
        updateTitleStyle(0);
        // The action tabs are hidden for oneself; at this point isMe() still reflects only the
        // intent extra.
        actionTabContainer.setVisibility(isMe() ? View.GONE : View.VISIBLE);
    }

    private void initLinstener() {
        actionChatTabView.setOnClickListener(this);
        actionPresentTabView.setOnClickListener(this);
        actionHelloTabView.setOnClickListener(this);
        // actionHelloView also gets this listener again from helloUI(true) in onResume; both
        // routes end in the same onClick.
        actionHelloView.setOnClickListener(this);

        audioPlayView.setOnClickListener(this);
        audioPauseView.setOnClickListener(this);

        // The listener's own coordinates are ignored; the header style is recomputed from the
        // scroll view's current getScrollY on each change.
        scrollViewContainer.setScrollViewListener(new PositionScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(PositionScrollView scrollView, int x, int y, int oldx, int oldy) {
                updateTitleStyle(scrollViewContainer.getScrollY());
            }
        });
    }

    private void initUserInfo() {
        // When s.a() returns false, x.a is called with the net_not_work text and no profile
        // request is made, so the screen keeps only the intent's values.
        if (!s.a()) {
            x.a(MyInfoActivity.this, getStringByIds(R.string.net_not_work));
        }else{
            // The order inside onSuccess matters only in that profileUser is assigned first, since
            // every following update method reads it.
            UserPresenter.getInstance().getUserInfos(spiceManager, new PCallBack<User>(){
                @Override
                public void onSuccess(User user) {
                    if (user == null) {
                        // A null profile shows a toast and closes the screen instead of rendering
                        // empty fields.
                        toast("无法查看该用户，请稍候再试");
                        finish();
                    } else {
                        profileUser = user;

                        updateLocalMessageUserInfo();

                        updateAudioInfo();

                        updateBasicUserInfo();

                        updateUserPhotoGridView();

                        generateDetailListView(false);

                        generateConditionListView();

                        initHeartInfo();

                        initUserPresentGridView();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // On error the screen stays open with whatever the intent supplied.
                    errorToast(code, msg);
                }
            }, userId);
        }
    }

    /**
     * An empty audio path hides the play button; otherwise the full URL is the sound domain plus
     * the relative path, and the pause button is hidden until playback starts.
     */
    final void updateAudioInfo() {
        if (TextUtils.isEmpty(profileUser.getAudio_url())) {
            audioPlayView.setVisibility(View.GONE);
        } else {
            audioUrl = WebConfig.sDomainMuaiSound + profileUser.getAudio_url();
            audioPlayView.setVisibility(View.VISIBLE);
            audioPauseView.setVisibility(View.GONE);
        }
    }

    final void updateBasicUserInfo() {
        if (!TextUtils.isEmpty(profileUser.getImg())) {
            String imgUrl = WebConfig.sDomainMuaiImage + profileUser.getImg();
            // The photo is requested at a size chosen by getSuitableImageUrlByWidth for the screen
            // width, with avatar options picked by the profile's sex; with no image path the
            // launcher icon is shown.
            d_2.a().a(WebConfig.getSuitableImageUrlByWidth(imgUrl, Config.getScreenWidth()),
                    bigImgView,
                    Config.getAvatarImageOptions(profileUser.getSex()));
        } else {
            bigImgView.setImageResource(R.mipmap.ic_launcher);
        }

        // The icon does not use profileUser's sex: for oneself it uses Config.getUserSex, for
        // others Config.getRevertSex. A value of "0" gives the female icon; anything else,
        // including null, gives the male one.
        String reSex = Config.getRevertSex();
        String sexCheckStr = isMe() ? Config.getUserSex() : reSex;
        if ("0".equals(sexCheckStr)) {
            sexView.setImageResource(R.mipmap.ic_female_rect);
        } else {
            sexView.setImageResource(R.mipmap.ic_male_rect);
        }

        // An age of "25" becomes " 25岁"; with an empty age the view keeps the visibility set in
        // the layout.
        if (!TextUtils.isEmpty(profileUser.getAge())) {
            ageView.setText(" "+profileUser.getAge()+"岁");
            ageView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(profileUser.getAddr())) {
            addrView.setText(profileUser.getAddr());
            addrView.setVisibility(View.VISIBLE);
        }

        // The ID badge is shown only when img_pass is exactly "1".
        if ("1".equals(profileUser.getImg_pass())) {
            stateIdView.setVisibility(View.VISIBLE);
        } else {
            stateIdView.setVisibility(View.GONE);
        }

        // The VIP badge shows for any non-empty value other than "0"; "2" shows it, while "0", ""
        // or null hide it.
        if (!TextUtils.isEmpty(profileUser.getIs_vip()) && !"0".equals(profileUser.getIs_vip())) {
            stateVipView.setVisibility(View.VISIBLE);
        } else {
            stateVipView.setVisibility(View.GONE);
        }

        // The last-login line is filled only for other users.
        if (!isMe()) {
            try {
                if (fromChat) {
                    // 从聊天进来时，最后登录时间显示本地保存的随机时间，超过1小时则重新生成为1-3分钟前

                    List<UserLoginTime> lastTimes = DataSupport.where("user_id = ? and me_user_id = ?", userId, Config.getUserId())
                            .find(UserLoginTime.class);
                    // Rows are keyed by the pair of viewed user id and signed-in user id; only the
                    // first matching row is read.
                    if (lastTimes != null && lastTimes.size() != 0 && lastTimes.get(0) != null) {
                        // The age of the stored value decides reuse. A value stored 90 minutes ago
                        // gives 5,400,000 ms, above the 3,600,000 ms limit, so a fresh value is
                        // generated; one stored 20 minutes ago is shown as is.
                        long last = System.currentTimeMillis() - lastTimes.get(0).getTime();
                        if (last > 60*60*1000) {
                            long lastLogin = randomTime();

                            UserLoginTime userLoginTime = new UserLoginTime();
                            userLoginTime.setUser_id(userId);
                            userLoginTime.setMe_user_id(Config.getUserId());
                            userLoginTime.setTime(lastLogin);
                            // updateAll rewrites every row matching the pair, so duplicates stay
                            // in step.
                            userLoginTime.updateAll("user_id = ? and me_user_id = ?", userId, Config.getUserId());

                            lastLoginTimeView.setText(TimeUtil.getLoginTime(lastLogin));
                        } else {
                            lastLoginTimeView.setText(TimeUtil.getLoginTime(lastTimes.get(0).getTime()));
                        }
                    } else {
                        // With no stored row for the pair, a new one is created and saved.
                        long lastLogin = randomTime();

                        UserLoginTime userLoginTime = new UserLoginTime();
                        userLoginTime.setUser_id(userId);
                        userLoginTime.setMe_user_id(Config.getUserId());
                        userLoginTime.setTime(lastLogin);
                        userLoginTime.save();

                        lastLoginTimeView.setText(TimeUtil.getLoginTime(lastLogin));
                    }
                } else {
                    // The server's login_time is in seconds and is multiplied by 1000 for
                    // milliseconds; for example "120" becomes 120000.
                    lastLoginTimeView.setText(TimeUtil.getLoginTime(Long.parseLong(profileUser.getLogin_time()) * 1000));
                }

            } catch (Exception e) {
                // Any exception here, such as Long.parseLong failing on a null or non-numeric
                // login_time, leaves the line blank instead of crashing the screen.
                lastLoginTimeView.setText("");

                e.printStackTrace();
            }
        }
    }

    final void updateUserPhotoGridView() {
        List<Album> listData = profileUser.getImage_list();
        if (listData != null && listData.size() != 0) {
            // Both lists are rebuilt from the full album list on each call, before the grid list
            // is cut down.
            albumUrlList = new ArrayList<>();
            albumListIds = new ArrayList<>();
            for (int i = 0; i < listData.size(); i++) {
                albumUrlList.add(listData.get(i).getImg_url());
                albumListIds.add(listData.get(i).getId());
            }

            // The grid shows at most the first eight entries; subList keeps their order, so grid
            // position i still matches albumUrlList index i.
            if (listData.size() > 8) {
                listData = listData.subList(0, 8);
            }

            // The big photo gets a click action only when the album is non-empty: oneself opens
            // the album editor with "me" as the source, others open the gallery at position 0.
            if (isMe()) {
                bigImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_me_photo");
                        Intent intent = new Intent(MyInfoActivity.this, MeAlbumActivity.class);
                        intent.putExtra("user_id", Config.getUserId());
                        intent.putExtra("album_from", "me");
                        startActivity(intent);
                    }
                });
            } else {
                bigImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_large_photo");
                        Intent intent = new Intent(MyInfoActivity.this, MeAlbumGalleryActivity.class);
                        intent.putStringArrayListExtra("album_list", albumUrlList);
                        intent.putExtra("album_list_pos", 0);
                        intent.putExtra("user_id", profileUser.getId());
                        intent.putExtra("user_name", profileUser.getUser_name());
                        Bundle bundle = new Bundle();
                        // The whole profile is passed as a Serializable extra alongside its id and
                        // name.
                        bundle.putSerializable("user", profileUser);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            BaseAdapter photoAdapter = com.jayfeng.lesscode.core.c_2.a(this, listData, R.layout.activity_profile_album_grid_item, new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
                @Override
                public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f f, final Album data) {
                    ImageView imageView = f.a(convertView, R.id.img);
                    final RoundedImageView auditStatusView = f.a(convertView, R.id.audit);

                    String url = WebConfig.sDomainMuaiImage + data.getImg_url();
                    // Each cell image is requested at one quarter of j.a(this) minus j.a(60).
                    url = WebConfig.getSuitableImageUrlByWidth(url, (j.a(MyInfoActivity.this) - j.a(60)) / 4);
                    d_2.a().a(url, imageView, new com.f.a.b.f.a_2(){
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, b_2 failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                            // The audit overlay is redrawn once its cell's image finishes loading;
                            // the other loading callbacks do nothing.
                            auditStatusView.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // The audit overlay is hidden for every cell, whatever the album entry holds.
                    auditStatusView.setVisibility(View.GONE);

                    return convertView;
                }

            });
            userPhotoView.setAdapter(photoAdapter);

            userPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
                    Intent intent = new Intent(MyInfoActivity.this, MeAlbumGalleryActivity.class);
                    intent.putStringArrayListExtra("album_list", albumUrlList);
                    // The tapped position indexes albumUrlList, which holds every album entry
                    // while the grid shows only the first eight.
                    intent.putExtra("album_list_pos", position);
                    intent.putExtra("user_id", profileUser.getId());
                    intent.putExtra("user_name", profileUser.getUser_name());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", profileUser);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            userPhotosContainer.setVisibility(View.VISIBLE);
        } else {
            // For oneself an empty album leaves the section in its layout visibility; for others
            // it is hidden.
            if (!isMe()) {
                userPhotosContainer.setVisibility(View.GONE);
            }
        }
    }

    final void initHeartInfo() {
        if (!TextUtils.isEmpty(profileUser.getHeart_msg())) {
            heartInfoText.setText(profileUser.getHeart_msg());
        } else {
            // An empty or null heart message falls back to the fixed placeholder text.
            heartInfoText.setText("Ta还没有填写交友宣言～");
        }
    }

    /**
     * A list of six presents fills only slots one to four; a list of two fills slots one and two
     * and leaves three and four in their layout visibility.
     */
    final void initUserPresentGridView() {
        List<Present> presentList = profileUser.getPresent_list();
        if (presentList == null || presentList.size() == 0) {
            emptyPresentView.setVisibility(View.VISIBLE);
        } else {
            emptyPresentView.setVisibility(View.GONE);

            if (presentList.size() > 0) {
                Present p1 = presentList.get(0);
                String p1Url = p1.getImg_url();
                // Present images come from the manage domain plus each present's relative path.
                d_2.a().a(WebConfig.sDomainMuaiManage + p1Url, presentImage1);
                presentName1.setText(p1.getPresent_name());
                presentNum1.setText(p1.getNum());
                presentItem1.setVisibility(View.VISIBLE);
            }

            if (presentList.size() > 1) {
                Present p2 = presentList.get(1);
                String p2Url = p2.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + p2Url, presentImage2);
                presentName2.setText(p2.getPresent_name());
                presentNum2.setText(p2.getNum());
                presentItem2.setVisibility(View.VISIBLE);
            }

            if (presentList.size() > 2) {
                Present p3 = presentList.get(2);
                String p3Url = p3.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + p3Url, presentImage3);
                presentName3.setText(p3.getPresent_name());
                presentNum3.setText(p3.getNum());
                presentItem3.setVisibility(View.VISIBLE);
            }

            if (presentList.size() > 3) {
                Present p4 = presentList.get(3);
                String p4Url = p4.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + p4Url, presentImage4);
                presentName4.setText(p4.getPresent_name());
                presentNum4.setText(p4.getNum());
                presentItem4.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_chat_tab) {
            Intent intent2 = new Intent(this, ChatActivity.class);
            intent2.putExtra("user_id", userId);
            intent2.putExtra("user_name", userName);
            intent2.putExtra("user_img", userImg);
            if (profileUser != null) {
                // The "user_hot" extra is added only once the profile has loaded, and is true only
                // for hot "1".
                intent2.putExtra("user_hot", "1".equals(profileUser.getHot()));
            }
            startActivity(intent2);

        } else if (id == R.id.action_present_tab) {
            Intent intent = new Intent(this, PresentMallActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_img", userImg);
            intent.putExtra("user_name", userName);
            startActivity(intent);

        } else if (id == R.id.action_hello_tab || id == R.id.action_hello) {
            // Hello goes through three cases: blocked shows a toast; a hot target with the
            // signed-in user lacking power 4 shows the VIP dialog; otherwise a like message is
            // sent.
            if (isBlack) {
                toast(getStringByIds(R.string.toast_black_tip_text));
            } else {
                if (profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)) {
                    showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "profile_contact");
                } else {
                    // The pair from UserBusiness supplies the message content at index 0 and the
                    // likey value at index 1.
                    String[] hello = UserBusiness.getHelloMessageByUser();
                    Message message = new Message();
                    message.setType("message");
                    message.setMedia("like");
                    message.setContent(hello[0]);
                    message.setTo_client_id(userId);
                    message.setImg(userImg);
                    message.setUser_name(userName);
                    message.setLocal_show_time(1);
                    message.setLikey(hello[1]);
                    WebSocketManager.sendMessage(message);

                    // The hello is recorded before the buttons are disabled, so onResume's
                    // isHelloed check keeps them disabled after returning to this screen.
                    HelloBusiness.recordHello(userId);
                    helloUI(false);
                }
            }

        } else if (id == R.id.audio_play) {
            // With no audio URL the tap does nothing; a local copy plays at once, otherwise it is
            // downloaded and then played.
            if (!TextUtils.isEmpty(audioUrl)) {
                if (AudioDownload.local(audioUrl) != null) {
                    playAudio();
                } else {
                    downloadAudio();
                }
            }

        } else if (id == R.id.audio_pause) {
            pauseAudio();
        }
    }

    /**
     * Builds one title and value row; the value is passed through even when null or empty.
     */
    private InfoItemView generateInfoItemView(String titleStr, String valueStr) {
        InfoItemView item = new InfoItemView(this);
        item.setTitle(titleStr);
        item.setValue(valueStr);
        return item;
    }

    final void generateDetailListView(boolean isExpand) {
        // The container is cleared first so repeated calls do not stack duplicate rows; eight
        // fixed rows follow in this order.
        detailInfoContainer.removeAllViews();

        detailInfoContainer.addView(generateInfoItemView("昵称", profileUser.getUser_name()));
        detailInfoContainer.addView(generateInfoItemView("年龄", profileUser.getAge()));
        detailInfoContainer.addView(generateInfoItemView("所在地", profileUser.getAddr()));
        detailInfoContainer.addView(generateInfoItemView("身高", profileUser.getHeight()));
        detailInfoContainer.addView(generateInfoItemView("星座", profileUser.getSign()));
        detailInfoContainer.addView(generateInfoItemView("学历", profileUser.getEdu()));
        detailInfoContainer.addView(generateInfoItemView("月薪", profileUser.getIncome()));
        detailInfoContainer.addView(generateInfoItemView("职业", profileUser.getJob()));
    }

    final void generateConditionListView() {
        // Five rows describing the partner the profile is looking for, cleared first like the
        // detail rows.
        conditionInfoContainer.removeAllViews();
        conditionInfoContainer.addView(generateInfoItemView("所在地", profileUser.getFriend_addr()));
        conditionInfoContainer.addView(generateInfoItemView("年龄", profileUser.getFriend_age()));
        conditionInfoContainer.addView(generateInfoItemView("身高", profileUser.getFriend_height()));
        conditionInfoContainer.addView(generateInfoItemView("学历", profileUser.getFriend_edu()));
        conditionInfoContainer.addView(generateInfoItemView("月薪", profileUser.getFriend_income()));
    }

    /**
     * Before the profile loads this returns fromMe; afterwards only the id comparison counts, so
     * an "isMe" extra of true with a different profile id yields false.
     */
    private boolean isMe() {
        boolean isMe = fromMe;
        if (profileUser != null) {
            isMe = Config.getUserId().equals(profileUser.getId());
        }

        return isMe;
    }

    final void updateLocalMessageUserInfo() {
        // The cached conversation and message rows are rewritten only when the loaded name is
        // non-null and differs from the name the screen opened with.
        if (profileUser != null && profileUser.getUser_name() != null && !profileUser.getUser_name().equals(userName)) {
            Thread t = new Thread() {
                public void run() {
                    ContentValues cv = new ContentValues();
                    // Empty name or image values are left out so stored values are not blanked; if
                    // both are empty no update runs.
                    if (!TextUtils.isEmpty(profileUser.getUser_name())) {
                        cv.put("user_name", profileUser.getUser_name());
                    }
                    if (!TextUtils.isEmpty(profileUser.getImg())) {
                        cv.put("img", profileUser.getImg());
                    }
                    if (cv.size() != 0) {
                        // The conversation row is matched by the signed-in id and the profile id;
                        // message rows are matched in both directions between the signed-in user
                        // and userId.
                        int convCount = DataSupport.updateAll(Conversation.class, cv, "me_user_id = ? and user_id = ?", Config.getUserId(), profileUser.getId());
                        int msgCount = DataSupport.updateAll(Message.class, cv, "(from_client_id = ? and to_client_id = ?) or (to_client_id = ? and from_client_id = ?)", Config.getUserId(), userId, Config.getUserId(), userId);
                        q.a("#########convCount:"+convCount+", msgCount:"+msgCount);
                    }
                };
            };
            t.start();
        } else {
            q.a("#########updateLocalMessageUserInfo.return");
        }
    }

    private long randomTime() {
        // Math.random() is in [0, 1), so 1 + r * 3 lies in [1, 4) and the cast gives 1, 2 or 3
        // minutes; for example r = 0.7 gives 3.1, then 3, and a time 180000 ms before now.
        int min = (int) (1 + Math.random() * (3 - 1 + 1));
        long ct = System.currentTimeMillis();
        return ct - min*60*1000;
    }

    /**
     * Alpha has three bands: at or past minScrollY it is 255, below 100 it is 0, between them it
     * rises linearly. With minScrollY at 640, scrollY 320 gives 320 * 255 / 640 = 127.
     */
    final void updateTitleStyle(final int scrollY) {
        int minScrollY = j.a(320);
        int alpha = 255;

        // The title is set only when the scroll reaches 100 or more; in the transparent band it
        // keeps whatever text it last had.
        if (scrollY >= minScrollY) {
            if (isMe()) {
                headerView.setTitle("我的资料");
            } else {
                headerView.setTitle(userName);
            }
        } else if (scrollY < 100) {
            alpha = 0;
        }else{
            alpha = scrollY * 255 / minScrollY;
            if (isMe()) {
                headerView.setTitle("我的资料");
            } else {
                headerView.setTitle(userName);
            }
        }

        // The header background is white with the computed alpha.
        int color = Color.argb(alpha, 255, 255, 255);

        // Fully transparent uses white icons, the shadow image and white title text; any other
        // alpha switches to the normal icons, the tinted background and the primary title color.
        if (alpha == 0) {
            rightImageView.setImageResource(R.mipmap.nav_btn_more_white_normal);
            leftView.setImageResource(R.mipmap.nav_btn_return_white_normal);
            headerView.setBgImage(R.mipmap.find_im_cardavatar_shadow_12);
            headerView.setTitleColor(getResources().getColor(R.color.global_primary_text_color_white));
        } else {
            rightImageView.setImageResource(R.mipmap.nav_btn_more_normal);
            leftView.setImageResource(R.mipmap.nav_btn_return_normal);
            headerView.setBgColor(color);
            headerView.setTitleColor(getResources().getColor(R.color.global_primary_color));
        }

        headerView.alphaShadowDivider(alpha);
    }

    private void updateVisitHistory() {
        // The connection check runs before the early-return guards.
        checkNetConnection(false);

        // No visit is recorded without a target id, without a signed-in id, or when viewing
        // oneself.
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(Config.getUserId())
                || userId.equals(Config.getUserId())) {
            return;
        }

        // Both callbacks are empty, so the outcome of the visit record has no effect on the
        // screen.
        UserPresenter.getInstance().setVisitUserInfo(spiceManager, new PCallBack<StringJson>(){
            @Override
            public void onSuccess(StringJson result) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        }, userId);
    }

    final void addToBlackList() {
        if (!s.a()) {
            x.a(MyInfoActivity.this, getStringByIds(R.string.net_not_work));
        }else{
            JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
            // The block URL carries the signed-in id, the target id and the signed-in user's name
            // and image.
            request.setUrl(WebConfig.getUpdateBlackUserUrl(Config.getUserId(), userId, Config.getUser().getUser_name(), Config.getUser().getImg()));
            spiceManager.a(request , new com.g.a.a.e.b.c_2<StringJson>(){
                @Override
                public void onRequestFailure( e spiceException) {
                    toast(getString(R.string.toast_add_black_failure));
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(StringJson result) {
                    // Only code 200 changes state: isBlack becomes true and a BlackUserEvent is
                    // posted for EventBus subscribers; any other code is silent.
                    if(result.getCode()==200){
                        x.a(MyInfoActivity.this, getStringByIds(R.string.toast_already_add_black_text));
                        isBlack = true;

                        EventBus.getDefault().post(new BlackUserEvent(isBlack, userId));
                    }
                }
            });
        }
    }

    final void deleteFromBlackList() {
        if (!s.a()) {
            x.a(MyInfoActivity.this, getStringByIds(R.string.net_not_work));
        }else{
            JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
            request.setUrl(WebConfig.getDeleteBlackUserUrl(Config.getUserId(), userId));
            spiceManager.a(request , new com.g.a.a.e.b.c_2<StringJson>(){
                @Override
                public void onRequestFailure( e spiceException) {
                    toast(getString(R.string.toast_delete_failure_text));
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(StringJson result) {
                    // On code 200 isBlack returns to false and the same event type is posted with
                    // false.
                    if(result.getCode()==200){
                        x.a(MyInfoActivity.this, getStringByIds(R.string.toast_already_delete_black_text));
                        isBlack = false;

                        EventBus.getDefault().post(new BlackUserEvent(isBlack, userId));
                    }
                }
            });
        }
    }

    /**
     * false disables both hello views and swaps their text, color and icon; true only re-attaches
     * the click listener and restores the normal icon, leaving enabled state and text as they are.
     */
    private void helloUI(boolean canHello) {
        if (!canHello) {
            actionHelloTabView.setEnabled(false);
            actionHelloView.setEnabled(false);
            actionHelloView.setText(getStringByIds(R.string.profile_tab_hello_already_text));
            actionHelloView.setTextColor(Color.parseColor("#66ffffff"));
            actionHelloView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.pl_profile_ations_hello_already), null, null, null);
        } else {
            actionHelloView.setOnClickListener(this);
            actionHelloView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.pl_profile_ations_hello), null, null, null);
        }
    }

    private void downloadAudio() {
        // onStart shows the loading text and hides both buttons; progress text is posted through
        // runOnUiThread; onFinished starts playback and onError resets the buttons through
        // pauseAudio.
        AudioDownload.download(audioUrl, new AudioDownload.DownloadCallBack() {
            @Override
            public void onStart() {
                audioLoadingView.setVisibility(View.VISIBLE);
                audioPlayView.setVisibility(View.GONE);
                audioPauseView.setVisibility(View.GONE);
            }

            @Override
            public void onDownloading(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioLoadingView.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onFinished() {
                playAudio();
            }

            @Override
            public void onError(String msg) {
                pauseAudio();
            }
        });
    }

    /**
     * The buttons switch on the UI thread, then a new thread either resumes a paused clip or
     * starts audioUrl, and the completion listener restores the play button on the UI thread.
     */
    final void playAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioLoadingView.setVisibility(View.GONE);
                audioPlayView.setVisibility(View.GONE);
                audioPauseView.setVisibility(View.VISIBLE);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        if (MediaManager.isPause()){
                            MediaManager.resume();
                        } else {
                            MediaManager.playSound(audioUrl, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            audioLoadingView.setVisibility(View.GONE);
                                            audioPlayView.setVisibility(View.VISIBLE);
                                            audioPauseView.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                };
                t.start();
            }
        });
    }

    final void pauseAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MediaManager is paused first, then the buttons return to the play state; this
                // also clears the loading text after a failed download.
                MediaManager.pause();
                audioLoadingView.setVisibility(View.GONE);
                audioPlayView.setVisibility(View.VISIBLE);
                audioPauseView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        // The activity is handed to spiceManager before super.onStart, ahead of any request made
        // while the screen is visible.
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checked on every return to the screen, so a hello sent elsewhere also disables the
        // buttons here.
        helloUI(!HelloBusiness.isHelloed(userId));
    }

    @Override
    protected void onStop() {
        // c() is called only when b() returns true, and before super.onStop.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Playback is stopped and released when the screen is destroyed, so the clip does not keep
        // playing after leaving.
        MediaManager.stop();
        MediaManager.release();
    }
}
