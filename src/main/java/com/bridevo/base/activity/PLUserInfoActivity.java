/*
 * Shows a member's profile screen, for another user or for the signed-in user, and lets the viewer
 * greet, chat, send a present, block or report. Intent extras fill the header and ids first.
 * UserPresenter then loads the full User into profileUser, and every update method reads that
 * field, so those methods run only from the load callback. Once profileUser is set, isMe() stops
 * using the intent flag and compares ids, which drives the title, the sex icon, the photo click
 * targets and the header menu. A greeting sends a "like" Message through WebSocketManager and
 * stores a local Conversation. Blocking calls a web endpoint through spiceManager and posts a
 * BlackUserEvent, and a voice clip is downloaded when needed and played through MediaManager.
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
import com.f.a.b.f.a_2;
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

public class PLUserInfoActivity extends ExtendBaseActivity implements View.OnClickListener {

    public static final int PAY_TYPE_FAVORITE = 0;
    public static final int PAY_TYPE_CONTACT = 1;

    private ImageView leftView;
    private ImageView rightImageView;

    /**
     * Shared by the profile fetch, the visit record and both blacklist requests. Its a(this) call
     * sits in onStart and its b()/c() pair in onStop.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    private static final String SPLIT_SCOPE = " · ";
    private static final String SPLIT_USERINFO = "， ";

    private TextView actionPresentView;
    private TextView actionHelloView;
    private TextView actionChatView;

    private View actionPresentTabView;
    private View actionHelloTabView;
    private View actionChatTabView;

    private View actionTabContainer;

    private RelativeLayout bigImgContainer;
    private ImageView bigImgView;

    TextView audioLoadingView;
    ImageView audioPlayView;
    ImageView audioPauseView;

    private ImageView stateVipView;
    private ImageView stateIdView;
    private ImageView sexView;

    private TextView ageView;
    private TextView addrView;
    private TextView lastLoginTimeView;

    private FixGridView userPhotoView;
    private LinearLayout userPhotosContainer;

    private View detailInfoHeader;
    private LinearLayout detailInfoContainer;
    private View conditionInfoHeader;
    private LinearLayout conditionInfoContainer;

    private View heartInfoContainer;
    private TextView heartInfoText;

    private View presentInfoContainer;
    private View presentItem1;
    private View presentItem2;
    private View presentItem3;
    private View presentItem4;
    private ImageView presentImage1;
    private ImageView presentImage2;
    private ImageView presentImage3;
    private ImageView presentImage4;
    private TextView presentName1;
    private TextView presentName2;
    private TextView presentName3;
    private TextView presentName4;
    private TextView presentNum1;
    private TextView presentNum2;
    private TextView presentNum3;
    private TextView presentNum4;
    private TextView emptyPresentView;

    String userId;
    private String userName;
    private String userImg;
    private String userAge;
    private String userAddr;

    /**
     * Read from the "isMe" extra. isMe() relies on it only until profileUser arrives; after that
     * the id comparison decides.
     */
    private boolean fromMe = false;
    /**
     * Read from the "fromChat" extra. When true, the last-login line comes from the local
     * UserLoginTime table instead of the server's login_time value.
     */
    private boolean fromChat = false;

    /**
     * Starts false and changes only when a blacklist add or delete returns code 200. It selects
     * the popup entry and blocks the greeting.
     */
    boolean isBlack = false;

    BottomPopupWindow rightBottomPopup;

    /**
     * Stays null until the profile request succeeds, which is why onClick and isMe() check it
     * before reading from it.
     */
    User profileUser;

    /**
     * Holds the image paths of every album entry, not only the eight shown in the grid, so the
     * gallery can page through all of them.
     */
    ArrayList<String> albumUrlList;
    private ArrayList<String> albumListIds;
    /**
     * Holds the full sound URL and is set only when the profile has an audio path. While it is
     * null or empty, tapping play does nothing.
     */
    String audioUrl;

    PositionScrollView scrollViewContainer;


    /**
     * The order of calls matters. initBundle calls initHeaderView and sets userId before initView
     * reads the header's views. The listeners need those views, and initUserInfo and
     * updateVisitHistory need userId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_user_info);

        if(Config.getUser(true) == null) {
            // 没登陆 没注册
            finish();
        }

        initLoadingDialog();

        initBundle();
        initView();
        initLinstener();
        initUserInfo();

        // The visit is sent right away, whether or not the profile load succeeds.
        updateVisitHistory();
    }

    /**
     * For another user, the ids, name, image, age and address come from the intent, and the header
     * gets a "more" button. For the own profile these values come from the stored login user, and
     * userId becomes Config.getUserId(). Only fromMe decides the branch, because profileUser is
     * still null here.
     */
    private void initBundle() {
        fromMe = getIntent().getBooleanExtra("isMe", false);
        fromChat = getIntent().getBooleanExtra("fromChat", false);

        if (!isMe()) {
            userId = getIntent().getStringExtra("user_id");
            userName = getIntent().getStringExtra("user_name");
            userImg = getIntent().getStringExtra("user_img");
            userAge = getIntent().getStringExtra("user_age");
            userAddr = getIntent().getStringExtra("user_addr");

            initHeaderView(userName, true);
            // The more button rebuilds and shows the block/report popup on every tap.
            headerView.showTintRightImageView(R.mipmap.nav_btn_more_normal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initHeaderMoreList();
                }
            });
        } else {
            // The guard keeps the own-profile fields null when no login user is stored, instead of
            // dereferencing a null user.
            if(Config.getUser(true) != null) {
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
     * Builds a fresh popup on every tap, so the first entry matches the current isBlack: unblock
     * when blocked, block otherwise. The report entry follows. Each entry logs an event or starts
     * its action, then dismisses the popup. On the own profile nothing is shown.
     */
    final void initHeaderMoreList() {
        if (!isMe()) {

            ArrayList<EventAciton> eventList = new ArrayList<EventAciton>();

            if (isBlack) {
                eventList.add(new EventAciton(getStringByIds(R.string.popup_cancel_black_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_unblock");

                        deleteFromBlackList();
                        rightBottomPopup.dismiss();
                    }
                }));
            } else {
                eventList.add(new EventAciton(getStringByIds(R.string.popup_black_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_block");

                        addToBlackList();
                        rightBottomPopup.dismiss();
                    }
                }));
            }

            eventList.add(new EventAciton(getStringByIds(R.string.popup_report_text), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PLUserInfoActivity.this, ProfileReportActivity.class);
                    intent.putExtra("user_id", userId);
                    startActivity(intent);
                    rightBottomPopup.dismiss();
                }
            }));

            // A new instance is assigned each time, so the dismiss calls in the entries above
            // always target the popup currently on screen. It is anchored to the header at bottom
            // centre.
            rightBottomPopup = new BottomPopupWindow(PLUserInfoActivity.this, eventList);
            rightBottomPopup.showAtLocation(headerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Looks up every view by id through ac.a. It must run after initBundle, because it reads the
     * left and right views of the header that initBundle set up.
     */
    private void initView() {
        leftView = headerView.getLeftView();
        rightImageView = headerView.getRightImageView();

        scrollViewContainer = (PositionScrollView) ac.a(this, R.id.scrollview_container);

        actionTabContainer = ac.a(this, R.id.action_tab_container);
        actionPresentView = (TextView) ac.a(this, R.id.action_present);
        actionHelloView = (TextView) ac.a(this, R.id.action_hello);
        actionChatView = (TextView) ac.a(this, R.id.action_chat);

        actionChatTabView = ac.a(this, R.id.action_chat_tab);
        actionPresentTabView = ac.a(this, R.id.action_present_tab);
        actionHelloTabView = ac.a(this, R.id.action_hello_tab);

        bigImgContainer = (RelativeLayout) ac.a(this, R.id.img_big_container);
        bigImgView = (ImageView) ac.a(this, R.id.img_big);

        audioLoadingView = (TextView) ac.a(this, R.id.audio_loading);
        audioPlayView = (ImageView) ac.a(this, R.id.audio_play);
        audioPauseView = (ImageView) ac.a(this, R.id.audio_pause);

        stateVipView = (ImageView) ac.a(this, R.id.state_vip);
        stateIdView = (ImageView) ac.a(this, R.id.state_id);
        sexView = (ImageView) ac.a(this, R.id.sex);

        ageView = (TextView) ac.a(this, R.id.age);
        addrView = (TextView) ac.a(this, R.id.addr);
        lastLoginTimeView = (TextView) ac.a(this, R.id.last_login_time);

        userPhotoView = (FixGridView) ac.a(this, R.id.user_photos);
        userPhotosContainer = (LinearLayout) ac.a(this, R.id.user_photos_container);

        detailInfoHeader = ac.a(this, R.id.detail_info_header);
        detailInfoContainer = (LinearLayout) ac.a(this, R.id.detail_info_container);

        conditionInfoHeader = ac.a(this, R.id.condition_info_header);
        conditionInfoContainer = (LinearLayout) ac.a(this, R.id.condition_info_container);

        heartInfoContainer = ac.a(this, R.id.heart_info_container);
        heartInfoText = (TextView) ac.a(this, R.id.heart_info_text);

        presentInfoContainer = ac.a(this, R.id.present_info_container);
        presentItem1 = ac.a(this, R.id.present_1_item);
        presentImage1 = (ImageView) ac.a(this, R.id.present_1_img);
        presentName1 = (TextView) ac.a(this, R.id.present_1_name);
        presentNum1 = (TextView) ac.a(this, R.id.present_1_num);

        presentItem2 = ac.a(this, R.id.present_2_item);
        presentImage2 = (ImageView) ac.a(this, R.id.present_2_img);
        presentName2 = (TextView) ac.a(this, R.id.present_2_name);
        presentNum2 = (TextView) ac.a(this, R.id.present_2_num);

        presentItem3 = ac.a(this, R.id.present_3_item);
        presentImage3 = (ImageView) ac.a(this, R.id.present_3_img);
        presentName3 = (TextView) ac.a(this, R.id.present_3_name);
        presentNum3 = (TextView) ac.a(this, R.id.present_3_num);

        presentItem4 = ac.a(this, R.id.present_4_item);
        presentImage4 = (ImageView) ac.a(this, R.id.present_4_img);
        presentName4 = (TextView) ac.a(this, R.id.present_4_name);
        presentNum4 = (TextView) ac.a(this, R.id.present_4_num);

        emptyPresentView = (TextView) ac.a(this, R.id.present_empty);

        // A scroll offset of 0 gives alpha 0, so the header starts in its transparent style with
        // the white icons.
        updateTitleStyle(0);
        // At this point isMe() still uses fromMe, so the greet, chat and present bar stays hidden
        // for the own profile.
        actionTabContainer.setVisibility(isMe() ? View.GONE : View.VISIBLE);

    }

    private void initLinstener() {
        actionChatTabView.setOnClickListener(this);
        actionPresentTabView.setOnClickListener(this);
        actionHelloTabView.setOnClickListener(this);
        // The hello text view and the hello tab both route to onClick, so tapping either one sends
        // the greeting.
        actionHelloView.setOnClickListener(this);

        audioPlayView.setOnClickListener(this);
        audioPauseView.setOnClickListener(this);

        scrollViewContainer.setScrollViewListener(new PositionScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(PositionScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Every scroll change recomputes the header alpha from the current vertical
                // offset.
                updateTitleStyle(scrollViewContainer.getScrollY());
            }
        });
    }

    private void initUserInfo() {
        // When s.a() returns false, only a no-network message appears. Nothing is fetched, and the
        // screen keeps only the intent data.
        if (!s.a()) {
            x.a(this, getStringByIds(R.string.net_not_work));
        } else {
            UserPresenter.getInstance().getUserInfos(spiceManager, new PCallBack<User>() {
                @Override
                public void onSuccess(User user) {
                    // A null user means the profile can't be shown, so the screen shows a toast
                    // and closes.
                    if (user == null) {
                        toast("无法查看该用户，请稍候再试");
                        finish();
                    } else {
                        // Assigned before any update call, because each of them reads profileUser
                        // and isMe() now compares ids.
                        profileUser = user;
                        // Rewrites local conversation and message rows when the fetched name
                        // differs from the name the intent carried.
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
                public void onError(int errorCode, String errorMessage) {
                    // On failure only a toast appears. The views keep whatever initBundle and
                    // initView set.
                    errorToast(errorCode, errorMessage);
                }
            }, userId);
        }
    }

    final void updateAudioInfo() {
        // With no audio path the play button is hidden and audioUrl stays unset. Otherwise the
        // path is appended to WebConfig.sDomainMuaiSound, and the pause button starts hidden.
        if(TextUtils.isEmpty(profileUser.getAudio_url())) {
            audioPlayView.setVisibility(View.GONE);
        } else {
            audioUrl = WebConfig.sDomainMuaiSound + profileUser.getAudio_url();
            audioPlayView.setVisibility(View.VISIBLE);
            audioPauseView.setVisibility(View.GONE);
        }
    }

    final void updateBasicUserInfo() {
        // The avatar path is appended to the image domain. It is then passed, with the screen
        // width, to getSuitableImageUrlByWidth before loading. Without a path, a placeholder image
        // is shown.
        if (!TextUtils.isEmpty(profileUser.getImg())) {
            String imgUrl = WebConfig.sDomainMuaiImage + profileUser.getImg();

            // 按屏幕宽度取合适尺寸的图片
            imgUrl = WebConfig.getSuitableImageUrlByWidth(imgUrl, Config.getScreenWidth());
            d_2.a().a(imgUrl, bigImgView, Config.getAvatarImageOptions(profileUser.getSex()));
        } else {
            bigImgView.setImageResource(R.mipmap.person_im_nophotobg);
        }

        // "0" picks the female icon, and any other value, null included, picks the male one. The
        // own profile uses Config.getUserSex(); another user's profile uses Config.getRevertSex().
        String parterSex = Config.getRevertSex();
        String mySex = isMe() ? Config.getUserSex() : parterSex;
        if ("0".equals(mySex)) {
            sexView.setImageResource(R.mipmap.ic_female_rect);
        } else {
            sexView.setImageResource(R.mipmap.ic_male_rect);
        }

        // Age and address are only ever made visible here, never hidden, so empty values keep the
        // layout's default visibility. An age of "25" shows as " 25岁".
        if (!TextUtils.isEmpty(profileUser.getAge())) {
            ageView.setText(" " + profileUser.getAge() + "岁");
            ageView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(profileUser.getAddr())) {
            addrView.setText(profileUser.getAddr());
            addrView.setVisibility(View.VISIBLE);
        }

        // The identity badge appears only when img_pass is exactly "1".
        if ("1".equals(profileUser.getImg_pass())) {
            stateIdView.setVisibility(View.VISIBLE);
        } else {
            stateIdView.setVisibility(View.GONE);
        }
        // The VIP badge shows for any non-empty value other than "0", for example "1" or "2". It
        // is hidden for null, empty and "0".
        if (!TextUtils.isEmpty(profileUser.getIs_vip()) && !"0".equals(profileUser.getIs_vip())) {
            stateVipView.setVisibility(View.VISIBLE);
        } else {
            stateVipView.setVisibility(View.GONE);
        }

        // The last-login text is set only for other users. The own profile leaves it untouched.
        if (!isMe()) {

            try {
                // From chat, the time shown comes from a local UserLoginTime row keyed by the pair
                // of viewed user and current user, not from the server.
                if (fromChat) {
                    List<UserLoginTime> timeList = DataSupport.where("user_id = ? and me_user_id = ?",
                            userId, Config.getUserId()).find(UserLoginTime.class);

                    // With no row yet, a time one to three minutes in the past is generated, saved
                    // under the pair and shown.
                    if (null == timeList || timeList.size() == 0 || timeList.get(0) == null) {
                        long time = randomTime();

                        UserLoginTime loginTime = new UserLoginTime();
                        loginTime.setUser_id(userId);
                        loginTime.setMe_user_id(Config.getUserId());
                        loginTime.setTime(time);
                        loginTime.save();

                        lastLoginTimeView.setText(TimeUtil.getLoginTime(time));
                    } else {
                        long localTime = timeList.get(0).getTime();
                        // A stored time older than one hour (60 × 60 × 1000 = 3,600,000 ms) is
                        // replaced by a newly generated time through updateAll on the same pair.
                        // Otherwise the stored time is reused, so repeat visits within the hour
                        // show the same value.
                        if (System.currentTimeMillis() - localTime > 1000 * 60 * 60) {
                            long time = randomTime();

                            UserLoginTime loginTime = new UserLoginTime();
                            loginTime.setUser_id(userId);
                            loginTime.setMe_user_id(Config.getUserId());
                            loginTime.setTime(time);
                            loginTime.updateAll("user_id = ? and me_user_id = ?", userId, Config.getUserId());

                            lastLoginTimeView.setText(TimeUtil.getLoginTime(time));
                        } else {
                            lastLoginTimeView.setText(TimeUtil.getLoginTime(timeList.get(0).getTime()));
                        }
                    }
                } else {
                    // login_time is in seconds, so it is multiplied by 1000; for example,
                    // 1500000000 becomes 1500000000000 ms. A null or non-numeric value makes
                    // parseLong throw NumberFormatException, which the catch below handles.
                    long time = Long.parseLong(profileUser.getLogin_time()) * 1000l;
                    lastLoginTimeView.setText(TimeUtil.getLoginTime(time));
                }
            } catch (Exception e) {
                lastLoginTimeView.setText("");
                e.printStackTrace();
            }
        }
    }

    /**
     * With no albums, the photo section is hidden for other users. The own profile keeps its
     * layout state and gets no avatar click handler. With albums, every URL and id is collected,
     * the grid shows at most the first eight, and both the avatar and the grid cells open picture
     * screens.
     */
    final void updateUserPhotoGridView() {
        List<Album> albums = profileUser.getImage_list();
        if (albums == null || albums.size() == 0) {
            if (!isMe()) {
                userPhotosContainer.setVisibility(View.GONE);
            }
        } else {

            albumUrlList = new ArrayList<String>();
            albumListIds = new ArrayList<String>();
            for (int i = 0; i < albums.size(); i++) {
                albumUrlList.add(albums.get(i).getImg_url());
                albumListIds.add(albums.get(i).getId());
            }

            List<Album> displayList = albums;
            // subList returns a view over the first eight entries. With 12 albums the grid shows
            // indices 0–7, while albumUrlList still holds all 12 for the gallery.
            if (albums.size() > 8) {
                displayList = albums.subList(0, 8);
            }

            // The own avatar opens the album manager for the current user. Another user's avatar
            // opens the gallery at position 0.
            if (isMe()) {
                bigImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        event("profile_me_photo");

                        Intent intent = new Intent(PLUserInfoActivity.this, MeAlbumActivity.class);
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

                        // The gallery receives the full URL list, the start position, the user's
                        // id and name, and the whole User as a serializable extra.
                        Intent intent = new Intent(PLUserInfoActivity.this, MeAlbumGalleryActivity.class);
                        intent.putStringArrayListExtra("album_list", albumUrlList);
                        intent.putExtra("album_list_pos", 0);
                        intent.putExtra("user_id", profileUser.getId());
                        intent.putExtra("user_name", profileUser.getUser_name());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", profileUser);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            // Each cell builds its thumbnail URL from the image domain and sizes it for a quarter
            // of j.a(this) minus j.a(60.0F). The audit overlay stays hidden, and the overlay is
            // invalidated once the image finishes loading.
            BaseAdapter adapter = com.jayfeng.lesscode.core.c_2.a(this, displayList, R.layout.activity_profile_album_grid_item, new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
                @Override
                public View getView(int i, View view, com.jayfeng.lesscode.core.c_2.f f, Album data) {

                    ImageView img = (ImageView) f.a(view, R.id.img);
                    final RoundedImageView audit = (RoundedImageView) f.a(view, R.id.audit);

                    String thumbUrl = WebConfig.sDomainMuaiImage + data.getImg_url();
                    thumbUrl = WebConfig.getSuitableImageUrlByWidth(thumbUrl, (j.a(PLUserInfoActivity.this) - j.a(60.0F)) / 4);
                    d_2.a().a(thumbUrl, img, new a_2() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, b_2 arg2) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            // Redraws the rounded overlay after the thumbnail bitmap is in place.
                            audit.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

                    audit.setVisibility(View.GONE);

                    return view;
                }
            });
            userPhotoView.setAdapter(adapter);
            // Grid position i equals the index in albumUrlList, because the grid shows a prefix of
            // the same album list. The gallery therefore opens on the tapped picture.
            userPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(PLUserInfoActivity.this, MeAlbumGalleryActivity.class);
                    intent.putStringArrayListExtra("album_list", albumUrlList);
                    intent.putExtra("album_list_pos", i);
                    intent.putExtra("user_id", profileUser.getId());
                    intent.putExtra("user_name", profileUser.getUser_name());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", profileUser);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            userPhotosContainer.setVisibility(View.VISIBLE);
        }
    }

    final void initHeartInfo() {
        // Uses a placeholder declaration text when heart_msg is null or empty.
        if (!TextUtils.isEmpty(profileUser.getHeart_msg())) {
            heartInfoText.setText(profileUser.getHeart_msg());
        } else {
            heartInfoText.setText("Ta还没有填写交友宣言～");
        }
    }

    final void initUserPresentGridView() {
        // Four fixed slots show the first four presents in list order. Further entries are
        // ignored, and slots past the list size keep their layout visibility. A null or empty list
        // only reveals the empty hint.
        List<Present> presents = profileUser.getPresent_list();
        if (presents == null || presents.size() == 0) {
            emptyPresentView.setVisibility(View.VISIBLE);
        } else {

            emptyPresentView.setVisibility(View.GONE);

            if (presents.size() > 0) {
                Present present = presents.get(0);
                String imgUrl = present.getImg_url();
                // Present images load from WebConfig.sDomainMuaiManage, not from the image domain
                // used for avatars and albums.
                d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage1);
                presentName1.setText(present.getPresent_name());
                presentNum1.setText(present.getNum());
                presentItem1.setVisibility(View.VISIBLE);
            }

            if (presents.size() > 1) {
                Present present = presents.get(1);
                String imgUrl = present.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage2);
                presentName2.setText(present.getPresent_name());
                presentNum2.setText(present.getNum());
                presentItem2.setVisibility(View.VISIBLE);
            }

            if (presents.size() > 2) {
                Present present = presents.get(2);
                String imgUrl = present.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage3);
                presentName3.setText(present.getPresent_name());
                presentNum3.setText(present.getNum());
                presentItem3.setVisibility(View.VISIBLE);
            }

            if (presents.size() > 3) {
                Present present = presents.get(3);
                String imgUrl = present.getImg_url();
                d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage4);
                presentName4.setText(present.getPresent_name());
                presentNum4.setText(present.getNum());
                presentItem4.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. The present and chat tabs open other screens with the userId,
        // userName and userImg from initBundle; the greeting and audio buttons act in place.
        int id = view.getId();
        if (id == R.id.action_present_tab) {
            Intent present = new Intent(PLUserInfoActivity.this, PresentMallActivity.class);
            present.putExtra("user_id", userId);
            present.putExtra("user_img", userImg);
            present.putExtra("user_name", userName);
            startActivity(present);
        } else if (id == R.id.action_hello_tab || id == R.id.action_hello) {
            // While blocked, the greeting is refused with a tip. When the viewed user's hot flag
            // is "1" and Config.haveUserPower(4) is false, a VIP dialog replaces the greeting.
            // Either way nothing is sent.
            if (isBlack) {
                toast(getStringByIds(R.string.toast_black_tip_text));
                return;
            }
            // 对方热度已满且自己没有对应权限时提示升级 VIP
            if (profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)) {
                showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "profile_contact");
                return;
            }
            // Index 0 becomes the message content, and index 1 becomes its likey field.
            String[] helloInfo = UserBusiness.getHelloMessageByUser();
            Message message = new Message();
            message.setType("message");
            message.setMedia("like");
            message.setContent(helloInfo[0]);
            message.setTo_client_id(userId);
            message.setImg(userImg);
            message.setUser_name(userName);
            message.setLocal_show_time(1);
            message.setLocal_recommend_user(1);
            message.setLikey(helloInfo[1]);
            // The time is stored as whole seconds in a string; 1700000000123 ms becomes
            // "1700000000".
            message.setTime((System.currentTimeMillis() / 1000) + "");
            WebSocketManager.sendMessage(message);
            // 本地存储记录 和UI
            HelloBusiness.recordHello(userId);
            helloUI(false);

            updateLocalMessageUserInfo();

            // 保存本地会话
            Conversation conv = new Conversation();
            conv.setUser_id(userId);
            conv.setMe_user_id(Config.getUserId());
            conv.setTime(message.getTime());
            conv.setContent(message.getContent());
            conv.setMedia(message.getMedia());
            if (message.getBurn() == 1) {
                conv.setBurn(message.getBurn());
            }
            if (!TextUtils.isEmpty(message.getIs_vip())) {
                conv.setIs_vip(message.getIs_vip());
            }
            if (!TextUtils.isEmpty(message.getImg())) {
                conv.setImg(message.getImg());
            }
            if (!TextUtils.isEmpty(message.getUser_name())) {
                conv.setUser_name(message.getUser_name());
            }
            conv.save();

            EventBus.getDefault().post(message);
        } else if (id == R.id.action_chat_tab) {
            Intent intent = new Intent(PLUserInfoActivity.this, ChatActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_img", userImg);
            if (profileUser != null) {
                // The hot flag is added only once the profile has loaded; before that, the extra
                // is absent.
                intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
            }
            startActivity(intent);
        } else if (id == R.id.audio_play) {
            // A non-null result from AudioDownload.local counts as a cached file and plays
            // directly. Otherwise the clip is downloaded first and plays when the download
            // finishes. With an empty audioUrl the tap is ignored.
            if(!TextUtils.isEmpty(audioUrl)) {
                java.io.File local = AudioDownload.local(audioUrl);
                if(local != null) {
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
     * Builds one title/value row and passes the value straight through, even when the profile
     * lacks that field.
     */
    private InfoItemView generateInfoItemView(String title, String value) {
        InfoItemView itemView = new InfoItemView(PLUserInfoActivity.this);
        itemView.setTitle(title);
        itemView.setValue(value);
        return itemView;
    }

    final void generateDetailListView(boolean reload) {
        // Clears the container first, so each call replaces the eight rows in their fixed order
        // instead of appending to them.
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

        // Clears and refills the five partner-preference rows from the friend_* fields, in the
        // same pattern as the detail list.
        conditionInfoContainer.removeAllViews();

        conditionInfoContainer.addView(generateInfoItemView("所在地", profileUser.getFriend_addr()));
        conditionInfoContainer.addView(generateInfoItemView("年龄", profileUser.getFriend_age()));
        conditionInfoContainer.addView(generateInfoItemView("身高", profileUser.getFriend_height()));
        conditionInfoContainer.addView(generateInfoItemView("学历", profileUser.getFriend_edu()));
        conditionInfoContainer.addView(generateInfoItemView("月薪", profileUser.getFriend_income()));
    }

    private boolean isMe() {
        // Before the profile loads, the intent's isMe flag decides. Afterwards the only test is
        // whether the fetched id equals the signed-in id.
        boolean isMe = fromMe;
        if(profileUser != null) {
            isMe = Config.getUserId().equals(profileUser.getId());
        }
        return isMe;
    }

    final void updateLocalMessageUserInfo() {
        // Runs only when the fetched name is non-null and differs from userName. The database
        // rewrite runs on a plain background thread, off the main thread.
        if (profileUser != null && profileUser.getUser_name() != null && !profileUser.getUser_name().equals(userName)) {
            // 修改本地消息中的username
            new Thread() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    // Only a non-empty name and image are written. If both are empty, no update
                    // runs at all.
                    if (!TextUtils.isEmpty(profileUser.getUser_name())) {
                        values.put("user_name", profileUser.getUser_name());
                    }
                    if (!TextUtils.isEmpty(profileUser.getImg())) {
                        values.put("img", profileUser.getImg());
                    }
                    if (values.size() != 0) {
                        // Conversations are matched by the current user and the profile id.
                        // Messages are matched in either direction between the current user and
                        // userId. Both affected counts are logged.
                        int convCount = DataSupport.updateAll(Conversation.class, values, "me_user_id = ? and user_id = ?",
                                Config.getUserId(), profileUser.getId());
                        int msgCount = DataSupport.updateAll(Message.class, values,
                                "(from_client_id = ? and to_client_id = ?) or (to_client_id = ? and from_client_id = ?)",
                                Config.getUserId(), userId, Config.getUserId(), userId);
                        q.a("#########convCount:" + convCount + ", msgCount:" + msgCount);
                    }
                }
            }.start();

        } else {
            q.a("#########updateLocalMessageUserInfo.return");
        }
    }

    private long randomTime() {
        // 一小时之内 1~3分钟之间
        int minute = (int) (Math.random() * 3 + 1);
        long time = System.currentTimeMillis() - minute * 60 * 1000;

        return time;
    }

    final void updateTitleStyle(int scrollY) {

        // The threshold is j.a(320.0F). Below a scroll of 100 the header is fully transparent, and
        // at or beyond the threshold it is opaque. Between the two, alpha grows linearly; with a
        // threshold of 960 and scrollY 480, alpha = 480 × 255 / 960 = 127. Multiplying before
        // dividing keeps the integer result; dividing first would give 0 for every scroll under
        // the threshold.
        int mLastTitleBgChangeY = j.a(320.0F);

        int alpha = 0;

        if (scrollY >= mLastTitleBgChangeY) {

            // The title is set only once the scroll passes 100. Near the top the title keeps
            // whatever it had.
            if (isMe()) {
                headerView.setTitle("我的资料");
            } else {
                headerView.setTitle(userName);
            }
            alpha = 255;
        } else if (scrollY < 100) {
            alpha = 0;
        } else {
            alpha = scrollY * 255 / mLastTitleBgChangeY;

            if (isMe()) {
                headerView.setTitle("我的资料");
            } else {
                headerView.setTitle(userName);
            }

        }

        // White at the computed alpha. It becomes the header background only when alpha is above
        // 0.
        int color = Color.argb(alpha, 255, 255, 255);

        // Alpha 0 swaps in the white icon variants, a shadow background image and a white title
        // colour. Any other alpha uses the normal icons, the tinted background and the primary
        // colour.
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

        // The divider shadow follows the same alpha as the background.
        headerView.alphaShadowDivider(alpha);
    }

    private void updateVisitHistory() {
        checkNetConnection(false);
        // A visit is recorded only when both ids are present and differ, so the own profile is
        // never sent. The response is ignored either way.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(Config.getUserId()) && !userId.equals(Config.getUserId())) {
            UserPresenter.getInstance().setVisitUserInfo(spiceManager, new PCallBack<StringJson>() {
                @Override
                public void onSuccess(StringJson result) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            }, userId);
        }
    }

    final void addToBlackList() {
        // Sends the block request with both ids, plus the current user's name and image. Only a
        // response code of 200 sets isBlack and posts a BlackUserEvent with the target id. Any
        // other code changes nothing and shows nothing, and a request failure shows a toast.
        if (!s.a()) {
            x.a(this, getStringByIds(R.string.net_not_work));
        } else {
            JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
            request.setUrl(WebConfig.getUpdateBlackUserUrl(Config.getUserId(), userId, Config.getUser().getUser_name(), Config.getUser().getImg()));

            spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {

                @Override
                public void onRequestFailure(e arg0) {
                    toast(getString(R.string.toast_add_black_failure));
                    arg0.printStackTrace();
                }

                @Override
                public void onRequestSuccess(StringJson arg0) {
                    if(arg0.getCode() == 200) {
                        x.a(PLUserInfoActivity.this, getStringByIds(R.string.toast_already_add_black_text));
                        isBlack = true;

                        EventBus.getDefault().post(new BlackUserEvent(isBlack, userId));
                    }
                }
            });
        }
    }

    /**
     * Works like addToBlackList but sends only the two ids. A code of 200 clears isBlack and posts
     * the event with false.
     */
    final void deleteFromBlackList() {
        if (!s.a()) {
            x.a(this, getStringByIds(R.string.net_not_work));
        } else {
            JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
            request.setUrl(WebConfig.getDeleteBlackUserUrl(Config.getUserId(), userId));

            spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {

                @Override
                public void onRequestFailure(e arg0) {
                    toast(getString(R.string.toast_delete_failure_text));
                    arg0.printStackTrace();
                }

                @Override
                public void onRequestSuccess(StringJson arg0) {
                    if(arg0.getCode() == 200) {
                        x.a(PLUserInfoActivity.this, getStringByIds(R.string.toast_already_delete_black_text));
                        isBlack = false;

                        EventBus.getDefault().post(new BlackUserEvent(isBlack, userId));
                    }
                }
            });
        }
    }

    /**
     * false disables the tab and the text, and switches to the already-greeted text, a 40% white
     * (0x66 is 102 of 255) and the already icon. true only re-attaches the listener and restores
     * the normal icon.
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

    // audio #################################################################################
    private void downloadAudio() {
        // The start and progress callbacks swap the play button for a percentage label; progress
        // is posted to the UI thread. When the download finishes, playback starts. An error goes
        // through pauseAudio, which brings back the play button.
        AudioDownload.download(audioUrl, new AudioDownload.DownloadCallBack() {
            @Override
            public void onStart() {
                // 显示小菊花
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
            public void onError(String errorMsg) {
                pauseAudio();
            }
        });
    }

    /**
     * The UI switches to the pause button first, and the player call then runs on a new thread. A
     * paused clip resumes. Otherwise playSound starts audioUrl, and its completion listener
     * restores the play button on the UI thread.
     */
    final void playAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示暂停按钮
                audioLoadingView.setVisibility(View.GONE);
                audioPlayView.setVisibility(View.GONE);
                audioPauseView.setVisibility(View.VISIBLE);

                new Thread() {
                    public void run() {
                        if (MediaManager.isPause()) {
                            MediaManager.resume();
                        } else {
                            MediaManager.playSound(audioUrl, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer arg0) {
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
                }.start();
            }
        });


    }

    /**
     * Pauses the player and shows the play button again. A later play tap then resumes through the
     * MediaManager.isPause() check.
     */
    final void pauseAudio() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示播放按钮
                MediaManager.pause();
                audioLoadingView.setVisibility(View.GONE);
                audioPlayView.setVisibility(View.VISIBLE);
                audioPauseView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the greeting controls on every return, using the locally recorded hello for
        // userId.
        helloUI(!HelloBusiness.isHelloed(userId));
    }

    @Override
    protected void onStop() {
        // c() is called only when b() returns true.
        if (spiceManager.b()) {
            spiceManager.c();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops and then releases the shared player when the screen is destroyed.
        MediaManager.stop();
        MediaManager.release();
    }

}
