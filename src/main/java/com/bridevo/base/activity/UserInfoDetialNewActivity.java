/*
 * Shows a user's profile, either someone else's or the signed-in user's own. onCreate binds the
 * views and reads the target user's id and display fields from the launching Intent, then asks
 * UserPresenter for the full User, whose success callback fills the avatar, the blurred header,
 * the album grid, the tag flows and up to three presents. Follow, block and visit-record actions
 * each build a JsonRequest and hand it with a callback to spiceManager. Their results set the
 * shared flags isShoucang and isBlack, which later taps read. A single onClick dispatches on view
 * id; chat, gift and greeting actions use the Intent's userId, userName and userImg, while audio
 * and video need profileUser to be loaded.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ak;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.a.b.a.b_2;
import com.f.a.b.d_2;
import com.f.a.b.f.a_2;
import com.f.a.b.f.d;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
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
import com.bridevo.base.event.UpdateFavorite;
import com.bridevo.base.model.Album;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.Present;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.BurImage;
import com.bridevo.base.util.UIUtils;
import com.bridevo.base.view.FlowLayout;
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

public class UserInfoDetialNewActivity extends ExtendBaseActivity implements
		View.OnClickListener {
	/**
	 * adapter
	 */	
	private ak adapter; //ViewPager页面滚动adapter
	/**
	 * ViewPager
	 */
	private ViewPager viewPager;
	/**
	 * header view
	 */
	private TextView me_id;
	private TextView me_name;
	private RoundedImageView me_img;
	private ImageView action_chat;
	private TextView action_hello;
	private ImageView action_present;
	private TextView tv_xiangce;
	private TextView tv_ziliao;
	ImageView back;
	TextView left_text;
	TextView right_text;
	private ImageView bigImgView;	
	private View xiangce;
	View information;   
	LinearLayout ll_ziliao;
	LinearLayout information_condition_info;
	private TextView emptyTextView;
	/**
	 * grid view of album, hobby and flags
	 */
	private FixGridView user_photos;
	/**
	 * photo url data
	 */
	ArrayList<String> albumUrlList;
	/**
	 * Filled in step with albumUrlList, one id per album at the same index. Both lists keep every
	 * album, while the grid shows only the first eight.
	 */
	private ArrayList<String> albumListIds;
	/**
	 * user from me or interactive or recommend
	 */
	private boolean fromMe = false;
	/**
	 * fromMe (above) comes from the "isMe" extra and decides isMe only while profileUser is null;
	 * this flag comes from the "fromChat" extra.
	 */
	private boolean fromChat = false;
	/**
	 * blur background
	 */
	Bitmap mFinalBitmap = null;
	/**
	 * Shared by every request this class issues: the UserPresenter calls for profile and visit
	 * record, the follow check and change, and block and unblock.
	 */
	private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
	/**
	 * scrollview
	 */
	private PositionScrollView scrollview_container;
	/**
	 * Scroll offset above which the back, left and right header controls are hidden; set once in
	 * initView from j.a(280.0F).
	 */
	int scrollThreshold;
	/**
	 * header more click list
	 */
	BottomPopupWindow rightBottomPopup;
	/**
	 * user id and profile user
	 */
	String userId;
	private String userName;
	private String userImg;
	private String userAge;
	private String userAddr;
	/**
	 * Null until the UserPresenter callback succeeds. isMe, the audio and video clicks and the
	 * update methods read it, so those update methods are only called from that callback.
	 */
	User profileUser;
	/**
	 * state value
	 */
	boolean isBlack = false;
	/**
	 * isBlack changes only after the server answers 200 to a block or unblock. isShoucang is set
	 * true by isFavorite on a 200 reply, flipped at once on each follow tap, and put back by
	 * undoFavorite when the change fails.
	 */
	boolean isShoucang = false;
	/**
	 * Sends the follow (favorite true) or unfollow (false) of fromUserid by the signed-in user.
	 * onClick has already flipped the icon and isShoucang, so only a transport failure or a reply
	 * code other than 200 calls undoFavorite to restore them; a 200 reply changes nothing here.
	 */
	private void favorite(String fromUserid, final boolean favorite){
		JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
		request.setUrl(WebConfig.getUpdateFavoriteUrl(Config.getUserId(), fromUserid, favorite));
		spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e spiceException) {
				spiceException.printStackTrace();
				undoFavorite(favorite);
			}

			@Override
			public void onRequestSuccess(StringJson stringJson) {
				if(stringJson.getCode() != 200){
					undoFavorite(favorite);
				}
			}
		});
	}
	/**
	 * The follow icon and isShoucang flip on the tap; when the server does not take the change
	 * they are put back.
	 */
	final void undoFavorite(boolean favorite){
		// Example: a follow tap passes favorite true; if the server replies 500, this sets
		// isShoucang false and shows the off icon again.
		isShoucang = !favorite;
		Drawable dw = getResources().getDrawable(
				favorite ? R.mipmap.shoucang_off : R.mipmap.shoucang_on);
		// The bounds must be set to the drawable's own size because setCompoundDrawables, unlike
		// its WithIntrinsicBounds variant, draws with whatever bounds the drawable already has.
		dw.setBounds(0, 0, dw.getMinimumWidth(),
				dw.getMinimumHeight());
		tv_xinhao.setCompoundDrawables(dw, null, null,
				null);
	}
	/**
	 * Asks whether fromUserid follows isfromid, and the reply code alone is the answer: 200 turns
	 * the icon on and sets isShoucang, while any other code or a failure leaves both as they are.
	 */
	final void isFavorite(String fromUserid, String isfromid){
		JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
		request.setUrl(WebConfig.getUfa(fromUserid, isfromid, 0));
		spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e spiceException) {
				spiceException.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson stringJson) {
				if(stringJson.getCode() == 200){
					Drawable dw = getResources().getDrawable(
							R.mipmap.shoucang_on);
					dw.setBounds(0, 0, dw.getMinimumWidth(),
							dw.getMinimumHeight());
					tv_xinhao.setCompoundDrawables(dw, null, null,
							null);
					isShoucang = true;
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_info_detial);

		if (Config.getUser(true) == null) {
			finish();
		}

		// Order matters: initView must create viewPager and the inflated information view before
		// initListener attaches the adapter, and initBundle must set userId before initUserInfo
		// and updateVisitHistory send it to the server.
		initView();
		initBundle();
		initListener();
		initUserInfo();
		updateVisitHistory();

	}

	/**
	 * get user info from previou activity
	 */
	private void initBundle() {
		// All extras are optional: missing booleans read as false and missing strings as null, so
		// userName and userImg may be null when they are passed on to the chat, gift and greeting
		// screens.
		fromMe = getIntent().getBooleanExtra("isMe", false);
		fromChat = getIntent().getBooleanExtra("fromChat", false);
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		userImg = getIntent().getStringExtra("user_img");
		userAge = getIntent().getStringExtra("user_age");
		userAddr = getIntent().getStringExtra("user_addr");
	}

	private void initListener() {
		// One page only: getCount returns 1 and every instantiateItem adds and returns the same
		// information view. destroyItem has to remove it from the container because a View can
		// have only one parent, and adding it again while still attached throws
		// IllegalStateException.
		adapter = new ak() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return 1;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View viewByposition=information;
				container.addView(viewByposition);
				return viewByposition;
			}
		};
		viewPager.setAdapter(adapter);
		// Swipes and tab-title taps both end in changeState, so the arrow under the titles follows
		// the current page.
		viewPager.addOnPageChangeListener(new ViewPager.j() {
			
			@Override
			public void onPageSelected(int arg0) {
				super.onPageSelected(arg0);
				changeState(arg0);
			}
		});
	}
	/**
	 * Puts the jiantou_maincolor arrow under the selected title and the plain jiantou arrow under
	 * the other: 0 marks tv_ziliao and 1 marks tv_xiangce. Any other position leaves both as they
	 * are.
	 */
	public void changeState(int position){
		Drawable dw = getResources().getDrawable(
				R.mipmap.jiantou_maincolor);
		dw.setBounds(0, 0, dw.getMinimumWidth(),
				dw.getMinimumHeight());
		Drawable dw_2 = getResources().getDrawable(
				R.mipmap.jiantou);
		dw_2.setBounds(0, 0, dw_2.getMinimumWidth(),
				dw_2.getMinimumHeight());
		if(position==0){
			tv_ziliao.setCompoundDrawables(null, null, null,
					dw);
			tv_xiangce.setCompoundDrawables(null, null, null,
					dw_2);
		}else if(position==1){
			tv_xiangce.setCompoundDrawables(null, null, null,
					dw);
			tv_ziliao.setCompoundDrawables(null, null, null,
					dw_2);
		}
	}
	/**
	 * Follow toggle. Its left drawable, shoucang_on or shoucang_off, has to be kept in step with
	 * isShoucang by every path that changes either one.
	 */
	TextView tv_xinhao;
	
	/**
	 * Fills the view fields from ac.a with ids from the layout set in onCreate. It also inflates
	 * the two page layouts, makes this activity the click listener for the header, tab, action,
	 * present, audio and video views, and installs the scroll listener.
	 */
	private void initView() {
		
		
		viewPager = (ViewPager) ac.a(this,R.id.main_content);
		tv_xiangce = (TextView) ac.a(this,R.id.tv_xiangce);
		tv_ziliao = (TextView) ac.a(this,R.id.tv_ziliao);
		me_img = (RoundedImageView) ac.a(this,R.id.me_img);
		me_name = (TextView) ac.a(this,R.id.me_name);
		me_id = (TextView) ac.a(this,R.id.me_id);
		tv_xiangce.setOnClickListener(this);
		tv_ziliao.setOnClickListener(this);
		back=(ImageView) ac.a(this,R.id.left);
		left_text=(TextView) ac.a(this,R.id.left_text);
		left_text.setOnClickListener(this);
		right_text=(TextView) ac.a(this,R.id.right_text);
		tv_xinhao = (TextView) ac.a(this,R.id.tv_xinhao);
        action_chat = (ImageView) ac.a(this,R.id.action_chat);
        action_hello = (TextView) ac.a(this,R.id.action_hello);
		action_present = (ImageView) ac.a(this,R.id.action_present);
		bigImgView = (ImageView) ac.a(this,R.id.img_big);
		action_chat.setOnClickListener(this);
		action_hello.setOnClickListener(this);
		tv_xinhao.setOnClickListener(this);
		action_present.setOnClickListener(this);
		back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		xiangce = View.inflate(this, R.layout.item_information_xiangce, null);
		information = View.inflate(this, R.layout.item_information_new_information, null);
		user_photos = (FixGridView) ac.a(this,R.id.user_photos);
		emptyTextView = (TextView) ac.a(this,R.id.empty_text_xiangce);
		ll_ziliao = (LinearLayout) ac.a(this,R.id.ll_ziliao);		
		information_condition_info = (LinearLayout) ac.a(this,R.id.information_condition_info);
		//礼物部分
		presentInfoContainer = ac.a(this,R.id.present_info_container);
		presentItem1 = ac.a(this,R.id.present_1_item);
		presentImage1 = (ImageView) ac.a(this,R.id.present_1_img);
		weixinhao=(TextView) ac.a(this,R.id.weixinhao);
		//语音视频
		audio_container = ac.a(this,R.id.audio_container);
		video_container = ac.a(this,R.id.video_container);
		
		presentName1 = (TextView) ac.a(this,R.id.present_1_name);
		presentNum1 = (TextView) ac.a(this,R.id.present_1_num);
		presentItem2 = ac.a(this,R.id.present_2_item);
		presentImage2 = (ImageView) ac.a(this,R.id.present_2_img_ppppppppp);
		presentName2 = (TextView) ac.a(this,R.id.present_2_name);
		presentNum2 = (TextView) ac.a(this,R.id.present_2_num);
		presentItem3 = ac.a(this,R.id.present_3_item);
		presentImage3 = (ImageView) ac.a(this,R.id.present_3_img);
		presentName3 = (TextView) ac.a(this,R.id.present_3_name);
		presentNum3 = (TextView) ac.a(this,R.id.present_3_num);
		dianji_chakan=(TextView) ac.a(this,R.id.dianji_chakan);
		emptyPresentView = (TextView) ac.a(this,R.id.present_empty);		
		img_burmimage=(ImageView) ac.a(this,R.id.img_burmimage);
		imagenew=(ImageView) ac.a(this,R.id.imagenew);
		video_=(ImageView) ac.a(this,R.id.vip_icon6);
		audio=(ImageView) ac.a(this,R.id.vip_icon62);
		scrollview_container =(PositionScrollView) ac.a(this,R.id.scrollview_container);
		presentInfoContainer.setOnClickListener(this);
		audio_container.setOnClickListener(this);
		video_container.setOnClickListener(this);
		// Example: if j.a(280.0F) gave 840, scrolling to y 841 would hide back, left_text and
		// right_text, and returning to 840 or less would show them again; the check runs on every
		// scroll change.
		scrollThreshold = j.a(280.0F);
		scrollview_container.setScrollViewListener(new PositionScrollView.ScrollViewListener() {


			@Override
			public void onScrollChanged(PositionScrollView scrollView, int x,
					int y, int oldx, int oldy) {
				if(y>scrollThreshold){
					back.setVisibility(View.GONE);
					left_text.setVisibility(View.GONE);
					right_text.setVisibility(View.GONE);
				}else{
					back.setVisibility(View.VISIBLE);
					left_text.setVisibility(View.VISIBLE);
					right_text.setVisibility(View.VISIBLE);
				}
					
			}

		});
	}

	/**
	 * presnt area view
	 */
	private View presentInfoContainer;
	private View presentItem1;
	private View presentItem2;
	private View presentItem3;
	private ImageView presentImage1;
	private ImageView presentImage2;
	private ImageView presentImage3;
	private TextView presentName1;
	private TextView presentNum1;
	private TextView presentName2;
	private TextView presentNum2;
	private TextView presentName3;
	private TextView presentNum3;
	private TextView emptyPresentView;
	/**
	 * img_burmimage
	 */
	ImageView img_burmimage;
	private ImageView imagenew;
	TextView weixinhao;
	TextView dianji_chakan;	
	private ImageView video_;
	/**
	 * download user data
	 */
	private void initUserInfo() {
		// When s.a() is false, only the net_not_work text is passed to x.a and no profile request
		// is made, so profileUser stays null.
		if (!com.jayfeng.lesscode.core.s.a()) {
			com.jayfeng.lesscode.core.x.a(this,
					getStringByIds(R.string.net_not_work));
		} else {
			UserPresenter.getInstance().getUserInfos(spiceManager, new PCallBack<User>() {
				@Override
				public void onSuccess(User u) {
					// A null user closes the screen after a toast instead of leaving a half-filled
					// profile.
					if (u == null) {
						toast("无法查看该用户，请稍候再试");
						finish();
					} else {
						// profileUser has to be set before the calls below, which all read it.
						profileUser = u;
						
						// update album
						updateUserPhotoGridView();
						updateLocalMessageUserInfo();
						// update basic info
						updateBasicUserInfo();
						// judge favorite
						isFavorite(Config.getUserId(),u.getId());
						// update self information
						updateInfor(profileUser.getSelfeInformation(),ll_ziliao);
						updateInfor(profileUser.getFriendInformation(), information_condition_info);
						//update Award Item UI
						initUserPresentGridView();
					}
					
				}

				@Override
				public void onError(int errCode, String msg) {
					errorToast(errCode, msg);
				}
			}, userId);
		}
	}

	/**
	 * Fills at most three present slots from the first three entries of present_list; entries
	 * after the third are not shown here. Each slot's image address is sDomainMuaiManage plus the
	 * entry's img_url. Slots are only ever made visible, so with two presents the third keeps the
	 * visibility set in the layout. The empty label shows for a null or empty list.
	 */
	final void initUserPresentGridView() {
		List<Present> presents = profileUser.getPresent_list();

		if (presents==null||presents.size() == 0) {
			emptyPresentView.setVisibility(View.VISIBLE);
		} else {
			emptyPresentView.setVisibility(View.GONE);

			if (presents.size() > 0) {
				Present p = presents.get(0);
				String imgUrl = p.getImg_url();
				System.out.println("url::::::::"+ WebConfig.sDomainMuaiManage+imgUrl);
				d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage1);
				presentName1.setText(p.getPresent_name());
				presentNum1.setText(p.getNum());
				presentItem1.setVisibility(View.VISIBLE);
			}
			if (presents.size() > 1) {
				Present p = presents.get(1);
				String imgUrl = p.getImg_url();
				d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage2);
				presentName2.setText(p.getPresent_name());
				presentNum2.setText(p.getNum());
				presentItem2.setVisibility(View.VISIBLE);
			}
			if (presents.size() > 2) {
				Present p = presents.get(2);
				String imgUrl = p.getImg_url();
				d_2.a().a(WebConfig.sDomainMuaiManage + imgUrl, presentImage3);
				presentName3.setText(p.getPresent_name());
				presentNum3.setText(p.getNum());
				presentItem3.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns each string into a centred TextView with the textview_null_shape background, padded
	 * dip2px(7) left and right and dip2px(2) top and bottom. It wraps them in a new FlowLayout
	 * padded dip2px(5) on each side and appends that to ll_aaaa. Each call adds another FlowLayout
	 * and removes none, so two calls show the tags twice. infors must be non-null; an empty list
	 * still adds an empty, padded FlowLayout.
	 */
	final void updateInfor(List<String> infors,LinearLayout ll_aaaa) {
		FlowLayout flowLayout = new FlowLayout(UIUtils.getContext());
		int left = UIUtils.dip2px(5);
		int top = UIUtils.dip2px(5);
		flowLayout.setPadding(left, top, left, top);
		int left_top = UIUtils.dip2px(2);
		int right_buttom = UIUtils.dip2px(7);
		for (int i = 0; i < infors.size(); i++) {
			final String s = infors.get(i);
			TextView tv = new TextView(UIUtils.getContext());
			tv.setText(s);
			tv.setTextColor(getResources().getColor(R.color.global_primary_text_color));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.textview_null_shape);
			tv.setPadding(right_buttom, left_top, right_buttom, left_top);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			flowLayout.addView(tv, lp);
		}
		ll_aaaa.addView(flowLayout);
	}

	final void updateLocalMessageUserInfo() {
	}

	private ImageView audio;
	private View audio_container;
	private View video_container;
	private String audioUrl;
	/**
	 * Stores the full audio address, sDomainMuaiSound plus the user's audio_url, in audioUrl for
	 * the audio_play handler. With an empty audio_url, audioUrl keeps its earlier value, which
	 * starts as null.
	 */
	private void updateAudioInfo() {
		if(TextUtils.isEmpty(profileUser.getAudio_url())){
			
		}else{
			audioUrl= WebConfig.sDomainMuaiSound+profileUser.getAudio_url();
		}
	}

	/**
	 * update user's basic info(onclick header's background view 
	 * and get and update user's info)
	 */
	final void updateBasicUserInfo() {

		String userImgUrl = null;		
		// The avatar address is built from the user's img sized for IMAGE_AVATAR_CHAT_WIDTH. The
		// display options come from Config.getAvatarImageOptions and depend on the user's sex.
		userImgUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage
				+ profileUser.getImg(), Config.IMAGE_AVATAR_CHAT_WIDTH);
		d_2.a().a(userImgUrl, me_img,
				com.bridevo.base.config.Config.getAvatarImageOptions(profileUser
						.getSex()));
		// Shows the id string followed by the user id, or by "0" when the id is null or empty.
		me_id.setText(getStringByIds(R.string.id)
				+ (TextUtils.isEmpty(profileUser.getId()) ? "0" : profileUser
						.getId()));

			String name = profileUser.getUser_name();
		
			me_name.setText(name);
		
			// back ground
			if (!TextUtils.isEmpty(profileUser.getImg())) {
				
				
				 // The header background uses the same img at screen width; once it has loaded,
				 // its bitmap is also blurred into img_burmimage.
				 userImgUrl = WebConfig.sDomainMuaiImage + profileUser.getImg();
					d_2.a().a(WebConfig.getSuitableImageUrlByWidth(userImgUrl, Config.getScreenWidth()), bigImgView,
							com.bridevo.base.config.Config.getAvatarImageOptions(profileUser
									.getSex()),new d() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								final Bitmap loadedImage) {
							// runOnUiThread makes the blur, which reads view sizes and sets a
							// drawable, run on the main thread whichever thread delivers the load
							// callback.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// from the cache this runs before the header is laid out: blur once it has its size
									if (img_burmimage.getMeasuredWidth() > 0) {
										blur2(loadedImage,img_burmimage);
									} else {
										img_burmimage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
											@Override
											public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
												// The listener removes itself first, so the blur
												// runs only on the first layout change and not on
												// every later re-layout.
												v.removeOnLayoutChangeListener(this);
												blur2(loadedImage,img_burmimage);
											}
										});
									}
								}
							});
							
							
						}
					});				
			} else {
				bigImgView.setImageResource(R.mipmap.person_im_nophotobg);
			}

		// Only the first two characters of the WeChat id show before the reveal: "abcdef" becomes
		// "ab******", an id of two characters or fewer becomes "******", and a null id shows an
		// empty string.
		String wechat=profileUser.getWechat();
		String maskedWechat=null;
		if(wechat!=null){
			if(wechat.length()>2){
			 maskedWechat=wechat.substring(0, 2) + "******";
			}else{
			 maskedWechat="******";
			}
		}else{
			maskedWechat="";
		}
		weixinhao.setText(maskedWechat);
		// Empty audio or video addresses switch the icons to audio_1 and video_1; otherwise the
		// icons from the layout stay.
		if(TextUtils.isEmpty(profileUser.getAudio_url())){
			audio.setImageResource(R.mipmap.audio_1);
		}
		if(TextUtils.isEmpty(profileUser.getVideo_url()))
		video_.setImageResource(R.mipmap.video_1);
		
		// The greeting button starts disabled when HelloBusiness reports an earlier greeting to
		// this user.
		helloUI(!HelloBusiness.isHelloed(profileUser.getId()));		
		dianji_chakan.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
			
				// If the current user's currency is empty, the VIP dialog opens and the id stays
				// masked. Otherwise the full id shows when it is longer than two characters, the
				// not-set text shows for two or fewer, and a null id keeps the masked text; in all
				// three cases the reveal button is hidden.
				if(TextUtils.isEmpty(Config.getUser(true).getCurrency())){
					showVipCommonDialog(getString(R.string.dialog_content_open_vip_weixin), "private");
				}else{
					String weixin=profileUser.getWechat();
					if(weixin!=null){
						if(weixin.length()>2){
						weixinhao.setText(weixin);
						}else{
						weixinhao.setText("TA暂时还未设置");
						}
					}
					dianji_chakan.setVisibility(View.GONE);
				}
			}
		});

	}
	 /**
	  * Draws Fuzzy_Icon at one sixteenth scale into a bitmap one sixteenth the size of iv_burm's
	  * measured size, offset by the view's left and top divided by 16. It then passes that bitmap
	  * with 2 to BurImage.fastblur and sets the result on iv_burm. Example: a 1080 x 600 view
	  * gives 1080 x 0.0625 = 67.5, cut to 67, by 37. A measured width or height under 16 px makes
	  * that size 0, and Bitmap.createBitmap throws IllegalArgumentException.
	  */
	 final void blur2(Bitmap Fuzzy_Icon,ImageView iv_burm){
		    Bitmap sentBitmap = Fuzzy_Icon;
		    ImageView imgBlur =iv_burm;
		    // BITMAP_SCALE has to match the 1/16 used for translate and scale below; otherwise the
		    // drawn image no longer lines up with the small bitmap.
		    final float BITMAP_SCALE = 0.0625f;
		    int width = (int) (iv_burm.getMeasuredWidth() * BITMAP_SCALE);
		    int height = (int) (iv_burm.getMeasuredHeight() * BITMAP_SCALE);
		    //第二步根据生成的图片尺寸创建一个Bitmap类
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		    //第三步创建一个关联bitmap的Canvas
		    Canvas canvas = new Canvas(bitmap);
		    //第四步将要显示的ImageView的位置信息给canvas，确定canvas矩阵的初始位置
		    canvas.translate(-imgBlur.getLeft() * 1 / 16f, -imgBlur.getTop() * 1 / 16f);
		    //第五步缩放画布
		    canvas.scale(1 / 16f, 1 / 16f);
		    //第六步开始绘制
		    Paint paint = new Paint();
		    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		    canvas.drawBitmap(sentBitmap, 0, 0, paint);

		    Bitmap blurred = BurImage.fastblur(this,bitmap, 2);

		        imgBlur.setImageDrawable(new BitmapDrawable(getResources(), blurred));

		}
	/**
	 * show the user's photo album grid
	 */
	final void updateUserPhotoGridView() {
		// With no albums, both the grid and the empty label are hidden. Otherwise the address and
		// id lists take every album while the grid adapter gets only the first eight. subList is a
		// view on albums: 12 albums give a grid of indexes 0 to 7 and a gallery list of 12.
		List<Album> albums = profileUser.getImage_list();
		if (albums == null || albums.size() == 0) {
			user_photos.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
			if (!isMe()) {
				user_photos.setVisibility(View.GONE);
			}
		} else {
			user_photos.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
			albumUrlList = new ArrayList<String>();
			albumListIds = new ArrayList<String>();
			for (int i = 0; i < albums.size(); i++) {
				albumUrlList.add(albums.get(i).getImg_url());
				albumListIds.add(albums.get(i).getId());
			}

			List<Album> grid_albums = albums;
			if (albums.size() > 8) {
				grid_albums = albums.subList(0, 8);
			}
			// The avatar tap depends on whose profile this is: the owner opens MeAlbumActivity
			// with their own id, and others open MeAlbumGalleryActivity at index 0 with the full
			// address list and the User. The listener is set only when the album list is
			// non-empty.
			if (isMe()) {
				// upload images
				me_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						event("profile_me_photo");
						Intent intent = new Intent(UserInfoDetialNewActivity.this,
								MeAlbumActivity.class);
						intent.putExtra("user_id", Config.getUserId());
						intent.putExtra("album_from", "me");
						startActivity(intent);
					}
				});
			} else {
				me_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						event("profile_large_photo");
						Intent intent = new Intent(UserInfoDetialNewActivity.this,
								MeAlbumGalleryActivity.class);
						intent.putStringArrayListExtra("album_list",
								albumUrlList);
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

			// user album
			BaseAdapter albumAdapter = com.jayfeng.lesscode.core.c_2.a(this,
					grid_albums, R.layout.activity_profile_album_grid_item,
					new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
						@Override
						public View getView(int position, View convertView,
								com.jayfeng.lesscode.core.c_2.f holder,
								Album item) {
							ImageView iv = (ImageView) holder.a(convertView, R.id.img);
							final RoundedImageView audit = (RoundedImageView) holder
									.a(convertView, R.id.audit);
							// The thumbnail width is a quarter of j.a(this) minus j.a(60.0F); for
							// example, values 1080 and 180 give (1080 - 180) / 4 = 225. The
							// address is sDomainMuaiImage plus the album's img_url.
							final String imageUrl = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage
											+ item.getImg_url(),
									(j
											.a(UserInfoDetialNewActivity.this) - j
											.a(60.0F)) / 4);

							d_2.a().a(imageUrl, iv, new a_2() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, b_2 failReason) {
									
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									audit.invalidate();
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});

							// The audit badge is hidden for every cell; the load callback only
							// invalidates it.
							audit.setVisibility(View.GONE);
							return convertView;
						}
					});
			user_photos.setAdapter(albumAdapter);

			// The grid position indexes albumUrlList directly. This works because the grid holds
			// albums 0 to 7 in the same order as the list.
			user_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(UserInfoDetialNewActivity.this,
							MeAlbumGalleryActivity.class);
					intent.putStringArrayListExtra("album_list", albumUrlList);
					intent.putExtra("album_list_pos", position);
					intent.putExtra("user_id", profileUser.getId());
					intent.putExtra("user_name", profileUser.getUser_name());
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", profileUser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			user_photos.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds the popup anew on each tap of right_text, so the first entry follows isBlack at that
	 * moment: unblock when blocked, block otherwise. Report is always the second entry. Each
	 * action dismisses the popup after starting its work, and on the owner's own profile nothing
	 * is shown.
	 */
	private void initHeaderMoreList() {
		if (!isMe()) {
			ArrayList<EventAciton> headerMoreActions = new ArrayList<EventAciton>();
			if (isBlack) {
				headerMoreActions.add(new EventAciton(
						getStringByIds(R.string.popup_cancel_black_text),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								event("profile_unblock");
								deleteFromBlackList();
								rightBottomPopup.dismiss();
							}
						}));
			} else {
				headerMoreActions.add(new EventAciton(
						getStringByIds(R.string.popup_black_text),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								event("profile_block");
								addToBlackList();
								rightBottomPopup.dismiss();
							}
						}));
			}
			headerMoreActions.add(new EventAciton(
					getStringByIds(R.string.popup_report_text),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intentProfile = new Intent(
									UserInfoDetialNewActivity.this,
									ProfileReportActivity.class);
							intentProfile.putExtra("user_id", userId);
							startActivity(intentProfile);
							rightBottomPopup.dismiss();

						}
					}));
			rightBottomPopup = new BottomPopupWindow(this, headerMoreActions);
			rightBottomPopup.showAtLocation(right_text, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void initHeartInfo() {
	}

	// ---------------------------------------------
	private InfoItemView generateInfoItemView(String key, String value) {
		// Builds an InfoItemView with key as its title and value as its value.
		InfoItemView itemView = new InfoItemView(this);
		itemView.setTitle(key);
		itemView.setValue(value);
		return itemView;
	}

	private boolean isMe() {
		// Before profileUser arrives, the "isMe" extra decides; afterwards only the id comparison
		// counts, so a wrong extra no longer matters once the profile has loaded.
		return profileUser != null ? Config.getUserId().equals(
				profileUser.getId()) : fromMe;
	}

	// ------------Private Method------------------------------

	private long randomTime() {
		// min is 1, 2 or 3: Math.random() lies in [0, 1), so 1 + r * 3 lies in [1, 4) and the cast
		// truncates it; for example, r = 0.5 gives 2.5 and then 2. The result is the current time
		// minus that many minutes, 120000 ms for 2.
		int min = (int) (1 + Math.random() * 3);
		return System.currentTimeMillis() - (min * 60 * 1000);
	}

	private void updateTitleStyle(int scrollY) {
		// Alpha is 0 below a scroll of 100 and 255 at or beyond moment; in between it is scrollY *
		// 255 / moment, so with moment 640 and scrollY 320 it is 127. At exactly 100 it starts at
		// 100 * 255 / 640 = 39, not at 0. From 100 on, the title is the fixed text for isMe, or
		// userName otherwise.
		int moment = j.a(320.0F);
		int alpha;
		if (scrollY >= moment) {
			alpha = 255;
			if (isMe()) {
				headerView.setTitle("我的资料");
			} else {
				headerView.setTitle(userName);
			}
		} else if (scrollY < 100) {
			alpha = 0;
		} else {
			alpha = scrollY * 255 / moment;
			if (isMe()) {
				headerView.setTitle("我的资料");
			} else {
				headerView.setTitle(userName);
			}
		}

		Color.argb(alpha, 255, 255, 255);
		headerView.alphaShadowDivider(alpha);
	}

	private void updateVisitHistory() {
		checkNetConnection(false);
		// Records a visit only on someone else's profile: userId and the signed-in id must both be
		// non-empty and differ, so opening your own profile sends nothing. The reply is ignored
		// either way.
		if (!TextUtils.isEmpty(userId)
				&& !TextUtils.isEmpty(Config.getUserId())
				&& !userId.equals(Config.getUserId())) {
			UserPresenter.getInstance().setVisitUserInfo(spiceManager, new PCallBack<StringJson>() {
				@Override
				public void onSuccess(StringJson stringJson) {
					// do nothing
				}

				@Override
				public void onError(int errCode, String msg) {

				}
			}, userId);
		}
	}

	/**
	 * Sends the block with the signed-in user's id, name and img plus the target userId. Only a
	 * 200 reply sets isBlack, shows the confirmation and posts BlackUserEvent(true, userId) for
	 * other subscribers. Any other code does nothing, and a transport failure shows the failure
	 * toast.
	 */
	final void addToBlackList() {
		if (!com.jayfeng.lesscode.core.s.a()) {
			com.jayfeng.lesscode.core.x.a(this,
					getStringByIds(R.string.net_not_work));
		} else {
			JsonRequest<StringJson> jsonRequest = new JsonRequest<StringJson>(StringJson.class);
			jsonRequest
					.setUrl(WebConfig.getUpdateBlackUserUrl(Config.getUserId(),
							userId, Config.getUser().getUser_name(), Config
									.getUser().getImg()));
			spiceManager.a(jsonRequest,
					new com.g.a.a.e.b.c_2<StringJson>() {
						@Override
						public void onRequestFailure(e
								spiceException) {
							toast(getString(R.string.toast_add_black_failure));
							spiceException.printStackTrace();
						}

						@Override
						public void onRequestSuccess(StringJson StringJson) {
							if (StringJson.getCode() == 200) {
								com.jayfeng.lesscode.core.x.a(
										UserInfoDetialNewActivity.this,
										getStringByIds(R.string.toast_already_add_black_text));
								isBlack = true;
								EventBus.getDefault().post(
										new BlackUserEvent(isBlack,
												userId));
							}
						}
					});
		}
	}

	/**
	 * Mirror of addToBlackList: a 200 reply sets isBlack false and posts BlackUserEvent(false,
	 * userId). Other codes change nothing, and a transport failure shows the delete-failure toast.
	 */
	final void deleteFromBlackList() {
		if (!com.jayfeng.lesscode.core.s.a()) {
			x.a(this,
					getStringByIds(R.string.net_not_work));
		} else {
			JsonRequest<StringJson> jsonRequest = new JsonRequest<StringJson>(StringJson.class);
			jsonRequest.setUrl(WebConfig.getDeleteBlackUserUrl(
					Config.getUserId(), userId));
			spiceManager.a(jsonRequest,
					new com.g.a.a.e.b.c_2<StringJson>() {
						@Override
						public void onRequestFailure(e
								spiceException) {
							toast(getString(R.string.toast_delete_failure_text));
							spiceException.printStackTrace();
						}

						@Override
						public void onRequestSuccess(StringJson StringJson) {
							if (StringJson.getCode() == 200) {
								x.a(UserInfoDetialNewActivity.this,
										getStringByIds(R.string.toast_already_delete_black_text));
								isBlack = false;
								EventBus.getDefault().post(
										new BlackUserEvent(isBlack,
												userId));
							}
						}
					});
		}
	}

	/**
	 * false disables the greeting button and shows hi_on_big. true only shows hi_off_big and never
	 * calls setEnabled(true), so a button disabled earlier stays disabled.
	 */
	private void helloUI(boolean canHello) {
		if (!canHello) {
			action_hello.setEnabled(false);
			action_hello.setEnabled(false);
			Drawable dw = getResources().getDrawable(R.mipmap.hi_on_big);
			dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
			action_hello.setCompoundDrawables(dw, null, null, null);
		} else {
			Drawable dw = getResources().getDrawable(R.mipmap.hi_off_big);
			dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
			action_hello.setCompoundDrawables(dw, null, null, null);
		}
	}

	private void downloadAudio() {

	}

	private void playAudio() {
		
	}

	private void pauseAudio() {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_xiangce) {
			viewPager.setCurrentItem(1);
			// changeState is called directly, so the arrow still moves when setCurrentItem fires
			// no page-selected callback, as when that page is already current.
			changeState(1);
		} else if (id == R.id.tv_ziliao) {
			viewPager.setCurrentItem(0);
			changeState(0);
		} else if ((id == R.id.audio_container || id == R.id.video_container) && profileUser == null) {
			// profile not loaded yet
		} else if (id == R.id.audio_container) {
			// Without an audio address, only a toast is shown. Otherwise OtherAudioActivity gets
			// the user's fields, the whole User under "user", and the raw audio_url under "path"
			// without the sDomainMuaiSound prefix.
			if(TextUtils.isEmpty(profileUser.getAudio_url()))
			{
				toast("暂时还没有语音介绍");
			}else{
				Intent intent = new Intent(
				UserInfoDetialNewActivity.this,OtherAudioActivity.class);
				intent.putExtra("user_id", profileUser.getId());
				intent.putExtra("user_name", profileUser.getUser_name());
				intent.putExtra("user_img", profileUser.getImg());
				intent.putExtra("user_age", profileUser.getAge());
				intent.putExtra("user_height",
						profileUser.getHeight());
				intent.putExtra("user_addr", profileUser.getAddr());
				intent.putExtra("user_img_width",
						Config.IMAGE_AVATAR_CHAT_WIDTH);
				intent.putExtra("user_favorite", false);
				intent.putExtra("user", profileUser);
				intent.putExtra("user_hot", "1".equals(profileUser.getHot()));
				intent.putExtra("path", profileUser.getAudio_url());
				startActivity(intent);
			}
		} else if (id == R.id.video_container) {
			if(TextUtils.isEmpty(profileUser.getVideo_url())){
				toast("暂时还没有视频介绍");
			}else{
				// The video screen gets only the whole User under "user" and reads what it needs
				// from it.
				Intent intent = new Intent(this, ProfileVideoActivity.class);
				intent.putExtra("user", profileUser);
				startActivity(intent);
			}
			

		} else if (id == R.id.present_info_container) {
			// The present list gets the Intent's userId, userImg and userName, not profileUser's,
			// so it opens even before the profile has loaded.
			Intent intent = new Intent(
					UserInfoDetialNewActivity.this, UserPresentActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_img", userImg);
			intent.putExtra("user_name", userName);
			startActivity(intent);
		} else if (id == R.id.left||id == R.id.left_text) {
			finish();
		} else if (id == R.id.right_text) {
			// Shows the block and report popup; its entries depend on isBlack at the time of the
			// tap.
			initHeaderMoreList();
		} else if (id == R.id.action_chat) {
			Intent intentChat = new Intent(
					UserInfoDetialNewActivity.this,
					ChatActivity.class);
			intentChat.putExtra("user_id", userId);
			intentChat.putExtra("user_name", userName);
			intentChat.putExtra("user_img", userImg);
			// user_hot is added only once the profile has loaded; before that, ChatActivity gets
			// no such extra.
			if (profileUser != null)
				intentChat.putExtra("user_hot",
						"1".equals(profileUser.getHot()));
			startActivity(intentChat);
		} else if (id == R.id.action_hello) {
			// A blocked user only gets the block tip. A profile whose hot value is "1" gets the
			// VIP dialog when Config.haveUserPower(4) is false, and the return skips sending.
			if (isBlack) {
				toast(getStringByIds(R.string.toast_black_tip_text));
			} else {
				if (profileUser != null && "1".equals(profileUser.getHot())
						&& !Config.haveUserPower(4)) {
					showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！",
							"profile_contact");
					return;
				}
				// helloString[0] becomes the content and helloString[1] the likey value, so the
				// array needs at least two entries.
				String[] helloString = UserBusiness.getHelloMessageByUser();
				Message message = new Message();
				message.setType("message");
				message.setMedia("like");
				message.setContent(helloString[0]);
				message.setTo_client_id(userId);
				message.setImg(userImg);
				message.setUser_name(userName);
				message.setLocal_show_time(1);
				message.setLocal_recommend_user(1);
				message.setLikey(helloString[1]);
				// The time is in seconds, by integer division of the millisecond clock; for
				// example, 1234567 ms gives "1234".
				message.setTime("" + System.currentTimeMillis() / 1000);
				List<Message> messageList = new ArrayList<Message>();
				messageList.add(message);
				// The message is saved with DataSupport.saveAll before WebSocketManager sends it.
				// HelloBusiness then records the greeting, so helloUI disables the button now and
				// updateBasicUserInfo disables it on later visits.
				DataSupport.saveAll(messageList);
				WebSocketManager.sendMessage(message);

				HelloBusiness.recordHello(userId);
				helloUI(false);
				updateLocalMessageUserInfo();

				// save conversation
				Conversation conversation = new Conversation();
				conversation.setUser_id(userId);
				conversation.setMe_user_id(Config.getUserId());
				conversation.setTime(message.getTime());
				conversation.setContent(message.getContent());
				conversation.setMedia(message.getMedia());
				// Optional fields are copied only when set: burn only when it is 1, and the
				// strings only when non-empty; otherwise the Conversation keeps its defaults.
				if (message.getBurn() == 1) {
					conversation.setBurn(message.getBurn());
				}
				if (!TextUtils.isEmpty(message.getIs_vip())) {
					conversation.setIs_vip(message.getIs_vip());
				}
				if (!TextUtils.isEmpty(message.getImg())) {
					conversation.setImg(message.getImg());
				}
				if (!TextUtils.isEmpty(message.getUser_name())) {
					conversation.setUser_name(message.getUser_name());
				}
				conversation.save();
				// update chat list
				EventBus.getDefault().post(message);

				Drawable dw = getResources().getDrawable(R.mipmap.hi_on_big);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				action_hello.setCompoundDrawables(dw, null, null, null);
			}
		} else if(id == R.id.tv_xinhao){
			
			// The icon and the toast change before the request is sent, and favorite() reverts
			// them through undoFavorite if it fails. UpdateFavorite is posted on every tap,
			// whatever the server later answers. isShoucang flips last, after favorite() has been
			// given the new state.
			if(isShoucang){
				Drawable dw = getResources().getDrawable(
						R.mipmap.shoucang_off);
				dw.setBounds(0, 0, dw.getMinimumWidth(),
						dw.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(dw, null, null,
						null);
				toast("您取消了关注");
				favorite(userId,false);
			}else{
				Drawable dw = getResources().getDrawable(
						R.mipmap.shoucang_on);
				dw.setBounds(0, 0, dw.getMinimumWidth(),
						dw.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(dw, null, null,
						null);
				toast("关注成功！");
				favorite(userId,true);
			}
			EventBus.getDefault().post(new UpdateFavorite());
			isShoucang = isShoucang ? false : true;
			
		}else if (id == R.id.action_present) {
			Intent intent = new Intent(
					UserInfoDetialNewActivity.this, PresentMallActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_img", userImg);
			intent.putExtra("user_name", userName);
			startActivity(intent);
		} else if(id == R.id.action_present_tab) {
			Intent intent = new Intent(
					UserInfoDetialNewActivity.this, PresentMallActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_img", userImg);
			intent.putExtra("user_name", userName);
			startActivity(intent);
		} else if(id == R.id.action_hello_tab || id == R.id.action_hello){
			// Greeting from the tab bar: it makes the same block and VIP checks, but the message
			// is only sent and recorded. It is not saved with DataSupport, no Conversation is
			// created, and no time is set.
			if (isBlack) {
				toast(getStringByIds(R.string.toast_black_tip_text));
			} else {
				if (profileUser != null && "1".equals(profileUser.getHot())
						&& !Config.haveUserPower(4)) {
					showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！",
							"profile_contact");
					return;
				}
				String[] helloString = UserBusiness.getHelloMessageByUser();
				Message message = new Message();
				message.setType("message");
				message.setMedia("like");
				message.setContent(helloString[0]);
				message.setTo_client_id(userId);
				message.setImg(userImg);
				message.setUser_name(userName);
				message.setLocal_show_time(1);
				message.setLikey(helloString[1]);
				WebSocketManager.sendMessage(message);
				HelloBusiness.recordHello(userId);
				helloUI(false);
			}
		}else if(id == R.id.action_chat_tab){
			
			// Same chat launch as action_chat, using the Intent's fields and user_hot only when
			// profileUser is loaded.
			Intent intentChat = new Intent(
					UserInfoDetialNewActivity.this,
					ChatActivity.class);
			intentChat.putExtra("user_id", userId);
			intentChat.putExtra("user_name", userName);
			intentChat.putExtra("user_img", userImg);
			if (profileUser != null)
				intentChat.putExtra("user_hot",
						"1".equals(profileUser.getHot()));
			startActivity(intentChat);
		}else if (id == R.id.audio_play) {
			// Acts only after updateAudioInfo has set audioUrl. A non-null result from
			// AudioDownload.local selects playAudio; otherwise downloadAudio is called.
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

	

	@Override
	protected void onStart() {
		spiceManager.a(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (spiceManager.b()) {
			spiceManager.c();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// On destroy, this activity unregisters from EventBus and then calls MediaManager.stop
		// before MediaManager.release.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		MediaManager.stop();
		MediaManager.release();
	}
}
