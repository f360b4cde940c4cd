/*
 * Shows one user's profile with a video area, a grid of received presents, and actions to chat,
 * say hello, favorite, follow and give presents. onCreate reads the user from the "user" intent
 * extra, or falls back to Config.getUser(true), builds the views and then sends requests for
 * presents, the favorite list and the favorite count. Those responses write into profileUser,
 * isFavorite and favoriteCount and redraw the matching views. Listeners added in initView and
 * initListener act on profileUser, while onClick(View) acts on the separate user_id, user_name and
 * user_img extras. The activity is registered on EventBus in onCreate and unregistered in
 * onDestroy, which lets a SendPresentEvent carrying PRESENT_REQUEST_CODE start a present purchase.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.k;
import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.SendPresentEvent;
import com.bridevo.base.event.UpdateFavorite;
import com.bridevo.base.event.UpdateFavoriteEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Favorite;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.Present;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FavoriteCountJson;
import com.bridevo.base.webservices.json.FavoriteListJson;
import com.bridevo.base.webservices.json.PresentListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.BuyPresentDialog;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.ScaleVideoView;
import com.bridevo.base.widget.video.ScalableVideoView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyProfileVideoActivity extends ExtendBaseActivity implements View.OnClickListener{

    /**
     * One request manager is shared by every request this activity sends, by each BuyPresentDialog
     * it opens and by the UserPresenter calls. It is built with the HttpClientSpiceService class,
     * given the activity in onStart and checked again in onStop.
     */
    c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Most methods dereference profileUser without a null check, so they depend on onCreate having
     * filled it from the intent or from Config.getUser(true).
     */
    User profileUser;

    ImageView thumbnailView;
    /**
     * Only one of the two video views is looked up, chosen by SDK version in initView, and the
     * other stays null. Playback, onResume and onStop each repeat the same version test so that
     * they only touch the view that was assigned.
     */
    ScalableVideoView scalableVideoView;
    ScaleVideoView videoView;
    private TextView videoLengthView;
    ProgressBar videoProgressView;
    View videoPlayView;
    private ViewGroup videoViewContainer;

    private TextView presentTitleView;
    private TextView presentEmptyView;
    private TextView nameView;
    private ImageView imgView;
    ImageView helloView;
    ImageView favoriteView;
    /**
     * Follow toggle handled in onClick. Its icon tracks isShoucang, not isFavorite.
     */
    TextView tv_xinhao;
    FixGridView gridView;
    BaseAdapter adapter;
    private TextView presentTextView;
    private ImageView action_present;
    private ImageView action_chat;
    private TextView action_hello;

    private View actionContainer;
    private View chatView;
    private View presentView;

    /**
     * Given to each BuyPresentDialog opened from the grid and checked again in onEvent. Only a
     * SendPresentEvent carrying 234 reaches sendPresent.
     */
    private static final int PRESENT_REQUEST_CODE = 234;

    /**
     * Raw extras used only by onClick(View). They can be null when the caller does not supply
     * them, even when profileUser is set.
     */
    private String userId, userName, userImg, userAge, userAddr;
    /**
     * Read before a hello is sent from onClick. When it is true the hello is refused with a toast.
     */
    private boolean isBlack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_video);

        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        userImg = getIntent().getStringExtra("user_img");
        userAge = getIntent().getStringExtra("user_age");
        userAddr = getIntent().getStringExtra("user_addr");

        // Height, address and age below are filled only from this extra. When it is missing, the
        // fallback user from Config is assigned after this block, so those three views keep their
        // layout contents.
        profileUser = (User) getIntent().getSerializableExtra("user");


        TextView tv_age = (TextView) ac.a(this, R.id.age);
        TextView tv_shengao = (TextView) ac.a(this, R.id.height);
        TextView tv_addr = (TextView) ac.a(this, R.id.address);
        if(profileUser != null){


            // A height of "0" hides the view. Any other value is shown with a unit, so "170" is
            // displayed as "170cm".
            if("0".equals(profileUser.getHeight())){
                tv_shengao.setVisibility(View.GONE);
            }else {
                tv_shengao.setText(profileUser.getHeight() + "cm");
                tv_shengao.setVisibility(View.VISIBLE);
            }

            // An empty or null address hides the address view instead of showing a blank line.
            if(TextUtils.isEmpty(profileUser.getAddr())){
                tv_addr.setVisibility(View.GONE);
            }else{
                tv_addr.setVisibility(View.VISIBLE);
                tv_addr.setText(profileUser.getAddr());
            }

            tv_age.setText(profileUser.getAge()+"岁");
        }

        if(profileUser == null) {
            profileUser = Config.getUser(true);
        }
        // This is only the starting state of the favorite icon. initFavorite can set it to true
        // later, and favorite() overwrites it after a successful update.
        isFavorite = getIntent().getBooleanExtra("user_favorite", false);

        try {
            // A failed registration is printed and ignored, and the matching unregister call is in
            // onDestroy.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initHeaderView(getTitle().toString(), true);

        // Opens MeVideoCaptureActivity with the URL from WebConfig.getPrivilegeUrl(2), then
        // finishes this activity, so going back does not land on this profile.
        headerView.showRightTextView("重新录制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileVideoActivity.this,
                        MeVideoCaptureActivity.class);
                intent.putExtra("url", WebConfig.getPrivilegeUrl(2));
                startActivity(intent);
                finish();
            }
        });

        initLoadingDialog();

        // initView must run first because the later steps use the view fields it assigns.
        // initPresent draws whatever present list profileUser already carries, and requestPresent
        // then replaces that list and calls initPresent again.
        initView();
        initVideoLength();
        initListener();
        initPresent();
        requestPresent();
        initFavorite();
        initFavoriteCount();
    }

    private void initView() {
        nameView = (TextView) ac.a(this, R.id.name);
        imgView = (ImageView) ac.a(this, R.id.img);
        helloView = (ImageView) ac.a(this, R.id.hello);
        favoriteView = (ImageView) ac.a(this, R.id.favorite);
        presentTitleView = (TextView) ac.a(this, R.id.present_title);
        presentEmptyView = (TextView) ac.a(this, R.id.present_empty_text);
        gridView = (FixGridView)ac.a(this, R.id.gridview);
        tv_xinhao = (TextView)ac.a(this, R.id.tv_xinhao);

        action_chat = (ImageView)ac.a(this, R.id.action_chat);
        action_hello = (TextView)ac.a(this, R.id.action_hello);
        action_present = (ImageView)ac.a(this, R.id.action_present);

        try {
            // Below SDK 14 only ScaleVideoView is assigned, otherwise only ScalableVideoView. A
            // failed lookup is printed and leaves the field null.
            if(Build.VERSION.SDK_INT<14){//版本号
                videoView = (ScaleVideoView) ac.a(this, R.id.videoview);
            }else{
                scalableVideoView = (ScalableVideoView) ac.a(this, R.id.videoview_scalable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        thumbnailView = (ImageView) ac.a(this, R.id.videoview_thumbnail);

        videoViewContainer = (ViewGroup) ac.a(this, R.id.videoview_container);
        videoPlayView = (View) ac.a(this, R.id.videoview_play);
        videoLengthView = (TextView) ac.a(this, R.id.videoview_length);
        videoProgressView = (ProgressBar) ac.a(this, R.id.videoview_progress);

        actionContainer = (View) ac.a(this, R.id.actions);

        chatView = (View) ac.a(this, R.id.chat);
        presentView = (View) ac.a(this, R.id.present);
        presentTextView = (TextView) ac.a(this, R.id.present_text);

        // Opens the chat with profileUser's data. user_hot is true only when getHot() equals the
        // exact string "1".
        action_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileVideoActivity.this, ChatActivity.class);
                intent.putExtra("user_id", profileUser.getId());
                intent.putExtra("user_name", profileUser.getUser_name());
                intent.putExtra("user_img", profileUser.getImg());
                intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
                startActivity(intent);
            }
        });

        // These three views go to onClick(View), which uses the raw extras instead of profileUser.
        action_hello.setOnClickListener(this);
        tv_xinhao.setOnClickListener(this);
        action_present.setOnClickListener(this);

        Drawable tempDrawable = null;

        // The present icon is tinted with a color state list before it is placed left of the
        // present text. setCompoundDrawablesWithIntrinsicBounds sizes it, so no setBounds call is
        // needed here.
        tempDrawable = getResources().getDrawable(R.mipmap.tab_btn_present_normal);
        Drawable tempDrawablePresent = k.a(tempDrawable,
                getResources().getColorStateList(R.color.global_primary_drawable_color_normal));
        presentTextView.setCompoundDrawablesWithIntrinsicBounds(tempDrawablePresent, null, null, null);

        // The container fills the parent's width, and its height is the screenWidth value, so the
        // box height does not depend on the video.
        int screenWidth = j.a(this);
        videoViewContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));

        nameView.setText(profileUser.getUser_name());

        // The avatar loads only when an image path exists. The path is appended to the image
        // domain, and the loader receives a size-adjusted URL and avatar options chosen by the
        // user's sex.
        if (profileUser.getImg() != null) {
            String url = WebConfig.sDomainMuaiImage + profileUser.getImg();
            d_2.a().a(WebConfig.getSuitableImageUrlByHeight(url, Config.IMAGE_AVATAR_CHAT_WIDTH),
                    imgView, Config.getAvatarImageOptions(profileUser.getSex()));
        }

        //视频访问地址
        if (!TextUtils.isEmpty(profileUser.getVideo_url())) {
            String urlVideoView = WebConfig.sDomainMuaiSound + profileUser.getVideo_url();
            // The thumbnail URL is the video URL plus a query asking for a jpg frame at offset 1.
            // Its width and height come from j.a applied to 240f and 320f, and rotation is set to
            // auto.
            String urlThumbnail = urlVideoView + "?vframe/jpg/offset/1/w/" + j.a(240f) + "/h/" + j.a(320f) + "/rotate/auto";

            d_2.a().a(urlThumbnail, thumbnailView);
        }


        // A user who was already greeted gets a disabled hello button with the primary tint.
        // Otherwise the button stays enabled with the light gray tint.
        boolean isHello = HelloBusiness.isHelloed(profileUser.getId());
        helloView.setEnabled(!isHello);

        Drawable drawable = getResources().getDrawable(R.mipmap.tab_btn_like_normal);
        Drawable tempDrawableHello = k.a(drawable, getResources().getColor(isHello ? R.color.global_primary_drawable_color_normal : R.color.global_primary_drawable_color_gray_light));
        helloView.setImageDrawable(tempDrawableHello);

        drawable = getResources().getDrawable(R.mipmap.tab_btn_favorite_normal);
        // The favorite icon uses the same two tints, chosen from isFavorite as it stands right
        // after onCreate reads the extra.
        Drawable tempDrawableFavorite = k.a(drawable, getResources().getColor(isFavorite ? R.color.global_primary_drawable_color_normal : R.color.global_primary_drawable_color_gray_light));
        favoriteView.setImageDrawable(tempDrawableFavorite);

        // On your own profile the hello, favorite and action views are hidden and the present
        // texts switch to first-person wording. Otherwise third-person wording is used.
        if (isMe()) {
            helloView.setVisibility(View.GONE);
            favoriteView.setVisibility(View.GONE);

            actionContainer.setVisibility(View.GONE);

            presentTitleView.setText("我的礼物");
            presentEmptyView.setText("还没收到礼物");
        } else {
            presentTitleView.setText("ta的礼物");
            presentEmptyView.setText("ta还没收到礼物");
        }

    }

    /**
     * Sets up click handling for the chat, present, hello, favorite and play views. These handlers
     * read profileUser, not the raw extras.
     */
    private void initListener() {
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileVideoActivity.this, ChatActivity.class);
                intent.putExtra("user_id", profileUser.getId());
                intent.putExtra("user_name", profileUser.getUser_name());
                intent.putExtra("user_img", profileUser.getImg());
                intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
                startActivity(intent);
            }
        });

        presentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The present mall class is looked up by a name held in a string resource and
                // started inside this package, with the profile user's id, name and image as
                // extras.
                intent.setClassName(getPackageName(), getString(R.string.class_present_mall_activity));
                intent.putExtra("user_id", profileUser.getId());
                intent.putExtra("user_name", profileUser.getUser_name());
                intent.putExtra("user_img", profileUser.getImg());
                startActivity(intent);
            }
        });

        helloView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 of the returned array becomes the message content and index 1 its likey
                // value, so the array must hold at least two entries.
                String[] message = UserBusiness.getHelloMessageByUser();
                Message like = new Message();
                like.setType("message");
                like.setMedia("like");
                like.setContent(message[0]);
                like.setTo_client_id(profileUser.getId());
                like.setImg(profileUser.getImg());
                like.setUser_name(profileUser.getUser_name());
                like.setLocal_show_time(1);
                like.setLikey(message[1]);

                WebSocketManager.sendMessage(like);

                // The hello is recorded after it is sent, so HelloBusiness.isHelloed reports true
                // for this user the next time initView runs.
                HelloBusiness.recordHello(profileUser.getId());

                // The button is disabled and retinted right away. It is not re-enabled on this
                // screen, so one hello can be sent per visit.
                helloView.setEnabled(false);
                Drawable tempDrawableHello = k.a(getResources().getDrawable(R.mipmap.tab_btn_like_normal), getResources().getColor(R.color.global_primary_drawable_color_normal));
                helloView.setImageDrawable(tempDrawableHello);

            }
        });

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler only logs the event name and asks favorite() for the opposite state.
                // isFavorite itself changes only in favorite()'s success callback, so a failed
                // request leaves the icon and the flag as they were.
                boolean isFav = false;
                if (isFavorite) {
                    isFav = false;
                    event("profile_tab_unfavorite");
                } else {
                    isFav = true;
                    event("profile_tab_favorite");
                }
                favorite(isFav);
            }
        });

        videoPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same SDK split as initView, so the method called is the one whose video
                // view was assigned.
                if(Build.VERSION.SDK_INT<14){
                    playVideoLessTarget14();
                }else{
                    playVideo();
                }
            }
        });
    }

    /**
     * Holds 0 until initFavoriteCount answers, so the favorite limit check in favorite() passes
     * until then.
     */
    int favoriteCount = 0;
    /**
     * isFavorite drives favoriteView through favorite(). isShoucang drives tv_xinhao through
     * onClick, undoFavorite and isFavorite(String, String). The two flags are never synced with
     * each other.
     */
    boolean isFavorite = false, isShoucang = false;

    /**
     * Called from onCreate and again after requestPresent succeeds. Each call builds a new adapter
     * from profileUser's current list.
     */
    final void initPresent() {
        // A null or empty list shows the empty text instead of the grid.
        if (profileUser.getPresent_list() == null || profileUser.getPresent_list().size() == 0) {
            gridView.setVisibility(View.GONE);
            presentEmptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            presentEmptyView.setVisibility(View.GONE);

            adapter = com.jayfeng.lesscode.core.c_2.a(this,
                    profileUser.getPresent_list(),
                    R.layout.activity_present_mall_item,
                    new com.jayfeng.lesscode.core.c_2.a_2<Present>() {
                        @Override
                        public View getView(int position, View convertView,
                                            com.jayfeng.lesscode.core.c_2.f holder,
                                            final Present present) {
                            View view = holder.a(convertView, R.id.present_item);
                            ImageView imageView = (ImageView)holder.a(convertView, R.id.image);
                            TextView nameTextView = (TextView)holder.a(convertView, R.id.name);
                            TextView presentNumTextView = (TextView)holder.a(convertView, R.id.present_num);
                            TextView priceTextView = (TextView)holder.a(convertView, R.id.price);

                            WebConfig.showImageViewWithUrlByHeight(WebConfig.sDomainMuaiManage + present.getImg_url(),
                                    imageView, j.a(80f), Config.getPresentImageOptions());

                            nameTextView.setText(present.getPresent_name());
                            presentNumTextView.setText(present.getNum());//数量
                            priceTextView.setText(present.getGold() + " 豆币");
                            // The price text is filled but hidden, and the item shows only its
                            // count.
                            presentNumTextView.setVisibility(View.VISIBLE);//数量
                            priceTextView.setVisibility(View.GONE);
                            // On another user's profile a tap opens a BuyPresentDialog that sends
                            // to profileUser. On your own profile the items have no click action.
                            if(!isMe()){
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BuyPresentDialog dialog = new BuyPresentDialog(MyProfileVideoActivity.this);
                                        dialog.setSpiceManager(spiceManager);
                                        dialog.setName(present.getPresent_name());
                                        dialog.setPrice(present.getGold() + " 豆币");
                                        dialog.setImage(present.getImg_url());
                                        dialog.setPresentId(present.getPid());
                                        dialog.setToUserId(profileUser.getId());
                                        dialog.setToUserImg(profileUser.getImg());
                                        dialog.setToUserName(profileUser.getUser_name());

                                        dialog.setRequestCode(PRESENT_REQUEST_CODE);
                                        dialog.show();
                                    }
                                });
                            }


                            // The convertView passed to getView is returned directly.
                            return convertView;
                        }
                    });

            // The adapter is attached 400 ms later through the grid's posted runnable, not during
            // this call. A second initPresent call posts a second runnable with the newer adapter.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gridView.setAdapter(adapter);
                }
            }, 400);
        }
    }

    /**
     * On failure the error is printed and the loading dialog is closed. On success the list from
     * WebConfig.getListJsonResult replaces profileUser's presents and the grid is rebuilt.
     */
    private void requestPresent() {
        JsonRequest<PresentListJson> service = new JsonRequest<>(PresentListJson.class);
        service.setUrl(getPresentUrl());
        spiceManager.a(service, new com.g.a.a.e.b.c_2<PresentListJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
                cancelLoadingDialog();
            }

            @Override
            public void onRequestSuccess(final PresentListJson json) {
                final List<Present> presents = WebConfig.getListJsonResult(json);
                profileUser.setPresent_list(presents);

                initPresent();
            }
        });
    }

    protected String getPresentUrl() {
        // The second argument is 10 when the profile belongs to the logged-in user and 1
        // otherwise, and 1 and 100 are passed as the last two arguments.
        int sex = profileUser.getId().equals(Config.getUserId()) ? 10 : 1;
        return WebConfig.getPresentListUrl(profileUser.getId(), sex, 1, 100);
    }

    /**
     * Playback path for SDK below 14. The play button is hidden and the progress shown until
     * onPrepared reveals the video and hides the thumbnail. Error and completion both restore the
     * thumbnail and the play button.
     */
    final void playVideoLessTarget14() {
        videoView.setVideoPath(WebConfig.sDomainMuaiSound + profileUser.getVideo_url());
        videoView.start();
        videoPlayView.setVisibility(View.GONE);
        videoProgressView.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.GONE);
                videoProgressView.setVisibility(View.GONE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A toast is shown only on this path. The ScalableVideoView error handler below
                // only resets the views.
                toast("播放错误，请稍候再试");

                videoPlayView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                videoProgressView.setVisibility(View.GONE);
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoPlayView.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                videoProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Playback path for SDK 14 and up. The play button and progress change before the try block,
     * so an exception from setDataSource or prepareAsync is only printed, and the progress stays
     * shown with the play button hidden.
     */
    final void playVideo() {
        videoPlayView.setVisibility(View.GONE);
        videoProgressView.setVisibility(View.VISIBLE);

        try {
            scalableVideoView.setDataSource(WebConfig.sDomainMuaiSound + profileUser.getVideo_url());
            scalableVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    scalableVideoView.setVisibility(View.VISIBLE);
                    scalableVideoView.start();
                    videoProgressView.setVisibility(View.GONE);
                    // The thumbnail is hidden 100 ms after playback starts, not in the same step.
                    thumbnailView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            thumbnailView.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            });

            // On completion the thumbnail and play button come back, so the same video can be
            // started again.
            scalableVideoView.complete(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoPlayView.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    videoProgressView.setVisibility(View.GONE);
                }
            });

            scalableVideoView.error(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoPlayView.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    videoProgressView.setVisibility(View.GONE);
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkNetConnection(false) runs first, then up to 1000 entries of the current user's favorite
     * list are requested for this profile. Non-200 codes and failures change nothing, so
     * isFavorite keeps the value from the intent.
     */
    private void initFavorite() {
        checkNetConnection(false);
        JsonRequest<FavoriteListJson> request = new JsonRequest<>(FavoriteListJson.class);
        request.setUrl(WebConfig.getFavoriteListUrl(Config.getUserId(), profileUser.getId(), 1, 1000));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<FavoriteListJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(final FavoriteListJson json) {
                if (json.getCode() != 200) {
                    return;
                }
                final List<Favorite> favorites = json.getResult().getData();

                // The first entry whose another_userId equals the profile id turns the icon to the
                // primary tint, sets isFavorite and stops the scan. When nothing matches, no state
                // changes.
                for (int i = 0; i < favorites.size(); i++) {
                    if (profileUser.getId().equals(favorites.get(i).getAnother_userId())) {
                        Drawable tempDrawableFavorite = k.a(getResources().getDrawable(R.mipmap.tab_btn_favorite_normal),
                                getResources().getColor(R.color.global_primary_drawable_color_normal));
                        favoriteView.setImageDrawable(tempDrawableFavorite);
                        isFavorite = true;
                        break;
                    }
                }
            }
        });
    }

    /**
     * The favorite count read here feeds the limit check in favorite(). An empty string is stored
     * as 0, and the error callback leaves favoriteCount unchanged.
     */
    private void initFavoriteCount() {
        checkNetConnection(false);
        UserPresenter.getInstance().getFavoriteCount(spiceManager, new PCallBack<FavoriteCountJson>() {
            @Override
            public void onSuccess(FavoriteCountJson json) {
                String count = json.getResult().getFavorite();
                if (TextUtils.isEmpty(count)) {
                    favoriteCount = 0;
                } else {
                    favoriteCount = Integer.parseInt(count);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    /**
     * When s.a() returns false, the net_not_work string is passed to x.a and no request is sent.
     */
    final void favorite(final boolean isAddFavorite) {

        if (!s.a()) {
            x.a(this, getStringByIds(R.string.net_not_work));
            return;
        }

        // The VIP dialog blocks only additions, and only when every condition holds: the count is
        // strictly above Config.getFavNum(), power 19 is missing and the user's sex is "1". With a
        // limit of 50, a count of 51 is blocked and 50 is allowed.
        if (isAddFavorite && (favoriteCount > Config.getFavNum()) && !Config.haveUserPower(19) && "1".equals(Config.getUserSex())) {
            showVipCommonDialog(getStringByIds(R.string.dialog_content_open_vip_favorite_full), "profile_favorite");
            return;
        }

        // A loading dialog stays up until either callback closes it. On success the flag and tint
        // follow isAddFavorite and an UpdateFavoriteEvent is posted, while on error only a toast
        // is shown.
        showLoadingDialog(getStringByIds(R.string.dialog_submiting_text) + "...");
        UserPresenter.getInstance().updateFavoriteBtn(spiceManager, new PCallBack<StringJson>() {
            @Override
            public void onSuccess(StringJson json) {
                isFavorite = isAddFavorite;

                Drawable drawable = getResources().getDrawable(R.mipmap.tab_btn_favorite_normal);
                Drawable tempDrawableFavorite = k.a(drawable, getResources().getColor(isAddFavorite ? R.color.global_primary_drawable_color_normal : R.color.global_primary_drawable_color_gray_light));
                favoriteView.setImageDrawable(tempDrawableFavorite);

                // 喜欢
                UpdateFavoriteEvent updatefavoriteEvent = new UpdateFavoriteEvent();
                updatefavoriteEvent.setFavorited(isAddFavorite);
                EventBus.getDefault().post(updatefavoriteEvent);
                cancelLoadingDialog();
            }

            @Override
            public void onError(int errorCode, String msg) {
                cancelLoadingDialog();
                toast(getString(R.string.profile_favorite_failure));
            }
        }, profileUser.getId(), isAddFavorite);
    }

    /**
     * Used by the tv_xinhao toggle. The caller has already changed the icon and isShoucang; they
     * are put back when the request fails or the server does not answer 200.
     */
    private void favorite(String targetId, final boolean favorite) {
        // The URL is built from the logged-in user, the target and the desired state. Only a
        // failure or a non-200 code calls undoFavorite, and a 200 keeps the state the caller
        // already set.
        JsonRequest<StringJson> service = new JsonRequest<>(StringJson.class);
        service.setUrl(WebConfig.getUpdateFavoriteUrl(Config.getUserId(), targetId, favorite));
        spiceManager.a(service, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
                undoFavorite(favorite);
            }

            @Override
            public void onRequestSuccess(final StringJson stringJson) {
                if (stringJson.getCode() != 200) {
                    undoFavorite(favorite);
                }
            }
        });
    }

    /**
     * Restores the state from before the toggle. favorite=true means a follow failed, so
     * isShoucang becomes false and shoucang_off is shown, and favorite=false does the reverse.
     * setBounds is required because setCompoundDrawables draws using the drawable's existing
     * bounds.
     */
    final void undoFavorite(boolean favorite) {
        isShoucang = !favorite;
        Drawable drawable = getResources().getDrawable(favorite ? R.mipmap.shoucang_off : R.mipmap.shoucang_on);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_xinhao.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The text between the first and the last underscore of the video path is read as a number and
     * divided by 1000 with integer division. For "a_15300_b.mp4" the text is "15300", which
     * becomes 15 and is shown as 15''. Values below 1000 give 0 and leave the view unchanged. A
     * null path, a path with fewer than two underscores, or a non-numeric part throws, and the
     * empty catch leaves the view as it was.
     */
    private void initVideoLength() {
        try {
            String videoLength = profileUser.getVideo_url().substring(
                    profileUser.getVideo_url().indexOf("_") + 1,
                    profileUser.getVideo_url().lastIndexOf("_")
            );
            if (Integer.parseInt(videoLength) / 1000 > 0) {
                videoLengthView.setText(Integer.parseInt(videoLength) / 1000 + "''");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes taps by view id. Every branch uses the raw extras userId, userName and userImg, and
     * profileUser is read only for the hot flag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_chat) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", userName);
            intent.putExtra("user_img", userImg);
            if(profileUser != null){
                intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
            }
            startActivity(intent);
        } else if (id == R.id.action_hello) {
            // A refused hello returns before anything is sent or recorded.
            if(isBlack) {
                toast(getStringByIds(R.string.toast_black_tip_text));
                return;
            }
            //超过热度并且还不是vip，弹窗提示不让打招呼
            if (profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)) {
                String msg = "Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！";
                showVipCommonDialog(msg, "profile_contact");
                return;
            }

            // Unlike the helloView handler, this hello also sets local_recommend_user and a time.
            // It is saved locally with DataSupport before it goes out over the WebSocket.
            String[] message = UserBusiness.getHelloMessageByUser();
            Message like = new Message();
            like.setType("message");
            like.setMedia("like");
            like.setContent(message[0]);
            like.setTo_client_id(userId);
            like.setImg(userImg);
            like.setUser_name(userName);
            like.setLocal_show_time(1);
            like.setLocal_recommend_user(1);
            like.setLikey(message[1]);
            // The time is whole seconds since the epoch as a string, so 12345678 ms becomes
            // "12345".
            like.setTime((System.currentTimeMillis() / 1000) + "");

            List<Message> saveMessages = new ArrayList<Message>();
            saveMessages.add(like);
            DataSupport.saveAll(saveMessages);
            WebSocketManager.sendMessage(like);

            HelloBusiness.recordHello(userId);
            helloUI(false);

            // A conversation row is built from the hello and saved. The hello is then posted on
            // EventBus so other subscribers receive it.
            Conversation conversation = new Conversation();
            conversation.setUser_id(userId);
            conversation.setMe_user_id(Config.getUserId());
            conversation.setTime(like.getTime());
            conversation.setContent(like.getContent());
            conversation.setMedia(like.getMedia());

            // burn, is_vip, img and user_name are copied only when set, so the conversation's own
            // defaults stay in place otherwise.
            if (like.getBurn() == 1) {
                conversation.setBurn(like.getBurn());
            }

            if (!TextUtils.isEmpty(like.getIs_vip())) {
                conversation.setIs_vip(like.getIs_vip());
            }
            if (!TextUtils.isEmpty(like.getImg())) {
                conversation.setImg(like.getImg());
            }
            if (!TextUtils.isEmpty(like.getUser_name())) {
                conversation.setUser_name(like.getUser_name());
            }
            conversation.save();
            EventBus.getDefault().post(like);

            //改变招呼
            Drawable drawable = getResources().getDrawable(R.mipmap.hi_on_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            action_hello.setCompoundDrawables(drawable, null, null, null);

        } else if (id == R.id.tv_xinhao) {
            // The icon, the message and isShoucang flip right away, before the request below
            // answers; favorite puts icon and isShoucang back if it fails.
            if(isShoucang){
                // The icon, toast and request follow the current isShoucang. For example, when
                // isShoucang is true, the icon switches to off, the follow is removed with
                // favorite(userId, false), and the flag is flipped to false below.
                Drawable drawable = getResources().getDrawable(R.mipmap.shoucang_off);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_xinhao.setCompoundDrawables(drawable, null, null, null);
                toast("您取消了关注");
                favorite(userId, false);
            }else{
                Drawable drawable = getResources().getDrawable(R.mipmap.shoucang_on);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_xinhao.setCompoundDrawables(drawable, null, null, null);
                toast("关注成功！");
                favorite(userId, true);
            }

            // UpdateFavorite is posted at once, before the request answers, and it is not undone
            // when the request fails.
            EventBus.getDefault().post(new UpdateFavorite());

            isShoucang = isShoucang ? false : true;

        } else if (id == R.id.action_present_tab || id == R.id.action_present) {
            Intent present = new Intent(this, PresentMallActivity.class);
            present.putExtra("user_id", userId);
            present.putExtra("user_img", userImg);
            present.putExtra("user_name", userName);
            startActivity(present);

        } else if (id == R.id.action_hello_tab) {
            if(isBlack) {
                toast(getStringByIds(R.string.toast_black_tip_text));
                return;
            }
            //超过热度并且还不是vip，弹窗提示不让打招呼
            if (profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)) {
                String msg = "Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！";
                showVipCommonDialog(msg, "profile_contact");
                return;
            }
            String[] messages = UserBusiness.getHelloMessageByUser();
            Message likeMessage = new Message();
            likeMessage.setType("message");
            likeMessage.setMedia("like");
            likeMessage.setContent(messages[0]);
            likeMessage.setTo_client_id(userId);
            likeMessage.setImg(userImg);
            likeMessage.setUser_name(userName);
            likeMessage.setLocal_show_time(1);
            likeMessage.setLikey(messages[1]);

            WebSocketManager.sendMessage(likeMessage);

            HelloBusiness.recordHello(userId);
            helloUI(false);

        } else if (id == R.id.action_chat_tab) {
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("user_id", userId);
            chatIntent.putExtra("user_name", userName);
            chatIntent.putExtra("user_img", userImg);
            if(profileUser != null){
                chatIntent.putExtra("user_hot", "1".equals(profileUser.getHot()));
            }
            startActivity(chatIntent);
        }
    }

    /**
     * true shows the hi_off_big icon and leaves the enabled state unchanged. false disables the
     * view and shows hi_on_big.
     */
    private void helloUI(boolean is){
        if(is){
            Drawable drawable = getResources().getDrawable(R.mipmap.hi_off_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            action_hello.setCompoundDrawables(drawable, null, null, null);
        }else{
            action_hello.setEnabled(false);
            action_hello.setEnabled(false);

            Drawable drawable = getResources().getDrawable(R.mipmap.hi_on_big);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            action_hello.setCompoundDrawables(drawable, null, null, null);
        }
    }


    /**
     * Asks the server about the follow state for the two ids. A 200 turns the icon on and sets
     * isShoucang, while any other code or a failure leaves both unchanged.
     */
    private void isFavorite(String userId, String favoriteId) {
        JsonRequest<StringJson> service = new JsonRequest<>(StringJson.class);
        service.setUrl(WebConfig.getUfa(userId, favoriteId, 0));
        spiceManager.a(service, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(final StringJson json) {
                if (json.getCode() != 200) {
                    return;
                }

                Drawable drawable = getResources().getDrawable(R.mipmap.shoucang_on);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_xinhao.setCompoundDrawables(drawable, null, null, null);
                isShoucang = true;
            }
        });
    }

    /**
     * Logs the present id, shows a loading dialog and requests the purchase for the present and
     * target user. The dialog is closed in every callback path.
     */
    public void sendPresent(final SendPresentEvent event) {
        event("present_mall_item_click", "present_id", event.getPresentId());

        showLoadingDialog("正在赠送");

        JsonRequest<StringJson> service = new JsonRequest<>(StringJson.class);
        service.setUrl(WebConfig.getPresentBuyListUrl(event.getPresentId(), event.getToUserId()));
        spiceManager.a(service, new com.g.a.a.e.b.c_2<StringJson>() {

            @Override
            public void onRequestFailure(e spiceException) {
                x.a(MyProfileVideoActivity.this, "网络已断开，请检查网络");
                cancelLoadingDialog();
            }

            @Override
            public void onRequestSuccess(final StringJson result) {
                final int code = result.getCode();
                // On 200 the user data is refreshed through an UpdateUserEvent, and the present is
                // sent over the WebSocket with the success value from the result. On 201 a VIP
                // dialog shows the server message, and any other code shows that message as a
                // toast.
                if (code == 200) {
                    x.a(MyProfileVideoActivity.this, "赠送成功");

                    EventBus.getDefault().post(new UpdateUserEvent());
                    String beat = result.getResult().getSuccess();
                    WebSocketManager.sendPresent(event.getPresentImg(), beat, event.getPresentName(),
                            event.getToUserId(), event.getToUserImg(), event.getToUserName());
                } else if (code == 201) {
                    showVipCommonDialog(result.getMessage(), "profile_favorite");
                }else {
                    x.a(MyProfileVideoActivity.this, result.getMessage());
                }

                cancelLoadingDialog();
            }
        });
    }

    /**
     * True when the logged-in user's id equals profileUser's id. Used to hide the actions and the
     * present purchase on your own profile.
     */
    final boolean isMe() {
        return Config.getUserId().equals(profileUser.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On SDK 14 and up every resume sets the video source again and prepares it with no
        // prepared listener, so nothing starts playing here. Exceptions are printed.
        if(Build.VERSION.SDK_INT>=14){
            try {
                scalableVideoView.setDataSource(WebConfig.sDomainMuaiSound + profileUser.getVideo_url());
                scalableVideoView.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        // spiceManager gets the activity before the superclass onStart runs.
        spiceManager.a(this);
        super.onStart();
    }

    /**
     * Whichever video view is playing is stopped, and the overlay is reset to the thumbnail with
     * the play button, so a later visit starts from the same state. The manager's c() runs only
     * when b() returns true.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(Build.VERSION.SDK_INT<14){
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }else{
            if (scalableVideoView != null && scalableVideoView.isPlaying()) {
                scalableVideoView.stop();
            }
        }
        videoPlayView.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        videoProgressView.setVisibility(View.GONE);

        if (spiceManager.b()) {
            spiceManager.c();
        }
    }

    /**
     * EventBus delivers every SendPresentEvent here. Only those tagged with this screen's request
     * code lead to a purchase, and other screens' events are ignored.
     */
    public void onEvent(SendPresentEvent event) {
        if (event.getRequestCode() == PRESENT_REQUEST_CODE) {
            sendPresent(event);
        }
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, and stops the
     * ScalableVideoView if it is still playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scalableVideoView != null&&scalableVideoView.isPlaying()){
            scalableVideoView.stop();
        }
    }
}
