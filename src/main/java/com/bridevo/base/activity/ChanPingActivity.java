/*
 * Profile album screen for the user named by the intent's user_id, shown from an optional User
 * extra. onCreate fills the header (avatar, name, age, height, address, gifts, information tags),
 * wires the click handlers and requests the album list. The list callbacks build listData and the
 * grid adapter, with a blank first Album as the add cell when the page is the signed-in user's
 * own. Picked photos go from onActivityResult to a token request and then a chained upload of one
 * picture at a time that refreshes the list. Voice clips play through MediaManager, with the play
 * and pause buttons swapped on the UI thread.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.DeleteImageEvent;
import com.bridevo.base.event.UpdateAudioEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.event.UpdateVideoEvent;
import com.bridevo.base.model.Album;
import com.bridevo.base.model.Present;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.UIUtils;
import com.bridevo.base.view.FlowLayout;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.AlbumListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.popup.EventAciton;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class ChanPingActivity extends ExtendBaseActivity {

    /**
     * Shared by every request here; onStart passes this activity to spiceManager.a, and onStop
     * calls spiceManager.c when spiceManager.b() is true.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * User shown on the page: the intent's serialized "user" extra, or Config.getUser(true) when
     * none is sent; many handlers read it.
     */
    User user;
    /**
     * The grid click handler passes Config.INTENT_REQUEST_CODE_ALBUM (8333) to
     * startActivityForResult, so keep the two values equal.
     */
    private static final int ALBUM_REQUEST_CODE = 8333;
    EmptyView emptyView;
    private RelativeLayout videoContainer;
    private RelativeLayout audioContainer;
    ImageView audioPlayView;
    private ImageView videoPlayView;
    ImageView audioPauseView;
    private ImageView videoPlayBg;
    private ImageView imgs;
    /**
     * Local paths returned by the picker; the upload chain indexes into this list, so it must stay
     * unchanged until the last picture reports.
     */
    ArrayList<String> selectedPaths;
    /**
     * Add-media popup, created in initMedioList and closed by both of its entries.
     */
    BottomPopupWindow bottomp;
    /**
     * 是否审核通过
     */
    private static final String AUDIT_PASS = "1";
    /**
     * 审核中
     */
    private static final String AUDIT_ING = "0";
    private View audio_container;
    /**
     * Grid adapter, replaced on each first load by ChanPingActivity$16 and redrawn in place by
     * ChanPingActivity$23.
     */
    BaseAdapter adapter;
    private LinearLayout ll_ziliao;
    private LinearLayout information_condition_info;
    private RelativeLayout video_container1;
    private RelativeLayout video_container2;
    private TextView vip_text_right161;
    private TextView vip_text_right16;
    private TextView vip_text_right162;
    /**
     * Album items behind the grid. On the signed-in user's own page index 0 is a blank
     * placeholder, so photo i sits at index i+1.
     */
    List<Album> listData;
    private TextView phototTitleView;
    private TextView introduceTitleView;
    private LinearLayout medioContainer;
    private ImageView addMediaView;
    FixGridView gridView;
    /**
     * Id of the profile shown; comparing it with Config.getUserId() switches the owner-only
     * features on and off throughout.
     */
    String userId;
    private ImageView bigImgView;
    private RelativeLayout video_container4;
    private ImageView presentImage1;
    private ImageView presentImage2;
    private ImageView presentImage3;
    private TextView presentName1;
    private TextView presentNum1;
    private TextView presentName2;
    private TextView presentName3;
    private TextView presentNum2;
    private TextView presentNum3;
    private TextView emptyPresentView;

    /**
     * Delivered by EventBus once onCreate has registered this activity; it re-fetches the
     * signed-in user.
     */
    public void onEvent(UpdateUserEvent updateUserEvent) {
        updateUser();
    }

    /**
     * 更新用户信息
     */
    private void updateUser() {
        // Always fetches Config.getUserId(), not userId. On someone else's profile, only the
        // logged-in user's cached data is refreshed; $1 redraws the avatar on my own page only.
        UserPresenter.getInstance().getUserInfo(spiceManager, new ChanPingActivity$1(this), Config.getUserId(), true);
    }

    private View video_container;
    private View presentInfoContainer;
    private View presentItem1;
    private View presentItem2;
    private View presentItem3;
    private String title;

    /**
     * Redraws the large avatar from Config.getUser(true). With an image it requests a version
     * sized to the screen width; without one it falls back to the person_im_nophotobg resource.
     */
    final void initUser() {
        User item = Config.getUser(true);
        if (item != null) {
            if (!TextUtils.isEmpty(item.getImg())) {
                String url = WebConfig.sDomainMuaiImage + item.getImg(); // 先直接使用大图
                d_2.a().a(
                        WebConfig.getSuitableImageUrlByWidth(url, Config.getScreenWidth()), bigImgView,
                        Config.getAvatarImageOptions(item.getSex()));
            } else {
                bigImgView.setImageResource(R.mipmap.person_im_nophotobg);
                String thumbUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + item.getImg(),
                        Config.IMAGE_AVATAR_CHAT_WIDTH);
                d_2.a().a(thumbUrl, imgs, Config.getAvatarImageOptions(Config.getUser().getSex()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fuckchanpin);

        userId = this.getIntent().getStringExtra("user_id");
        title = this.getIntent().getStringExtra("title");
        // Callers must start this screen with extras, because getExtras() is dereferenced
        // directly.
        user = (User) getIntent().getExtras().getSerializable("user");
        // Without a User extra, the signed-in user's cached record is shown, while userId still
        // comes from user_id.
        if (user == null) user = Config.getUser(true);

        if (title != null) {
            initHeaderView(title, true);
        } else {
            initHeaderView(R.string.title_activity_profile_album, true);
        }
        // Undone in onDestroy; from here on the onEvent methods below receive events.
        EventBus.getDefault().register(this);

        bigImgView = (ImageView) ac.a(this, R.id.img_big);

        // Large avatar: the server image sized to the screen width, or else the no-photo
        // placeholder.
        if (!TextUtils.isEmpty(user.getImg())) {
            String url = WebConfig.sDomainMuaiImage + user.getImg(); // 先直接使用大图
            d_2.a().a(
                    WebConfig.getSuitableImageUrlByWidth(url, Config.getScreenWidth()), bigImgView,
                    Config.getAvatarImageOptions(user.getSex()));
        } else {
            bigImgView.setImageResource(R.mipmap.person_im_nophotobg);
        }
        String thumbUrl = "";

        imgs = (ImageView) ac.a(this, R.id.img);
        final TextView title = (TextView) ac.a(this, R.id.title);
        final ImageView audio_bg1 = (ImageView) ac.a(this, R.id.audio_bg1);

        final ImageView video_bg1 = (ImageView) ac.a(this, R.id.video_bg1);
        final TextView vip_text_right164 = (TextView) ac.a(this, R.id.vip_text_right164);
        ll_ziliao = ac.a(this, R.id.ll_ziliao);
        information_condition_info = ac.a(this, R.id.information_condition_info);

        // updateInfor replaces these listeners with ChanPingActivity$11 when a block has no
        // entries; that handler launches the same screen.
        ll_ziliao.setOnClickListener(new ChanPingActivity$2(this));
        information_condition_info.setOnClickListener(new ChanPingActivity$3(this));
        //礼物信息
        presentInfoContainer = ac.a(this, R.id.present_info_container);
        presentInfoContainer.setOnClickListener(new ChanPingActivity$4(this));

        presentItem1 = ac.a(this, R.id.present_1_item);
        presentImage1 = ac.a(this, R.id.present_1_img);
        presentName1 = ac.a(this, R.id.present_1_name);
        presentNum1 = ac.a(this, R.id.present_1_num);

        presentItem2 = ac.a(this, R.id.present_2_item);
        presentImage2 = ac.a(this, R.id.present_2_img_ppppppppp);
        presentName2 = ac.a(this, R.id.present_2_name);
        presentNum2 = ac.a(this, R.id.present_2_num);

        presentItem3 = ac.a(this, R.id.present_3_item);
        presentImage3 = ac.a(this, R.id.present_3_img);
        presentName3 = ac.a(this, R.id.present_3_name);
        presentNum3 = ac.a(this, R.id.present_3_num);

        emptyPresentView = ac.a(this, R.id.present_empty);
        // Must run after the present views are looked up, since it writes into them.
        initUserPresentGridView();

        updateInfor(user.getSelfeInformation(), ll_ziliao);
        updateInfor(user.getFriendInformation(), information_condition_info);

        thumbUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(),
                Config.IMAGE_AVATAR_CHAT_WIDTH);
        d_2.a().a(thumbUrl, imgs, Config.getAvatarImageOptions(Config.getUser().getSex()));

        // On the owner's page, initUser redraws the big avatar from Config's cached user,
        // replacing the image loaded from the extra.
        if (Config.getUserId().equals(userId)) {
            initUser();
        }


        if (user != null) {

            thumbUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(), j.a(160f));
            // The tag holds the last URL requested, so the j.a(160f)-wide thumbnail is not
            // requested again; the repeated block below is skipped this way.
            if (imgs.getTag() == null
                    || !imgs.getTag().equals(thumbUrl)) {
                d_2.a().a(thumbUrl, imgs);
                imgs.setTag(thumbUrl);
            }
            imgs.setVisibility(View.VISIBLE);

            title.setText(user.getUser_name());

            // Only audio_bg1 can become visible: video_bg1 is hidden in every branch.
            if (!TextUtils.isEmpty(user.getVideo_url())) {
                video_bg1.setVisibility(View.GONE);
                audio_bg1.setVisibility(View.GONE);
            } else {
                video_bg1.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(user.getAudio_url())) {
                    audio_bg1.setVisibility(View.VISIBLE);
                } else {
                    audio_bg1.setVisibility(View.GONE);
                }
            }
            if (user.getWechat() != null) {
                vip_text_right164.setText("");
            }

        }
        TextView age = (TextView) ac.a(this, R.id.age);
        TextView height = (TextView) ac.a(this, R.id.height);
        TextView address = (TextView) ac.a(this, R.id.address);
        thumbUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(), j.a(160f));
        if (imgs.getTag() == null
                || !imgs.getTag().equals(thumbUrl)) {
            d_2.a().a(thumbUrl, imgs);
            imgs.setTag(thumbUrl);
        }
        imgs.setVisibility(View.VISIBLE);
        // A height of "0" counts as unset and hides the field; otherwise a value such as "170"
        // shows as "170cm".
        if ("0".equals(user.getHeight())) {
            height.setVisibility(View.GONE);
        } else {

            height.setText(user.getHeight() + "cm");
            height.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(user.getAddr())) {
            address.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
            address.setText(user.getAddr());
        }
        age.setText(user.getAge() + "岁");
        imgs.setOnClickListener(new ChanPingActivity$5(this));

        video_container4 = ac.a(this, R.id.video_container4);
        video_container4.setOnClickListener(new ChanPingActivity$6(this));
        video_container = ac.a(this, R.id.video_container);
        video_container.setOnClickListener(new ChanPingActivity$7(this));
        vip_text_right16 = ac.a(this, R.id.vip_text_right16);
        video_container1 = ac.a(this, R.id.video_container1);
        video_container1.setOnClickListener(new ChanPingActivity$8(this));


        vip_text_right161 = ac.a(this, R.id.vip_text_right161);
        video_container2 = ac.a(this, R.id.video_container2);
        video_container2.setOnClickListener(new ChanPingActivity$9(this));
        vip_text_right162 = ac.a(this, R.id.vip_text_right162);
        // The labels beside the audio and video rows reflect whether audio_url and video_url are
        // set.
        if (TextUtils.isEmpty(user.getAudio_url())) {
            vip_text_right161.setText("去录音");
        } else {
            vip_text_right161.setText("重新录音");
        }
        if (TextUtils.isEmpty(user.getVideo_url())) {
            vip_text_right16.setText("去认证");
        } else {
            vip_text_right16.setText("已认证");
        }

        // addMediaView must be looked up here, before initListData attaches its click handler.
        gridView = ac.a(this, R.id.gridview);
        emptyView = ac.a(this, R.id.empty);
        View headerView = ac.a(this, R.id.grid_header);
        medioContainer = ac.a(headerView, R.id.medio_container);
        addMediaView = ac.a(headerView, R.id.add_medio);
        videoContainer = ac.a(headerView, R.id.vedio_container);
        audioContainer = ac.a(headerView, R.id.audio_container);
        audioPlayView = ac.a(headerView, R.id.audio_play);
        audioPauseView = ac.a(headerView, R.id.audio_pause);
        videoPlayView = ac.a(headerView, R.id.vedio_play);
        videoPlayBg = ac.a(headerView, R.id.vedio_play_bg);
        phototTitleView = ac.a(headerView, R.id.photot_title);
        introduceTitleView = ac.a(headerView, R.id.introduce_title);

        emptyView.setEmptyText(R.string.empty_album_list_me);


        // ChanPingActivity$10 reads listData at tap time, so it sees whichever list the latest
        // load left.
        gridView.setOnItemClickListener(new ChanPingActivity$10(this));

        // show dialog
        initLoadingDialog();
        // Not cancelable, so the dialog stays up until a list callback or the missing-id check in
        // initListData closes it.
        loadingDialog.setCancelable(false);
        showLoadingDialog(getStringByIds(R.string.dialog_loading_text) + "...");
        // init list data
        initListData();


        // Visitors lose the add-media button and get the other-person titles; the media block
        // hides when the user has neither video nor audio.
        if (!Config.getUserId().equals(userId)) {
            addMediaView.setVisibility(View.GONE);
            phototTitleView.setText(getString(R.string.me_album_ta_photo_text));
            introduceTitleView.setText(getString(R.string.me_album_ta_introduce_text));
            if (TextUtils.isEmpty(user.getVideo_url()) && TextUtils.isEmpty(user.getAudio_url())) {
                medioContainer.setVisibility(View.GONE);
            }
        }

        // These run after the visitor check; each shows its container only when its URL is set.
        initVideo();

        initAudio();
    }

    /**
     * 初始化礼物列表
     */
    private void initUserPresentGridView() {
        // Shows at most three gifts in fixed slots; a null or empty list shows only the empty
        // label.
        List<Present> presentList = user.getPresent_list();
        if (presentList == null || presentList.size() == 0) {
            emptyPresentView.setVisibility(View.VISIBLE);
            return;
        }

        emptyPresentView.setVisibility(View.GONE);
        int num = presentList.size();
        if (num > 0) {
            Present mPresnet = presentList.get(0);
            String imgUrl = mPresnet.getImg_url();
            System.out.println("url::::::::" + WebConfig.sDomainMuaiManage + imgUrl);
            d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage1);
            presentName1.setText(mPresnet.getPresent_name());
            presentNum1.setText(mPresnet.getNum());
            // Slot views become visible only when filled, so unused slots keep the visibility set
            // in the layout.
            presentItem1.setVisibility(View.VISIBLE);
        }

        if (num > 1) {
            Present mPresnet = presentList.get(1);
            String imgUrl = mPresnet.getImg_url();
            d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage2);
            presentName2.setText(mPresnet.getPresent_name());
            presentNum2.setText(mPresnet.getNum());
            presentItem2.setVisibility(View.VISIBLE);
        }

        if (num > 2) {
            Present mPresnet = presentList.get(2);
            String imgUrl = mPresnet.getImg_url();
            d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage3);
            presentName3.setText(mPresnet.getPresent_name());
            presentNum3.setText(mPresnet.getNum());
            presentItem3.setVisibility(View.VISIBLE);
        }

        if (num > 3) {
            Present mPresnet = presentList.get(3);
            String imgUrl = mPresnet.getImg_url();
        }
    }

    /**
     * Fills an information block. With entries, it adds one tag TextView per string to a new
     * FlowLayout and appends that to the container. With a null or empty list, it adds a single
     * prompt line and makes the container's click open the edit screen through
     * ChanPingActivity$11.
     */
    private void updateInfor(List<String> selfeInformation, LinearLayout informaitonContainer) {
        FlowLayout layout = new FlowLayout(UIUtils.getContext());
        int pading = UIUtils.dip2px(5);
        layout.setPadding(pading, pading, pading, pading);
        int v2 = UIUtils.dip2px(2);
        int h2 = UIUtils.dip2px(7);

        if (selfeInformation == null || selfeInformation.size() == 0) {
            TextView title = new TextView(UIUtils.getContext());
            title.setText("点击去设置");
            title.setTextColor(getResources().getColor(R.color.global_primary_text_color));
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, j.a(48f)));
            title.setGravity(Gravity.CENTER_VERTICAL);
            informaitonContainer.addView(title);
            informaitonContainer.setOnClickListener(new ChanPingActivity$11(this));
            return;
        }
        for (int i = 0; i < selfeInformation.size(); i++) {
            String x = selfeInformation.get(i);
            final TextView text = new TextView(UIUtils.getContext());
            text.setText(x);
            text.setTextColor(getResources().getColor(R.color.global_primary_text_color));
            text.setGravity(Gravity.CENTER);
            text.setBackgroundResource(R.drawable.textview_null_shape);
            text.setPadding(h2, v2, h2, v2);
            // Each tag gets the no-op listener, which makes it clickable, so taps on a tag do not
            // reach the container's handler.
            text.setOnClickListener(new ChanPingActivity$12(this));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layout.addView(text, lp);
        }
        informaitonContainer.addView(layout);
    }

    /**
     * Sets audioUrl and wires the play and pause buttons only when the user has an audio_url; with
     * none, audioUrl keeps its earlier value and the container is left unchanged.
     */
    private void initAudio() {
        if (!TextUtils.isEmpty(user.getAudio_url())) {
            audioUrl = WebConfig.sDomainMuaiSound + user.getAudio_url();
            audioContainer.setVisibility(View.VISIBLE);
            audioPlayView.setVisibility(View.VISIBLE);
            audioPlayView.setOnClickListener(new ChanPingActivity$13(this));
            audioPauseView.setOnClickListener(new ChanPingActivity$14(this));
        }
    }

    /**
     * Builds videoUrl from the sound domain plus video_url. It appends a parameter query whose w
     * and h values come from j.a(60f) and j.a(80f), and sends that URL with videoPlayBg to
     * d_2.a().a.
     */
    private void initVideo() {
        if (!TextUtils.isEmpty(user.getVideo_url())) {
            videoUrl = WebConfig.sDomainMuaiSound + user.getVideo_url();
            final String params = "?vframe/jpg/offset/1/w/" + j.a(60f) + "/h/" + j.a(80f) + "/rotate/auto";
            d_2.a().a(videoUrl + params, videoPlayBg);
            videoContainer.setVisibility(View.VISIBLE);
            videoPlayView.setOnClickListener(new ChanPingActivity$15(this));
        }
    }

    /**
     * Starts the first album load, whose result goes to ChanPingActivity$16, which builds the
     * adapter. With an empty userId it reports and closes the loading dialog instead, and returns
     * before the add-media button gets its listener.
     */
    private void initListData() {
        if (TextUtils.isEmpty(userId)) {
            x.a(this, "Not found the user.");
            cancelLoadingDialog();
            return;
        }
        JsonRequest<AlbumListJson> request = new JsonRequest(AlbumListJson.class);
        request.setUrl(WebConfig.getImageListUrl(userId));
        spiceManager.a(request, new ChanPingActivity$16(this));

        addMediaView.setOnClickListener(new ChanPingActivity$17(this));
    }

    /**
     * Full URL of the voice clip, set by initAudio; it is null until then, and ChanPingActivity$13
     * checks it before playing.
     */
    String audioUrl;
    private String videoUrl;

    /**
     * Fetches audioUrl; ChanPingActivity$18 hides both buttons meanwhile and starts playback when
     * the download is done.
     */
    final void downloadAudio() {
        AudioDownload.download(audioUrl, new ChanPingActivity$18(this));
    }

    /**
     * Posts ChanPingActivity$19 through runOnUiThread, so callers such as the play handler and the
     * download callback may call it from any thread.
     */
    final void playAudio() {
        runOnUiThread(new ChanPingActivity$19(this));
    }

    /**
     * Posts ChanPingActivity$20, which pauses playback and restores the play button; the download
     * callback also calls this on error.
     */
    final void pauseAudio() {
        runOnUiThread(new ChanPingActivity$20(this));
    }

    /**
     * Builds the two-entry add-media popup (video first, then audio) and shows it at the bottom of
     * headerView.
     */
    final void initMedioList() {
        ArrayList<EventAciton> items = new ArrayList<>();
        items.add(new EventAciton(getString(R.string.popup_vedio_introduce_text), new ChanPingActivity$21(this)));
        items.add(new EventAciton(getString(R.string.popup_audio_introduce_text), new ChanPingActivity$22(this)));
        bottomp = new BottomPopupWindow(this, items);
        bottomp.showAtLocation(headerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Re-requests the album list after uploads; ChanPingActivity$23 refills listData and notifies
     * the existing adapter instead of creating a new one.
     */
    final void updateListData() {
        JsonRequest<AlbumListJson> request = new JsonRequest(AlbumListJson.class);
        request.setUrl(WebConfig.getImageListUrl(userId));
        spiceManager.a(request, new ChanPingActivity$23(this));
    }

    /**
     * With RESULT_OK, the select_result paths replace selectedPaths whatever the request code. If
     * there are any, a token request starts the upload while the upload dialog shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // data is dereferenced directly, so a RESULT_OK result must carry an intent holding
            // select_result.
            selectedPaths = data.getStringArrayListExtra("select_result");
            if (selectedPaths.size() > 0) {
                requestTokenAndUpload();
                showLoadingDialog(getStringByIds(R.string.dialog_upload_imag_ing_text));
            }
        }
    }

    /**
     * 上载数据到相册
     */
    private void requestTokenAndUpload() {
        JsonRequest<StringJson> request = new JsonRequest(StringJson.class);
        // The token is requested for "money-image"; ChanPingActivity$24 starts the chain at index
        // 0 when the reply code is 200.
        request.setUrl(WebConfig.getUploadToken("money-image"));
        spiceManager.a(request, new ChanPingActivity$24(this));
    }

    /**
     * Receives the outcome for each picture from ChanPingActivity$26 and updates the dialog text
     * and the list.
     */
    UploadBusiness.UploadBatchResultCallBack uploadBatchResultCallBack = new ChanPingActivity$25(this);

    /**
     * Uploads the picture at selectedPaths index count with the given token. ChanPingActivity$26
     * reports back with count and a token, then calls this again with count+1 until the last
     * index.
     */
    public void uploadBatchImageToAlbum(int count, String token) {
        UploadBusiness.uploadBatchImageToAlbum(spiceManager, token, selectedPaths, count, uploadBatchCallBack);
    }

    private UploadBusiness.UploadBatchCallBack uploadBatchCallBack = new ChanPingActivity$26(this);


    /**
     * Stops the request manager when spiceManager.b() holds, releases the player and resets the
     * buttons to play, so a return to the screen starts idle.
     */
    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        MediaManager.release();
        audioPlayView.setVisibility(View.VISIBLE);
        audioPauseView.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops playback if it is running, unregisters from EventBus to match onCreate, and
        // releases the player.
        super.onDestroy();
        if (MediaManager.isPlaying()) {
            MediaManager.stop();
        }

        EventBus.getDefault().unregister(this);

        MediaManager.release();

    }

    /**
     * After an image is deleted, the whole first-load path runs again, and ChanPingActivity$16
     * rebuilds the adapter.
     */
    public void onEvent(DeleteImageEvent event) {
        initListData();
    }

    /**
     * Rebuilds the video row from the current user field.
     */
    public void onEvent(UpdateVideoEvent updateVideoEvent) {
        initVideo();
    }

    /**
     * Rebuilds the audio row and its button handlers from the current user field.
     */
    public void onEvent(UpdateAudioEvent updateAudioEvent) {
        initAudio();
    }

}
