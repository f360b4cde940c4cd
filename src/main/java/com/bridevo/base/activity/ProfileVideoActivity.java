/*
 * Profile screen for one user, with the user's video, a grid of received presents, and actions for
 * chat, hello, favorite and sending presents. onCreate reads the user from intent extras or falls
 * back to Config.getUser(true). It then runs initView before the other init methods, which use the
 * views it stores, and queues requests for presents ($9), the favorite list ($16) and the favorite
 * count ($17). Two favorite states coexist: isFavorite changes only after the server succeeds
 * ($18), while isShoucang flips at once and $19 reverts it on failure.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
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
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FavoriteListJson;
import com.bridevo.base.webservices.json.PresentListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.ScaleVideoView;
import com.bridevo.base.widget.video.ScalableVideoView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ProfileVideoActivity extends ExtendBaseActivity implements
		View.OnClickListener {

	/**
	 * Must equal the request code that $7$1 sets on BuyPresentDialog; onEvent ignores every
	 * SendPresentEvent with a different code.
	 */
	private static final int PRESENT_REQUEST_CODE = 234;

	FixGridView gridView;
	/**
	 * Package-private so that $8 can attach it after initPresent's delay; initPresent replaces it
	 * on every non-empty call.
	 */
	BaseAdapter adapter;

	/**
	 * Set in onCreate from the "user" extra or from Config.getUser(true). initView, getPresentUrl,
	 * isMe and the video methods use it without a null check.
	 */
	User profileUser;
	
	ProgressBar videoProgressView;

	/**
	 * The play button. $12, $14, $11, $15 and onStop all make it visible again.
	 */
	View videoPlayView;
	
	private View actionContainer;
	private View chatView;
	private ViewGroup videoViewContainer;
	private TextView videoLengthView;
	private View presentView;
	private TextView presentTextView;
	private ImageView imgView;
	private TextView nameView;
	ImageView helloView;
	ImageView favoriteView;
	private TextView presentTitleView;
	private TextView presentEmptyView;
	
	/**
	 * Only one of videoView and scalableVideoView is looked up in initView, chosen by API level;
	 * the other stays null.
	 */
	ScaleVideoView videoView;
	ScalableVideoView scalableVideoView;
	ImageView thumbnailView;

	/** ------------------------------------- 网络请求 Begin ------------------------------------ **/

	c_2 spiceManager = new c_2(HttpClientSpiceService.class);

	/** ------------------------------------- 网络请求 End ------------------------------------ **/

	// user data
	private String userId;
	/**
	 * userId, userName and userImg come from extras, or from profileUser when user_id is absent.
	 * onClick sends these values, while $1 and $2 read profileUser directly.
	 */
	private String userName;
	private String userImg;

	@SuppressWarnings("unused")
	private String userAge;
	@SuppressWarnings("unused")
	private String userAddr;
	/**
	 * When true, both hello branches in onClick refuse with a toast instead of sending.
	 */
	private boolean isBlack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_video);

		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		userImg = getIntent().getStringExtra("user_img");
		userAge = getIntent().getStringExtra("user_age");
		userAddr = getIntent().getStringExtra("user_addr");
		// The age, height and address views are filled only from a user passed in the intent; with
		// the Config.getUser fallback they keep their layout text.
		profileUser = (User) getIntent().getSerializableExtra("user");
		TextView ageView = (TextView) ac.a(ProfileVideoActivity.this, R.id.age);
		TextView heightView = (TextView) ac.a(ProfileVideoActivity.this, R.id.height);
		TextView addressView = (TextView) ac.a(ProfileVideoActivity.this, R.id.address);
		if(profileUser != null){
			// Only a height of exactly "0" hides the view; any other value is shown with "cm"
			// appended.
			if(!"0".equals(profileUser.getHeight())){
				heightView.setText(profileUser.getHeight() + "cm");
				heightView.setVisibility(View.VISIBLE);
			}else{
				heightView.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(profileUser.getAddr())){
				addressView.setVisibility(View.GONE);
			}else{
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(profileUser.getAddr());
			}
			
			ageView.setText(profileUser.getAge()+"岁");
		}
		
		if(profileUser == null){
			profileUser = Config.getUser(true);
		}
		if (userId == null) { // callers pass the user only under "user"
			// The three fields are copied together, and only when user_id is missing; a caller
			// that sends user_id alone leaves userName and userImg as they came in, possibly null.
			userId = profileUser.getId(); userName = profileUser.getUser_name(); userImg = profileUser.getImg();
		}
		// Read before initView, which colours favoriteView from it; $16 may later raise it to
		// true.
		isFavorite = getIntent().getBooleanExtra("user_favorite", false);

		// Registration lets onEvent(SendPresentEvent) receive posts; onDestroy undoes it, and any
		// exception here is only printed.
		try {
			// 注册事件接受 post
			EventBus.getDefault().register(ProfileVideoActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 初始化父类配置
		initHeaderView(getTitle().toString(), true);

		// 初始化发送礼物状态框
		initLoadingDialog();

		// 初始化页面
		initView();
		
		// 初始化视频播放时长
		initVideoLength();

		// 初始化界面元素监听事件
		initListener();

		// 初始化礼物视图
		initPresent();

		// 请求礼物
		requestPresent();

		// 初始化收藏功能
		initFavorite();
		
		//初始化收藏数量
		initFavoriteCount();
	}

	private ImageView action_chat;
	/**
	 * initView stores the views in fields, attaches listeners to the action buttons, and sets the
	 * initial icons and texts from profileUser, HelloBusiness and isFavorite.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		nameView = (TextView) ac.a(this, R.id.name);
		imgView = (ImageView) ac.a(this, R.id.img);
		helloView = (ImageView) ac.a(this, R.id.hello);
		favoriteView = (ImageView) ac.a(this, R.id.favorite);
		presentTitleView = (TextView) ac.a(this, R.id.present_title);
		presentEmptyView = (TextView) ac.a(this, R.id.present_empty_text);
		gridView = (FixGridView) ac.a(this, R.id.gridview);
		tv_xinhao = (TextView) ac.a(this, R.id.tv_xinhao);
		
		// action_chat gets $1, while action_hello, tv_xinhao and action_present go to this
		// activity's onClick.
		action_chat = (ImageView) ac.a(this,R.id.action_chat);
		action_hello = (TextView) ac.a(this,R.id.action_hello);
		action_present = (ImageView) ac.a(this,R.id.action_present);

		// ************************** 视频播放相关 **********************
		try {
			// Only the view that matches the running API level is looked up; if the lookup throws,
			// the exception is printed and the field stays null.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			   videoView = (ScaleVideoView) ac.a(this, R.id.videoview);
			} else {
			   scalableVideoView = (ScalableVideoView) ac.a(this, R.id.videoview_scalable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		thumbnailView = (ImageView) ac.a(this, R.id.videoview_thumbnail);
		videoViewContainer = (ViewGroup) ac.a(this, R.id.videoview_container);
		videoPlayView = ac.a(this, R.id.videoview_play);
		videoLengthView = (TextView) ac.a(this, R.id.videoview_length);
		videoProgressView = (ProgressBar) ac.a(this, R.id.videoview_progress);
		actionContainer = ac.a(this, R.id.actions);
		chatView = ac.a(this, R.id.chat);
		presentView = ac.a(this, R.id.present);
		presentTextView = (TextView) ac.a(this, R.id.present_text);
		//初始化监听
		action_chat.setOnClickListener(new ProfileVideoActivity$1(this));
		action_hello.setOnClickListener(ProfileVideoActivity.this);
		tv_xinhao.setOnClickListener(ProfileVideoActivity.this);
		action_present.setOnClickListener(ProfileVideoActivity.this);
		
		Drawable giftNormalDrawable = getResources().getDrawable(R.mipmap.tab_btn_present_normal);
		ColorStateList colors = getResources().getColorStateList(R.color.global_primary_drawable_color_normal);
		giftNormalDrawable = k.a(giftNormalDrawable, colors);
		// setCompoundDrawablesWithIntrinsicBounds sets the bounds itself; the setCompoundDrawables
		// calls elsewhere call setBounds first.
		presentTextView.setCompoundDrawablesWithIntrinsicBounds(giftNormalDrawable, null, null, null);
		
		int screenWidth = j.a(ProfileVideoActivity.this);
		// The container gets MATCH_PARENT width and a height equal to the value j.a returns for
		// this activity.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		videoViewContainer.setLayoutParams(layoutParams);
		
		nameView.setText(profileUser.getUser_name());

		// init image
		if (profileUser.getImg() != null) {
			final String imgUrl = WebConfig.sDomainMuaiImage
					+ profileUser.getImg();
			String img = WebConfig.getSuitableImageUrlByHeight(imgUrl,
					Config.IMAGE_AVATAR_CHAT_WIDTH);
			d_2.a().a(img, imgView,
					Config.getAvatarImageOptions(profileUser.getSex()));
		}

		// The thumbnail URL is the video URL plus a vframe jpg query built from j.a(240.0F) and
		// j.a(320.0F); no thumbnail is requested when video_url is empty.
		if (!TextUtils.isEmpty(profileUser.getVideo_url())) {
			String urlSuffix = "?vframe/jpg/offset/1/w/" 
					+ j.a(240.0F) + "/h/" + j.a(320.0F) + "/rotate/auto";
			d_2.a().a(
					WebConfig.sDomainMuaiSound
							+ profileUser.getVideo_url() + urlSuffix,
					thumbnailView);
		}

		// init hello
		boolean helloed = HelloBusiness.isHelloed(profileUser.getId());
		// A user who was already greeted gets a disabled helloView in the primary colour;
		// otherwise the view is enabled and light grey.
		helloView.setEnabled(!helloed);
		Drawable helloDrawable = getResources().getDrawable(
				R.mipmap.tab_btn_like_normal);
		int helloColor = getResources().getColor(
				helloed ? R.color.global_primary_drawable_color_normal
						: R.color.global_primary_drawable_color_gray_light);
		helloDrawable = k.a(helloDrawable, helloColor);
		helloView.setImageDrawable(helloDrawable);
		
		// init favorite
		Drawable favoriteDrawable = getResources().getDrawable(
				R.mipmap.tab_btn_favorite_normal);
		int favoriteColor = getResources().getColor(
				isFavorite ? R.color.global_primary_drawable_color_normal
						: R.color.global_primary_drawable_color_gray_light);
		favoriteDrawable = k.a(favoriteDrawable, favoriteColor);
		favoriteView.setImageDrawable(favoriteDrawable);
		
		// On the user's own profile, hello, favorite and the action bar are hidden, and the
		// present title and empty texts switch to own-profile wording.
		if(isMe()){
			helloView.setVisibility(View.GONE);
			favoriteView.setVisibility(View.GONE);
			actionContainer.setVisibility(View.GONE);
			presentTitleView.setText("我的礼物");
			presentEmptyView.setText("还没收到礼物");
		}else{
			presentTitleView.setText("ta的礼物");
			presentEmptyView.setText("ta还没收到礼物");
		}

	}

	/**
	 * Each listener is its own numbered class that holds this activity; initView must already have
	 * stored chatView, presentView, helloView, favoriteView and videoPlayView.
	 */
	private void initListener() {
		// 聊天按钮事件
		chatView.setOnClickListener(new ProfileVideoActivity$2(this));

		// 礼物按钮事件
		presentView.setOnClickListener(new ProfileVideoActivity$3(this));
		
		// hello事件
		helloView.setOnClickListener(new ProfileVideoActivity$4(this));

		// favorite事件
		favoriteView.setOnClickListener(new ProfileVideoActivity$5(this));
		
		// video事件
		videoPlayView.setOnClickListener(new ProfileVideoActivity$6(this));
	}

	/** ------------------------------------- 初始化礼物 Begin ------------------------------------ **/

	final void initPresent() {
		// A null or empty list hides the grid and shows the empty text. The method runs twice:
		// once from onCreate with the list the passed user carried, and again from $9 with the
		// fetched list.
		if ((profileUser.getPresent_list() == null || profileUser.getPresent_list().size() == 0)) {
			gridView.setVisibility(View.GONE);
			presentEmptyView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			presentEmptyView.setVisibility(View.GONE);

			// A new adapter binding rows through $7 is built on each call and attached 400 ms
			// later by $8.
			adapter = com.jayfeng.lesscode.core.c_2.a(ProfileVideoActivity.this, profileUser.getPresent_list(),
					R.layout.activity_present_mall_item,
					new ProfileVideoActivity$7(this));

			gridView.postDelayed(new ProfileVideoActivity$8(this), 400L);
		}

	}

	private ImageView action_present;
	/**
	 * 请求具体的轮播礼物
	 */
	private void requestPresent() {
		// getPresentUrl builds the URL; the answer goes to $9, which stores the list and calls
		// initPresent again.
		JsonRequest<PresentListJson> request = new JsonRequest<PresentListJson>(
				PresentListJson.class);
		request.setUrl(getPresentUrl());
		spiceManager.a(request, new ProfileVideoActivity$9(this));
	}

	/**
	 * 请求具体的礼物
	 * 
	 * @return
	 */
	protected String getPresentUrl() {
		int type = 1;
		if (profileUser.getId().equals(Config.getUserId())) { // 我的礼物传值 10 不然
																// 1
			type = 10;
		}
		int p = 1;
		int ps = 100;
		return WebConfig.getPresentListUrl(profileUser.getId(), type, p, ps);
	}

	/** ------------------------------------- 初始化礼物 End ------------------------------------ **/

	/** ------------------------------------ 播放视频 Begin ------------------------------------ **/

	/**
	 * 14 以下的处理方式
	 */
	final void playVideoLessTarget14() {
		// The path is set and start is called before the listeners are attached. The spinner
		// replaces the play button until $10 hides it, or $11 or $12 resets the view.
		videoView.setVideoPath(WebConfig.sDomainMuaiSound
				+ profileUser.getVideo_url());
		videoView.start();
		videoPlayView.setVisibility(View.GONE);
		videoProgressView.setVisibility(View.VISIBLE);

		videoView.setOnPreparedListener(new ProfileVideoActivity$10(this));

		videoView.setOnErrorListener(new ProfileVideoActivity$11(this));
		
		videoView.setOnCompletionListener(new ProfileVideoActivity$12(this));
	}

	/**
	 * ICE_CREAM_SANDWICH (14) 以上的处理方式
	 */
	final void playVideo() {
		// The play button is hidden and the spinner shown before preparing. If setDataSource
		// throws, the exception is printed and the spinner stays visible.
		videoPlayView.setVisibility(View.GONE);
		videoProgressView.setVisibility(View.VISIBLE);

		try {
			scalableVideoView.setDataSource(WebConfig.sDomainMuaiSound
					+ profileUser.getVideo_url());
			scalableVideoView.prepareAsync(new ProfileVideoActivity$13(this));

			scalableVideoView.complete(new ProfileVideoActivity$14(this));

			scalableVideoView.error(new ProfileVideoActivity$15(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** ------------------------------------ 播放视频 End ------------------------------------ **/

	/******************** Favorite **********************/

	boolean isFavorite = false;

	/**
	 * checkNetConnection(false) runs first, but nothing it returns is read; the request is queued
	 * either way and handled by $16.
	 */
	private void initFavorite() {
		checkNetConnection(false);

		JsonRequest<FavoriteListJson> request = new JsonRequest<FavoriteListJson>(
				FavoriteListJson.class);
		String url = WebConfig
				.getFavoriteListUrl(Config.getUserId(), profileUser.getId(), 1,
						1000);
		request.setUrl(url);
		spiceManager.a(request, new ProfileVideoActivity$16(this));
	}
	
	/**
	 * Holds the count that $17 reports; it stays 0 until then, or after an error.
	 */
	int favoriteCount = 0;
	/**
	 * 初始化收藏功能的数量
	 */
	private void initFavoriteCount(){
		checkNetConnection(false);
		UserPresenter.getInstance().getFavoriteCount(spiceManager, new ProfileVideoActivity$17(this));
	}

	/**
	 * Example with getFavNum() at 20: a count of 20 still passes and 21 is blocked, because the
	 * check is strictly greater. The VIP dialog also needs power 19 to be missing and getUserSex
	 * to be "1". Removing a favorite skips the limit. If s.a() is false, the net_not_work string
	 * goes to x.a and nothing is sent.
	 */
	final void favorite(final boolean favorite) {
		if (!s.a()) {
			x.a(ProfileVideoActivity.this,
					getStringByIds(R.string.net_not_work));
		} else if (favorite && favoriteCount > Config.getFavNum() && !Config.haveUserPower(19) && "1".equals(Config.getUserSex())) {
			//非VIP且收藏数已超过上限
            showVipCommonDialog(getStringByIds(R.string.dialog_content_open_vip_favorite_full), "profile_favorite");
		} else {
			showLoadingDialog(ProfileVideoActivity.this
					.getStringByIds(R.string.dialog_submiting_text) + "...");
			UserPresenter.getInstance().updateFavoriteBtn(spiceManager,
					new ProfileVideoActivity$18(this, favorite), profileUser.getId(), favorite);
		}
	}

	/**
	 * Used by the tv_xinhao toggle. The icon and isShoucang have already changed before this
	 * request; $19 puts them back when it fails or the server does not answer 200.
	 */
	private void favorite(String ufa, boolean favorite) {
		// $19 receives the requested state so that undo can restore its opposite.
		JsonRequest<StringJson> request = new JsonRequest<StringJson>(
				StringJson.class);
		request.setUrl(WebConfig.getUpdateFavoriteUrl(Config.getUserId(), ufa,
				favorite));
		spiceManager.a(request, new ProfileVideoActivity$19(this, favorite));
	}

	/**
	 * The duration is the text between the first and last underscore of video_url, read as
	 * milliseconds and shown as whole seconds with a '' suffix. Example: "abc_15300_x.mp4" gives
	 * "15300", which shows as 15''. Values under 1000 leave the layout text. So do non-numbers, a
	 * single underscore that makes substring throw, or a null URL, because every exception is
	 * swallowed.
	 */
	private void initVideoLength() {
		try {
			String duration = profileUser.getVideo_url().substring(profileUser.getVideo_url().indexOf("_") + 1, profileUser.getVideo_url().lastIndexOf("_"));
			if(Integer.parseInt(duration)/1000 > 0){
				videoLengthView.setText(Integer.parseInt(duration)/1000+"''");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the views that are wired to this activity rather than to a numbered listener,
		// and branches on the view id.
		int id = v.getId();
		// Chat branches use the userId, userName and userImg fields, and add user_hot only when
		// profileUser is non-null.
		if (id == R.id.action_chat) {
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_img", userImg);
			if(profileUser != null){
				intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
			}
			startActivity(intent);
		} else if (id == R.id.action_hello) {
			//被拉黑或对方热度已满时不能打招呼
		    if(isBlack){  
                toast(getStringByIds(R.string.toast_black_tip_text));
            }else if(profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)){
                showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "profile_contact");
            }else{
            	//去发送hello
            	String[] helloTip = UserBusiness.getHelloMessageByUser();
				// The hello is saved locally first, then sent and recorded. The button is
				// disabled, and once the conversation is saved the message is posted so other
				// lists refresh.
				Message msg = new Message();
				msg.setType("message");
				msg.setMedia("like");
				msg.setContent(helloTip[0]);
				msg.setTo_client_id(userId);
				msg.setImg(userImg);
				msg.setUser_name(userName);
				msg.setLocal_show_time(1);
				// Only this branch sets local_recommend_user and a time; the action_hello_tab
				// branch below sends without either and saves nothing.
				msg.setLocal_recommend_user(1);
				msg.setLikey(helloTip[1]);
				// The time is Unix seconds kept as a string; for example, 1234567 ms becomes
				// "1234".
				msg.setTime(System.currentTimeMillis()/1000+"");

				//保存这条hello到本地
                List<Message> unSavedMsgList = new ArrayList<>();
                unSavedMsgList.add(msg);
                DataSupport.saveAll(unSavedMsgList);

				WebSocketManager.sendMessage(msg);
				HelloBusiness.recordHello(userId);
				helloUI(false);
				
				//更新会话
		        final Conversation conversation = new Conversation();
		        // burn is copied only when it is 1, and is_vip, img and user_name only when they
		        // are non-empty; other fields keep the new Conversation's defaults.
		        conversation.setUser_id(userId);
		        conversation.setMe_user_id(Config.getUserId());
		        conversation.setTime(msg.getTime());
		        conversation.setContent(msg.getContent());
		        conversation.setMedia(msg.getMedia());
		        if(msg.getBurn() == 1){
		        	conversation.setBurn(msg.getBurn());
		        }
		        if(!TextUtils.isEmpty(msg.getIs_vip())){
		        	conversation.setIs_vip(msg.getIs_vip());
		        }
		        if(!TextUtils.isEmpty(msg.getImg())){
		        	conversation.setImg(msg.getImg());
		        }
		        if(!TextUtils.isEmpty(msg.getUser_name())){
		        	conversation.setUser_name(msg.getUser_name());
		        }
		        conversation.save();

				//发送更新消息列表事件
				EventBus.getDefault().post(msg);
				Drawable giftNoramlDrawable = getResources().getDrawable(R.mipmap.hi_on_big);
				giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
				action_hello.setCompoundDrawables(giftNoramlDrawable,null,null,null);
				
			}
		} else if (id == R.id.tv_xinhao) {
			// The icon, toast and isShoucang flip at once, without waiting for the server's
			// answer; $19 puts icon and isShoucang back if the change fails.
			if(isShoucang){
				Drawable giftNoramlDrawable = getResources().getDrawable(R.mipmap.shoucang_off);
				giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(giftNoramlDrawable,null,null,null);
				toast("您取消了关注");
				favorite(userId, false);
			}else{
				Drawable giftNoramlDrawable = getResources().getDrawable(R.mipmap.shoucang_on);
				giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(giftNoramlDrawable,null,null,null);
				toast("关注成功！");
				favorite(userId, true);
			}
			// UpdateFavorite is posted before the server answers, even if $19 later undoes the
			// change.
			EventBus.getDefault().post(new UpdateFavorite());
			isShoucang = !isShoucang;
		} else if (id == R.id.action_present || id == R.id.action_present_tab) {
			// PresentMallActivity is named directly here, while $3 takes the class name from a
			// string resource.
			Intent intent1 = new Intent(this,PresentMallActivity.class);
			intent1.putExtra("user_id", userId);
			intent1.putExtra("user_img", userImg);
			intent1.putExtra("user_name", userName);
			startActivity(intent1);
		} else if (id == R.id.action_hello_tab) {
		    if(isBlack){  
                toast(getStringByIds(R.string.toast_black_tip_text));
            }else if(profileUser != null && "1".equals(profileUser.getHot()) && !Config.haveUserPower(4)){
                showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "profile_contact");
            }else{
            	String[] helloTip = UserBusiness.getHelloMessageByUser();
				Message msg = new Message();
				msg.setType("message");
				msg.setMedia("like");
				msg.setContent(helloTip[0]);
				msg.setTo_client_id(userId);
				msg.setImg(userImg);
				msg.setUser_name(userName);
				msg.setLocal_show_time(1);
				msg.setLikey(helloTip[1]);
				WebSocketManager.sendMessage(msg);
				HelloBusiness.recordHello(userId);
				helloUI(false);
			}
		} else if (id == R.id.action_chat_tab) {
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_name", userName);
			intent.putExtra("user_img", userImg);
			if(profileUser != null){
				intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
			}
			startActivity(intent);
		}
		
	}

	/**
	 * tv_xinhao is the toggle for isShoucang; onClick and $19 or $20 both set its left drawable.
	 */
	TextView tv_xinhao;
	private TextView action_hello;
	boolean isShoucang = false;
	/**
	 * show=false disables action_hello and shows hi_on_big; show=true only swaps in hi_off_big and
	 * leaves the enabled state unchanged.
	 */
	private void helloUI(boolean show){
		if(!show){
			action_hello.setEnabled(false);
			action_hello.setEnabled(false);
			Drawable giftNoramlDrawable = getResources().getDrawable(R.mipmap.hi_on_big);
			giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
			action_hello.setCompoundDrawables(giftNoramlDrawable,null,null,null);
		}else{
			Drawable giftNoramlDrawable = getResources().getDrawable(R.mipmap.hi_off_big);
			giftNoramlDrawable.setBounds(0, 0, giftNoramlDrawable.getMinimumWidth(), giftNoramlDrawable.getMinimumHeight());
			action_hello.setCompoundDrawables(giftNoramlDrawable,null,null,null);
		}
		
	}
	/**
	 * Passes 0 as the third argument of WebConfig.getUfa; $20 turns tv_xinhao on only for code
	 * 200.
	 */
	private void isFavorite(String mUid,String userId){
		JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
		request.setUrl(WebConfig.getUfa(mUid, userId,0));
		spiceManager.a(request,new ProfileVideoActivity$20(this));
	}

    /**
     * 发送礼物事件触发
     * 
     * @param sendPresentEvent
     */
    public void sendPresent(SendPresentEvent sendPresentEvent) {
		event("present_mall_item_click", "present_id", sendPresentEvent.getPresentId());
		
        // 显示进度框
        showLoadingDialog("正在赠送");

        // 购买礼物
        JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
        // $21 keeps the event so that on code 200 it can send the present's image, name and
        // recipient over the websocket; it closes the loading dialog in every branch.
        request.setUrl(WebConfig.getPresentBuyListUrl(sendPresentEvent.getPresentId(), sendPresentEvent.getToUserId()));
        spiceManager.a(request, new ProfileVideoActivity$21(this, sendPresentEvent));
    }

    final boolean isMe() {
        // Compares the current user's id with profileUser's; Config.getUserId() must be non-null,
        // or equals throws.
        return Config.getUserId().equals(profileUser.getId());
    }

	@Override
	protected void onResume() {
		super.onResume();
		// On API 14 and later the source is set and prepared again on every resume with the
		// no-argument prepareAsync, so $13 is not involved; exceptions are printed.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				scalableVideoView.setDataSource(WebConfig.sDomainMuaiSound
						+ profileUser.getVideo_url());
				scalableVideoView.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		spiceManager.a(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Playback is stopped only if it is running, but the play button, thumbnail and spinner
		// are reset either way, so coming back shows the idle state.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (videoView != null && videoView.isPlaying()) {
				videoView.stopPlayback();
			}
		} else {
			if (scalableVideoView != null && scalableVideoView.isPlaying()) {
				scalableVideoView.stop();
			}
		}
		videoPlayView.setVisibility(View.VISIBLE);
		thumbnailView.setVisibility(View.VISIBLE);
		videoProgressView.setVisibility(View.GONE);
		// spiceManager.c() runs only when spiceManager.b() returns true.
		if (spiceManager.b()) {
			spiceManager.c();
		}
	}

	/** ------------------------------------- 事件操作 Begin ------------------------------------ **/

	public void onEvent(SendPresentEvent sendPresentEvent) {
		// While registered, every posted SendPresentEvent reaches this method; only those carrying
		// PRESENT_REQUEST_CODE lead to a purchase request.
		if (sendPresentEvent.getRequestCode() == PRESENT_REQUEST_CODE) {
			sendPresent(sendPresentEvent);
		}
	}

	/** ------------------------------------- 事件操作 End ------------------------------------ **/

	/** ------------------------------------ 生命周期 Begin ------------------------------------ **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// 解除注册
			EventBus.getDefault().unregister(ProfileVideoActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only scalableVideoView is checked here; on older API levels videoView is stopped in
		// onStop.
		if (scalableVideoView != null && scalableVideoView.isPlaying()) {
			scalableVideoView.stop();
		}
	}

	/** ------------------------------------ 生命周期 End ------------------------------------ **/

}
