/*
 * Shows the signed-in user's own profile tab: avatar, name, id, two remaining-days labels, a coin
 * label, and a set of entries that each open another screen. Data comes from Config.getUser into
 * initUser, which paints the header and then calls showMeImgCover and initIcons. updateUser
 * fetches fresh user info through UserPresenter, stores it with Config.setUser and repaints by
 * calling initUser again. User, system and power update events all lead back to updateUser, the
 * power event only after getUserPower succeeds. A separate visit-list request records the latest
 * visitor's id for the visit screen.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.e.b.c_2;
import com.g.a.a.c.a.e;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeAudioActivity;
import com.bridevo.base.activity.MeImageActivity;
import com.bridevo.base.activity.MePresentActivity;
import com.bridevo.base.activity.MeVideoCaptureActivity;
import com.bridevo.base.activity.MeVisitActivity;
import com.bridevo.base.activity.MyProfileVideoActivity;
import com.bridevo.base.activity.PLMeEditActivity;
import com.bridevo.base.activity.SettingActivity;
import com.bridevo.base.activity.WatchMeActivity;
import com.bridevo.base.activity.BaseWebViewActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateSysEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.Favorite;
import com.bridevo.base.model.User;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FavoriteListJson;

import de.greenrobot.event.EventBus;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class TabMeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView meImgView;
    private TextView meNameView;
    private ImageView meArrowRightView;
    private TextView meIdView;
    private RelativeLayout meContainer;
    private View visitContainer;
    private View visitPhotoContainer;
    private ImageView meImgCoverView;
    private View goldContainer;
    private ImageView meImgCameraView;
    private RelativeLayout giftContainer;
    private View integralContainer;
    private View settingContainer;
    private View guanzhu_container;
    private View vipContainer;
    private View messageContainer;
    private TextView vip;
    private TextView gold;
    private TextView message;
    /**
     * One request object shared by initVisitList, updateUser and the power-event handler. It is
     * built with HttpClientSpiceService as its service class, and onStart and onStop pass it the
     * activity and call c.
     */
    private com.g.a.a.c_2 spiceManager = new com.g.a.a.c_2(HttpClientSpiceService
            .class);

    /**
     * Set by the visit-list success callback to the first entry's other-user id. It stays null
     * until that response arrives, and also when the list is empty; onClick copies it to Config
     * only when it is non-empty.
     */
    String latestVisitUserId;

    private View video_container;
    private View music_container;
    private View me_ic_arrow_right;

    /**
     * Registration here pairs with unregister in onDestroy. greenrobot EventBus finds the public
     * onEvent methods below by their name and parameter type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching because the fragment manager adds the returned
        // view to container itself. onActivityCreated relies on every view field below being set
        // from this root.
        View view = inflater.inflate(R.layout.fragment_tab_me, container, false);

        meImgView = ac.a(view, R.id.me_img);
        meNameView = ac.a(view, R.id.me_name);
        meArrowRightView = ac.a(view, R.id.me_ic_arrow_right);
        meIdView = ac.a(view, R.id.me_id);
        meImgCameraView = ac.a(view, R.id.me_img_camera);
        meImgCoverView = ac.a(view, R.id.me_img_cover);
        video_container = ac.a(view, R.id.video_container);
        music_container = ac.a(view, R.id.music_container);

        visitContainer = ac.a(view, R.id.visit_container);
        vipContainer = ac.a(view, R.id.vip_container);
        messageContainer = ac.a(view, R.id.message_container);
        settingContainer = ac.a(view, R.id.setting_container);
        giftContainer = ac.a(view, R.id.gift_container);
        integralContainer = ac.a(view, R.id.integral_else_container);
        visitPhotoContainer = ac.a(view, R.id.visit_who);
        guanzhu_container = ac.a(view, R.id.guanzhu_container);
        meContainer = ac.a(view, R.id.me_container);

        goldContainer = ac.a(view, R.id.goldContainer);
        message = ac.a(view, R.id.vip_text_right6);
        vip = ac.a(view, R.id.vip_text_right1);
        gold = ac.a(view, R.id.vip_text_right2);

        return view;
    }

    /**
     * Android runs this after onCreateView, so the view fields exist. The order is: listeners
     * first, then paint from the cached user, then refresh from the server (which repaints on
     * success), then load visitors.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListener();
        initUser();
        updateUser();

        initVisitList();
    }

    /**
     * Every clickable area routes to the single onClick, which branches on the view id.
     */
    private void initListener() {
        meImgView.setOnClickListener(this);
        visitContainer.setOnClickListener(this);
        vipContainer.setOnClickListener(this);
        messageContainer.setOnClickListener(this);
        settingContainer.setOnClickListener(this);
        giftContainer.setOnClickListener(this);
        integralContainer.setOnClickListener(this);
        visitPhotoContainer.setOnClickListener(this);
        guanzhu_container.setOnClickListener(this);
        goldContainer.setOnClickListener(this);
        meArrowRightView.setOnClickListener(this);
        meContainer.setOnClickListener(this);

        video_container.setOnClickListener(this);
        music_container.setOnClickListener(this);
    }

    /**
     * The last user painted by initUser. onClick reads it to choose the video screen and passes it
     * along; it is null when Config.getUser(true) returned null.
     */
    private User user;

    /**
     * Does nothing when Config has no user, so the header keeps its inflated content. Otherwise it
     * writes the id, name and avatar, then updates the cover overlay and the labels.
     */
    final void initUser() {
        user = Config.getUser(true);

        if (user != null) {
            if ("0".equals(user.getSex())) {
                meContainer.setBackgroundResource(R.mipmap.pl_bg_me_top_man);
                meArrowRightView.setImageResource(R.mipmap.edit_myinformation);
            } else {
                meContainer.setBackgroundResource(R.mipmap.pl_bg_me_top_man);
                meArrowRightView.setImageResource(R.mipmap.edit_myinformation);
            }
            // For example, id "123" shows the R.string.id text followed by "123". A null or empty
            // id shows "0" instead, because TextUtils.isEmpty treats null as empty.
            meIdView.setText(getStringByIds(R.string.id)
                    + (TextUtils.isEmpty(user.getId()) ? "0" : user.getId()));
            String userName = user.getUser_name();
            meNameView.setText(userName);
            if (!TextUtils.isEmpty(user.getIntegrity())) {
            }
            // The stored image path is appended to the image domain, then sized with the
            // chat-avatar width before loading. The load options are picked by the user's sex.
            String img = WebConfig.sDomainMuaiImage + user.getImg();
            img = WebConfig.getSuitableImageUrlByWidth(img,
                    Config.IMAGE_AVATAR_CHAT_WIDTH);
            d_2.a().a(img, meImgView, Config
                    .getAvatarImageOptions(Config.getUser().getSex()));
            showMeImgCover();
            initIcons();
        }
    }

    /**
     * Hides the overlay when the user has no image and shows it only when Img_p equals "0"; any
     * other value, null included, hides it. Callers must make sure a user exists, because
     * getUser(true) is dereferenced directly.
     */
    private void showMeImgCover() {
        if (TextUtils.isEmpty(Config.getUser(true).getImg())) {
            meImgCoverView.setVisibility(View.GONE);
        } else if ("0".equals(Config.getUser().getImg_p())) {
            meImgCoverView.setVisibility(View.VISIBLE);
        } else {
            meImgCoverView.setVisibility(View.GONE);
        }
    }

    /**
     * Each label keeps its inflated text unless its condition holds. For currency, "120" gives
     * "120金币", while "0" or a negative value leaves the label unchanged.
     */
    private void initIcons() {
        User user = Config.getUser(true);
        // For example, is_vip "1" with vip_time "30" sets the message label to "剩余30天". Any other
        // is_vip value, or an empty time, writes nothing.
        if ("1".equals(user.getIs_vip())
                && !TextUtils.isEmpty(user.getVip_time())) {
            message.setText("剩余" + user.getVip_time() + "天");
        }
        if ("1".equals(user.getMsg())
                && !TextUtils.isEmpty(user.getMsg_time())) {
            vip.setText("剩余" + user.getMsg_time() + "天");
        }
        // A non-numeric currency makes Integer.valueOf throw NumberFormatException. The catch only
        // prints it, so the coin label stays as it was.
        try {
            if (!TextUtils.isEmpty(user.getCurrency()) && Integer
                    .valueOf(user.getCurrency()) > 0) {
                gold.setText(Integer.valueOf(user.getCurrency())
                        + "金币");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current user's visit list, passing 1 and 12 to getVisitListUrl. The reply is
     * handled asynchronously in the callback below, and failures are only printed.
     */
    private void initVisitList() {

        JsonRequest jsonRequest = new JsonRequest(FavoriteListJson.class);

        jsonRequest.setUrl(WebConfig.getVisitListUrl
                (Config.getUserId(), 1, 12));

        spiceManager.a(jsonRequest, new c_2<FavoriteListJson>() {
            @Override
            public void onRequestFailure(e e) {
                e.printStackTrace();
            }

            @Override
            public void onRequestSuccess(FavoriteListJson favoriteListJson) {
                // Only a response that passes checkResponseStatus (second argument false) is read.
                // The extracted list may still be null or empty, and both checks below handle
                // that.
                if (WebConfig.checkResponseStatus(favoriteListJson, false)) {
                    List<Favorite> favorites = WebConfig.getListJsonResult(favoriteListJson);

                    if (favorites != null && favorites.size() > 0) {
                        // The first entry is taken as the latest visitor and kept for the
                        // visit-screen click.
                        Favorite latestFavoritr = favorites.get(0);
                        latestVisitUserId = latestFavoritr.getAnother_userId();
                    }
                    //想知道谁看过我
                    if (favorites != null && favorites.size() > 0) {
                        // For each of the first four entries that exist (count above 0, 1, 2 and
                        // 3), this builds a sized avatar URL the same way initUser does for the
                        // user's own image.
                        int visitUserCount = favorites.size();
                        String userImg;
                        if (visitUserCount > 0) {
                            userImg = favorites.get(0).getAnother_userImg();
                            userImg = WebConfig.getSuitableImageUrlByWidth(WebConfig
                                    .sDomainMuaiImage + userImg, Config
                                    .IMAGE_AVATAR_CHAT_WIDTH);
                        }
                        if (visitUserCount > 1) {
                            userImg = favorites.get(1).getAnother_userImg();
                            userImg = WebConfig.getSuitableImageUrlByWidth(WebConfig
                                    .sDomainMuaiImage + userImg, Config
                                    .IMAGE_AVATAR_CHAT_WIDTH);
                        }
                        if (visitUserCount > 2) {
                            userImg = favorites.get(2).getAnother_userImg();
                            userImg = WebConfig.getSuitableImageUrlByWidth(WebConfig
                                    .sDomainMuaiImage + userImg, Config
                                    .IMAGE_AVATAR_CHAT_WIDTH);
                        }
                        if (visitUserCount > 3) {
                            userImg = favorites.get(3).getAnother_userImg();
                            userImg = WebConfig.getSuitableImageUrlByWidth(WebConfig
                                    .sDomainMuaiImage + userImg, Config
                                    .IMAGE_AVATAR_CHAT_WIDTH);
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches user info by id. On success the result replaces Config's user and initUser repaints,
     * so the screen matches Config after every successful call; onError leaves the current display
     * untouched.
     */
    final void updateUser() {
        UserPresenter.getInstance().getUserInfo(spiceManager, new
                        PCallBack<User>
                                () {
                    @Override
                    public void onSuccess(User user) {
                        Config.setUser(user);
                        initUser();
                    }

                    @Override
                    public void onError(int error, String msg) {
                    }
                },
                Config.getUserId(), true);

    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id; ids with no branch are ignored.
        int id = v.getId();

        if (id == R.id.visit_who) {
            event("me_item_visit");

            // If the visit list has not loaded yet or was empty, Config keeps whatever
            // latest-visitor id it already held.
            if (!TextUtils.isEmpty(latestVisitUserId)) {
                Config.setLatestVisitUserId(latestVisitUserId);
            }

            Intent intent = new Intent(getActivity(), MeVisitActivity
                    .class);
            startActivity(intent);

        } else if (id == R.id.me_container) {
            event("me_item_edit");
            // The target class name comes from a string resource, combined with the app's package
            // name, and isMe marks the user's own profile.
            Intent intent = new Intent();
            intent.setClassName(getActivity().getPackageName(),
                    getString(R.string
                            .class_me_edit_activity));

            intent.putExtra("isMe", true);
            startActivity(intent);
        } else if (id == R.id.video_container) {
            // With no user loaded, or no video URL, this opens the capture screen; otherwise the
            // whole user object goes to the video screen.
            if (user == null || TextUtils.isEmpty(user.getVideo_url())) {
                Intent intent = new Intent(getActivity(), MeVideoCaptureActivity.class);
                intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MyProfileVideoActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (id == R.id.music_container) {
            Intent intent = new Intent(getActivity(), MeAudioActivity.class);
            intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
            startActivity(intent);
        } else if (id == R.id.me_img || id == R.id.me_img_cover || id == R.id.me_img_camera) {
            //跳转到相册
            event("me_avatar_upload");
            // AVATAR_CLIP chooses between MeImageActivity and the multi-image selector configured
            // below.
            if (PublishConfig.AVATAR_CLIP) {
                Intent intent = new Intent(getActivity(), MeImageActivity.class);

                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                boolean showCamera = true;
                intent.putExtra("show_camera", showCamera);
                // 最大可选择图片数量
                int maxNum = 9;
                intent.putExtra("max_select_count",
                        maxNum);
                // 选择模式
                int mode = 0;
                intent.putExtra("select_count_mode", mode);
                // Launched through the activity, so the result with REQUEST_CODE_AVATAR reaches
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_AVATAR);
            }
        } else if (id == R.id.audio_container) {
            Intent intent = new Intent(getActivity(), MeAudioActivity.class);
            intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
            startActivity(intent);
        } else if (id == R.id.me_ic_arrow_right) {
            Intent intent = new Intent(getActivity(), PLMeEditActivity.class);
            intent.putExtra("user_id", Config.getUserId());
            intent.putExtra("album_from", "me");
            intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
            startActivity(intent);
        } else if (id == R.id.vip_container) {
            Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
            intent.putExtra("url", WebConfig.getPrivilegeUrl(1));
            startActivity(intent);

        } else if (id == R.id.message_container) {

            Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
            intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
            startActivity(intent);

        } else if (id == R.id.goldContainer) {

            Intent intentWeb = IntentHelper.getWebViewIntent(getActivity());
            intentWeb.putExtra("url", WebConfig.getPrivilegeUrl(99999));
            startActivity(intentWeb);

        } else if (id == R.id.gift_container) {

            Intent intent = new Intent(getActivity(), MePresentActivity.class);
            startActivity(intent);

        } else if (id == R.id.integral_else_container) {

            Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
            // The integral URL is built from the user's points, so Config.getUser() must be
            // non-null when this is clicked.
            intent.putExtra("url", WebConfig.getIntegralUrl(Config.getUser().getPoint()));
            startActivity(intent);

        } else if (id == R.id.setting_container) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.guanzhu_container) {
            Intent intent = new Intent(getActivity(), WatchMeActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onStart() {
        // Hands the hosting activity to spiceManager before super.onStart. The requests from
        // onActivityCreated were issued before this call, since Android runs onActivityCreated
        // before onStart.
        spiceManager.a(getActivity());

        super.onStart();
    }

    @Override
    public void onStop() {
        // c is called only when b returns true.
        if (spiceManager.b()) {
            spiceManager.c();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this no onEvent method of this fragment is called.
        EventBus.getDefault().unregister(this);
    }

    /**
     * User update events and system update events both refetch the user through updateUser.
     */
    public void onEvent(UpdateUserEvent updateUser) {
        updateUser();
    }

    public void onEvent(UpdateSysEvent updateSys) {
        updateUser();
    }

    /**
     * Fetches the user's power first and refreshes the user only if that succeeds. On error it
     * passes x.a a message asking the user to reopen the app if the service prompt persists.
     */
    public void onEvent(UpdateUserPowerEvent update) {
        UserPresenter.getInstance().getUserPower(spiceManager, new
                PCallBack<UserPower>() {

                    @Override
                    public void onSuccess(UserPower userPower) {
                        updateUser();
                    }

                    @Override
                    public void onError(int errid, String msg) {
                        x.a(getActivity(), "如果仍然提示开通服务，请重新打开应用");

                    }
                });
    }
}
