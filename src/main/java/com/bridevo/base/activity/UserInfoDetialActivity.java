/*
 * Shows a member's profile, or the viewer's own, on two swipeable pages: an album grid and an
 * information page with tags, presents, a masked WeChat id and audio and video tiles. Header
 * actions let the viewer follow, greet, chat, send a present, block or report. onCreate inflates
 * both pages, reads the target user's id and display fields from the Intent and wires the two-page
 * adapter, then requests the profile; when it arrives, profileUser is stored and the update
 * methods fill the pages from it. isShoucang and isBlack hold the follow and block state: the
 * follow toggle flips before the server answers and is rolled back if it fails, while block state
 * changes only after a 200 reply. Every HTTP request goes through the single spiceManager field.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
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
import com.bridevo.base.event.UpdateFavorite;
import com.bridevo.base.model.Album;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.Present;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.UIUtils;
import com.bridevo.base.view.FlowLayout;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.FixGridView;
import com.bridevo.base.widget.popup.BottomPopupWindow;
import com.bridevo.base.widget.popup.EventAciton;
import com.bridevo.custom.InfoItemView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 个人资料 预览
 */
public class UserInfoDetialActivity extends ExtendBaseActivity implements
		View.OnClickListener {

	/**
	 * Image paths of every album entry, in server order, rebuilt by updateUserPhotoGridView. The
	 * gallery opened from the grid or the avatar gets this whole list even when the grid shows
	 * only eight cells, so a grid position is also a valid index here.
	 */
	ArrayList<String> albumUrlList;
	/**
	 * Album entry ids, filled in the same loop as albumUrlList, so index i in both lists refers to
	 * the same entry.
	 */
	private ArrayList<String> albumListIds;

	private ViewPager viewPager;
	/**
	 * Two-page adapter for viewPager, built in initListener.
	 */
	private ak adapter;
	private FixGridView user_photos;

	/**
	 * Present slot views on the information page; slots 1 to 4 show the first four entries of the
	 * profile's present list.
	 */
	private View presentInfoContainer, presentItem1, presentItem2,
			presentItem3, presentItem4;
	private TextView presentName1, presentName2, presentName3, presentName4;
	private TextView presentNum1, presentNum2, presentNum3, presentNum4;
	private ImageView presentImage1, presentImage2, presentImage3, presentImage4;

	private ImageView back, action_chat, action_present, video_, audio;
	private TextView tv_xiangce, tv_ziliao, right_text, left_text,
			me_name, me_id, action_hello;
	TextView tv_xinhao, weixinhao, dianji_chakan;
	private RoundedImageView me_img;
	/**
	 * All requests in this class are submitted through this one instance; onStart passes it the
	 * activity and onStop calls c() on it when b() is true.
	 */
	private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

	/**
	 * Set from the isMe Intent extra; isMe() relies on it only until the profile has loaded.
	 */
	private boolean fromMe = false;
	private boolean fromChat = false;

	/**
	 * emptyPresentView sits on the information page and emptyTextView on the album page; each is
	 * shown when its list is missing or empty.
	 */
	private TextView emptyPresentView, emptyTextView;
	private View video_container, audio_container;

	/**
	 * Rebuilt on every tap of right_text by initHeaderMoreList; each menu action dismisses it.
	 */
	BottomPopupWindow rightBottomPopup;

	/**
	 * The two pager pages, inflated once in initView; ll_ziliao and information_condition_info
	 * receive the tag layouts built by updateInfor.
	 */
	View xiangce, information;
	LinearLayout ll_ziliao, information_condition_info;

	/**
	 * Block state of the viewed user as confirmed by the server in this screen. It starts false
	 * and changes only on a 200 reply from addToBlackList or deleteFromBlackList. It decides which
	 * menu entry initHeaderMoreList offers and stops the hello actions.
	 */
	boolean isBlack = false;
	/**
	 * Loaded profile; it stays null until getUserInfos succeeds, and the audio and video handlers
	 * return early while it is null.
	 */
	User profileUser;
	/**
	 * Follow state: isFavorite sets it to true on a 200 reply, each tv_xinhao tap flips it, and
	 * undoFavorite resets it when the server rejects a change.
	 */
	boolean isShoucang = false;

	/**
	 * Sends a follow request (like true) or an unfollow request for friendId. onClick has already
	 * switched the icon, so this method only reacts to problems: a transport failure, or any reply
	 * code other than 200, calls undoFavorite(like), which restores the state from before the tap.
	 */
	private void favorite(String friendId, final boolean like) {
		JsonRequest<StringJson> json = new JsonRequest(StringJson.class);
		json.setUrl(WebConfig.getUpdateFavoriteUrl(Config.getUserId(), friendId,
				like));
		spiceManager.a(json, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e arg0) {
				arg0.printStackTrace();
				undoFavorite(like);
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				if (result.getCode() != 200) {
					undoFavorite(like);
				}
			}
		});
	}

	/**
	 * The follow icon and isShoucang flip on the tap; when the server does not take the change
	 * they are put back.
	 */
	final void undoFavorite(boolean like) {
		// Example: a failed follow (like true) leaves isShoucang false and the shoucang_off icon
		// showing.
		isShoucang = !like;
		Drawable drawable = getResources().getDrawable(
				like ? R.mipmap.shoucang_off : R.mipmap.shoucang_on);
		// setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
		// own minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_xinhao.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Requests the follow status of favoriteId for userId. A 200 reply is taken as already
	 * followed and turns the icon on. Any other reply, or a failure, leaves the default off state
	 * with isShoucang false. initUserInfo calls it once for each loaded profile.
	 */
	final void isFavorite(String userId, String favoriteId) {
		JsonRequest<StringJson> json = new JsonRequest(StringJson.class);
		json.setUrl(WebConfig.getUfa(userId, favoriteId, 0));
		spiceManager.a(json, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e arg0) {
				arg0.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				if (result.getCode() == 200) {
					Drawable drawable = getResources().getDrawable(
							R.mipmap.shoucang_on);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_xinhao.setCompoundDrawables(drawable, null, null, null);
					isShoucang = true;
				}
			}
		});
	}

	/**
	 * The init order matters. initView must inflate the two page views before initListener's
	 * adapter hands them out, and initBundle must set userId before initUserInfo sends it to the
	 * server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_info_detial);
		if (Config.getUser(true) == null)
			this.finish();
		initView();
		initBundle();
		initListener();
		initUserInfo();
	}

	// user_id:对方ID
	String userId;
	/**
	 * Display fields read from the Intent in initBundle. onClick passes these, not profileUser's
	 * values, to the chat and present screens, and updateTitleStyle uses userName as the title.
	 */
	private String userName, userImg, userAge, userAddr;

	/**
	 * Missing extras give false for the two flags and null for the strings.
	 */
	private void initBundle() {
		fromMe = getIntent().getBooleanExtra("isMe", false);
		fromChat = getIntent().getBooleanExtra("fromChat", false);
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		userImg = getIntent().getStringExtra("user_img");
		userAge = getIntent().getStringExtra("user_age");
		userAddr = getIntent().getStringExtra("user_addr");
	}

	private void initListener() {
		// There are always two pages: page 0 is the album view xiangce and page 1 is the
		// information view. Both are inflated once in initView and reused.
		adapter = new ak() {

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the View itself, so an identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				super.destroyItem(container, position, object);
				// instantiateItem adds the same inflated object each time. A View that still has a
				// parent cannot be added again, so removing it here is what lets the page come
				// back.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				if (position == 0) {
					view = xiangce;
				} else if (position == 1) {
					view = information;
				}
				container.addView(view);
				return view;
			}
		};

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.j() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// A swipe updates the tab arrows in the same way a tab tap does in onClick.
				changeState(position);
			}
		});
	}

	/**
	 * Puts the maincolor arrow under the selected tab's text and the plain arrow under the other
	 * tab; any position other than 0 or 1 changes nothing.
	 */
	public void changeState(int position) {
		Drawable itemCited = getResources().getDrawable(
				R.mipmap.jiantou_maincolor);
		itemCited.setBounds(0, 0, itemCited.getMinimumWidth(),
				itemCited.getMinimumHeight());
		Drawable itemNoCited = getResources().getDrawable(R.mipmap.jiantou);
		itemNoCited.setBounds(0, 0, itemNoCited.getMinimumWidth(),
				itemNoCited.getMinimumHeight());

		if (position == 0) {
			tv_xiangce.setCompoundDrawables(null, null, null, itemCited);
			tv_ziliao.setCompoundDrawables(null, null, null, itemNoCited);
		} else if (position == 1) {
			tv_ziliao.setCompoundDrawables(null, null, null, itemCited);
			tv_xiangce.setCompoundDrawables(null, null, null, itemNoCited);
		}
	}

	/**
	 * Looks up the header and tab views in the activity layout. It then inflates the album and
	 * information pages without a parent and finds their children inside those pages, because the
	 * pages join the view tree only when the pager attaches them. Every click is routed to
	 * onClick.
	 */
	private void initView() {
		viewPager = (ViewPager) ac.a(this, R.id.main_content);
		tv_xiangce = (TextView) ac.a(this, R.id.tv_xiangce);
		tv_ziliao = (TextView) ac.a(this, R.id.tv_ziliao);
		me_img = (RoundedImageView) ac.a(this, R.id.me_img);
		me_name = (TextView) ac.a(this, R.id.me_name);
		me_id = (TextView) ac.a(this, R.id.me_id);
		tv_xiangce.setOnClickListener(this);
		tv_ziliao.setOnClickListener(this);

		back = (ImageView) ac.a(this, R.id.left);
		left_text = (TextView) ac.a(this, R.id.left_text);
		left_text.setOnClickListener(this);
		right_text = (TextView) ac.a(this, R.id.right_text);
		tv_xinhao = (TextView) ac.a(this, R.id.tv_xinhao);
		action_chat = (ImageView) ac.a(this, R.id.action_chat);
		action_hello = (TextView) ac.a(this, R.id.action_hello);
		action_present = (ImageView) ac.a(this, R.id.action_present);

		action_chat.setOnClickListener(this);
		action_hello.setOnClickListener(this);
		tv_xinhao.setOnClickListener(this);
		action_present.setOnClickListener(this);
		back.setOnClickListener(this);
		right_text.setOnClickListener(this);

		// 相册区
		xiangce = View.inflate(this, R.layout.item_information_xiangce, null);
		user_photos = (FixGridView) ac.a(xiangce, R.id.user_photos);
		emptyTextView = (TextView) ac.a(xiangce, R.id.empty_text_xiangce);

		// 资料区
		information = View
				.inflate(this, R.layout.item_information_information, null);// 资料视图
		ll_ziliao = (LinearLayout) ac.a(information, R.id.ll_ziliao);
		information_condition_info = (LinearLayout) ac.a(information,
				R.id.information_condition_info);
		presentInfoContainer = ac.a(information,
				R.id.present_info_container);
		presentItem1 = ac.a(information, R.id.present_1_item);
		presentImage1 = (ImageView) ac.a(information, R.id.present_1_img);
		weixinhao = (TextView) ac.a(information, R.id.weixinhao);

		audio_container = ac.a(information,
				R.id.audio_container);
		video_container = ac.a(information,
				R.id.video_container);

		presentName1 = (TextView) ac.a(information, R.id.present_1_name);
		presentNum1 = (TextView) ac.a(information, R.id.present_1_num);

		presentItem2 = ac.a(information, R.id.present_2_item);
		presentImage2 = (ImageView) ac.a(information, R.id.present_2_img);
		presentName2 = (TextView) ac.a(information, R.id.present_2_name);
		presentNum2 = (TextView) ac.a(information, R.id.present_2_num);

		presentItem3 = ac.a(information, R.id.present_3_item);
		presentImage3 = (ImageView) ac.a(information, R.id.present_3_img);
		presentName3 = (TextView) ac.a(information, R.id.present_3_name);
		presentNum3 = (TextView) ac.a(information, R.id.present_3_num);

		presentItem4 = ac.a(information, R.id.present_4_item);
		presentImage4 = (ImageView) ac.a(information, R.id.present_4_img);
		presentName4 = (TextView) ac.a(information, R.id.present_4_name);
		presentNum4 = (TextView) ac.a(information, R.id.present_4_num);
		dianji_chakan = (TextView) ac.a(information, R.id.dianji_chakan);

		emptyPresentView = (TextView) ac.a(information,
				R.id.present_empty);

		// 视频、语音介绍
		video_ = (ImageView) ac.a(information, R.id.vip_icon6);
		audio = (ImageView) ac.a(information, R.id.vip_icon62);

		// Taps on the present area and the audio and video tiles also go to onClick.
		presentInfoContainer.setOnClickListener(this);
		audio_container.setOnClickListener(this);
		video_container.setOnClickListener(this);
	}

	// 数据相关
	private void initUserInfo() {
		// When s.a() is false, the net_not_work text is shown, no request is made and the pages
		// stay empty. Otherwise the profile for userId is fetched. On success, profileUser is
		// stored first because every update method reads it; then the album grid, header, follow
		// state, the two tag lists and the presents are filled. A null result shows a toast and
		// closes the screen.
		if (!s.a()) {
			x.a(this, getStringByIds(R.string.net_not_work));
			return;
		}

		UserPresenter.getInstance().getUserInfos(spiceManager,
				new PCallBack<User>() {

					@Override
					public void onSuccess(User obj) {
						if (obj == null) {
							toast("无法查看该用户，请稍候再试");
							UserInfoDetialActivity.this.finish();
							return;
						}

						profileUser = obj;

						updateUserPhotoGridView();

						updateLocalMessageUserInfo();
						updateBasicUserInfo();
						isFavorite(Config.getUserId(), profileUser.getId());

						updateInfor(profileUser.getSelfeInformation(),
								ll_ziliao);
						updateInfor(profileUser.getFriendInformation(),
								information_condition_info);
						initUserPresentGridView();
					}

					@Override
					public void onError(int code, String msg) {
						errorToast(code, msg);
					}
				}, userId);
	}

	/**
	 * Fills up to four fixed present slots in list order; slot n is filled and shown only when the
	 * list has at least n entries. Example: three presents fill and show slots 1 to 3 and leave
	 * slot 4 as the layout set it, while six presents fill all four slots and drop the rest. Each
	 * image URL is WebConfig.sDomainMuaiManage followed by the present's img_url.
	 */
	final void initUserPresentGridView() {
		List<Present> presentList = profileUser.getPresent_list();
		if (presentList == null || presentList.size() == 0) {
			emptyPresentView.setVisibility(View.VISIBLE);
		} else {
			emptyPresentView.setVisibility(View.GONE);
			if (presentList.size() > 0) {
				Present present = presentList.get(0);
				String url = present.getImg_url();
				System.out.println("url::::::::" + WebConfig.sDomainMuaiManage
						+ url);
				d_2.a().a(WebConfig.sDomainMuaiManage + url,
						presentImage1);
				presentName1.setText(present.getPresent_name());
				presentNum1.setText(present.getNum());

				presentItem1.setVisibility(View.VISIBLE);
			}

			if (presentList.size() > 1) {
				Present present = presentList.get(1);
				String url = present.getImg_url();
				d_2.a().a(WebConfig.sDomainMuaiManage + url,
						presentImage2);
				presentName2.setText(present.getPresent_name());
				presentNum2.setText(present.getNum());

				presentItem2.setVisibility(View.VISIBLE);
			}

			if (presentList.size() > 2) {
				Present present = presentList.get(2);
				String url = present.getImg_url();
				d_2.a().a(WebConfig.sDomainMuaiManage + url,
						presentImage3);
				presentName3.setText(present.getPresent_name());
				presentNum3.setText(present.getNum());

				presentItem3.setVisibility(View.VISIBLE);
			}

			if (presentList.size() > 3) {
				Present present = presentList.get(3);
				String url = present.getImg_url();
				d_2.a().a(WebConfig.sDomainMuaiManage + url,
						presentImage4);
				presentName4.setText(present.getPresent_name());
				presentNum4.setText(present.getNum());

				presentItem4.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns each string into a centred, padded tag TextView inside a new FlowLayout, then appends
	 * that layout to container. The layout has 5dp padding all round and each tag has 7dp
	 * horizontal and 2dp vertical padding, converted with UIUtils.dip2px. strLists must not be
	 * null. An empty list still appends an empty FlowLayout, and each call adds another layout
	 * rather than replacing the previous one.
	 */
	final void updateInfor(List<String> strLists, LinearLayout container) {
		FlowLayout flowLayout = new FlowLayout(UIUtils.getContext());
		int padding = UIUtils.dip2px(5);
		flowLayout.setPadding(padding, padding, padding, padding);
		int vPadding = UIUtils.dip2px(2);
		int DPadding = UIUtils.dip2px(7);

		for (int i = 0; i < strLists.size(); i++) {
			final String contentText = strLists.get(i);
			TextView textView = new TextView(UIUtils.getContext());
			textView.setText(contentText);
			textView.setTextColor(getResources().getColor(
					R.color.global_primary_text_color));
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.textview_null_shape);
			textView.setPadding(DPadding, vPadding, DPadding, vPadding);
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			flowLayout.addView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		container.addView(flowLayout);
	}

	final void updateLocalMessageUserInfo() {
	}

	/**
	 * Stores the full audio address, WebConfig.sDomainMuaiSound followed by the profile's
	 * audio_url, in audioUrl. With no audio_url the field keeps its previous value, which starts
	 * as null, and the audio_play branch of onClick then does nothing.
	 */
	private void updateAudioInfo() {
		if (!TextUtils.isEmpty(profileUser.getAudio_url())) {
			audioUrl = WebConfig.sDomainMuaiSound + profileUser.getAudio_url();
		}
	}

	private String audioUrl;

	// 更新基本信息
	final void updateBasicUserInfo() {
		// The avatar address is the image domain followed by the profile's img, passed through
		// getSuitableImageUrlByWidth with IMAGE_AVATAR_CHAT_WIDTH; the image options chosen depend
		// on the profile's sex.
		String imgUrl = WebConfig.getSuitableImageUrlByWidth(
				WebConfig.sDomainMuaiImage + profileUser.getImg(),
				Config.IMAGE_AVATAR_CHAT_WIDTH);
		d_2.a().a(imgUrl, me_img,
				Config.getAvatarImageOptions(profileUser.getSex()));

		// An empty id is shown as 0 after the id label.
		me_id.setText(getStringByIds(R.string.id)
				+ (TextUtils.isEmpty(profileUser.getId()) ? "0" : profileUser
						.getId()));
		// This local shadows the userName field, which still holds the Intent extra.
		String userName = profileUser.getUser_name();
		me_name.setText(userName);

		// Only the first two characters of the WeChat id are shown: abcdef becomes ab******, an id
		// of two or fewer characters shows only ******, and a null id shows empty text. wx is
		// final so that the reveal listener below can read it.
		final String wx = profileUser.getWechat();
		String OneText = "";
		if (wx != null) {
			if (wx.length() > 2) {
				OneText = wx.substring(0, 2) + "******";
			} else {
				OneText = "******";
			}
		}

		weixinhao.setText(OneText);

		if (TextUtils.isEmpty(profileUser.getAudio_url())) {
			audio.setImageResource(R.mipmap.audio_1);
		}

		if (TextUtils.isEmpty(profileUser.getVideo_url())) {
			video_.setImageResource(R.mipmap.video_1);
		}

		// The hello button shows its done state when HelloBusiness already has a record for this
		// user.
		helloUI(!HelloBusiness.isHelloed(profileUser.getId()));

		// If the viewer's currency field is empty, a VIP dialog appears and nothing is revealed.
		// Otherwise the full id is shown when it is longer than two characters, a not-set notice
		// is shown when it is shorter, and the button is hidden. With a null wx the text stays
		// empty, but the button is still hidden.
		dianji_chakan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(Config.getUser(true).getCurrency())) {
					showVipCommonDialog(
							getString(R.string.dialog_content_open_vip_weixin),
							"private");
				} else {
					if (wx != null) {
						if (wx.length() > 2) {
							weixinhao.setText(wx);
						} else {
							weixinhao.setText("TA暂时还未设置");
						}
					}

					dianji_chakan.setVisibility(View.GONE);
				}
			}
		});
	}

	// 更新照片列表
	final void updateUserPhotoGridView() {
		// With no albums, the grid is hidden and the empty text shown. Otherwise albumUrlList and
		// albumListIds are rebuilt from every entry, but the grid receives at most the first
		// eight. Example: eleven albums give an eleven-entry URL list and an eight-cell grid, and
		// tapping cell 3 opens the gallery at index 3 of the full list. The avatar click listener
		// is set only in this branch.
		List<Album> albumlist = profileUser.getImage_list();
		if (albumlist == null || albumlist.size() == 0) {
			user_photos.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			// 如果不是自己的页面则不显示照片
			if (!isMe()) {
				user_photos.setVisibility(View.GONE);
			}
		} else {
			user_photos.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
			this.albumUrlList = new ArrayList<String>();
			this.albumListIds = new ArrayList<String>();
			for (int i = 0; i < albumlist.size(); i++) {
				albumUrlList.add(albumlist.get(i).getImg_url());
				albumListIds.add(albumlist.get(i).getId());
			}
			if (albumlist.size() > 8) {
				albumlist = albumlist.subList(0, 8);
			}

			// On the viewer's own profile, the avatar opens MeAlbumActivity for the signed-in
			// user. On anyone else's profile, it opens the gallery at the first photo and passes
			// the profile as a serializable extra.
			if (isMe()) {
				me_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						event("profile_me_photo");

						Intent intent = new Intent(
								UserInfoDetialActivity.this,
								MeAlbumActivity.class);
						intent.putExtra("user_id",
								Config.getUserId());
						intent.putExtra("album_from", "me");
						startActivity(intent);
					}
				});
			} else {
				me_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						event("profile_large_photo");

						Intent intent = new Intent(
								UserInfoDetialActivity.this,
								MeAlbumGalleryActivity.class);
						intent.putStringArrayListExtra("album_list",
								albumUrlList);
						intent.putExtra("album_list_pos", 0);
						intent.putExtra("user_id", profileUser.getId());
						intent.putExtra("user_name",
								profileUser.getUser_name());
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", profileUser);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			BaseAdapter photoListAdapter = com.jayfeng.lesscode.core.c_2.a(
					UserInfoDetialActivity.this, albumlist,
					R.layout.activity_profile_album_grid_item,
					new com.jayfeng.lesscode.core.c_2.a_2<Album>() {
						@Override
						public View getView(int pos, View curView,
								com.jayfeng.lesscode.core.c_2.f holder, Album aentity) {
							ImageView i_d = (ImageView) holder.a(
									curView, R.id.img);
							final RoundedImageView auditView = (RoundedImageView) holder.a(
									curView, R.id.audit);
							// The requested thumbnail width is (j.a(this) - j.a(60.0F)) / 4, a
							// quarter of that difference, and integer division drops any
							// remainder.
							String url = WebConfig
									.getSuitableImageUrlByWidth(
											WebConfig.sDomainMuaiImage
													+ aentity.getImg_url(),
											(j
													.a(UserInfoDetialActivity.this) - j
													.a(60.0F)) / 4);

							d_2.a().a(url, i_d,
									new a_2() {
										@Override
										public void onLoadingStarted(
												String s, View view) {

										}

										@Override
										public void onLoadingFailed(
												String s, View view,
												b_2 failReason) {

										}

										@Override
										public void onLoadingComplete(
												String s, View view,
												Bitmap bitmap) {
											// invalidate asks the audit badge to redraw once the
											// thumbnail has arrived; the badge itself is hidden in
											// every cell below.
											auditView.invalidate();
										}

										@Override
										public void onLoadingCancelled(
												String s, View view) {

										}
									});

							auditView.setVisibility(View.GONE);
							return curView;
						}
					});

			user_photos.setAdapter(photoListAdapter);
			// Each tap passes the whole URL list and the tapped position. The grid shows the first
			// entries in order, so each position lines up with albumUrlList.
			user_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(UserInfoDetialActivity.this,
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
	 * Runs only for other users' profiles. It builds a bottom menu whose first entry is unblock
	 * when isBlack is true and block otherwise, followed by report, and shows it at the bottom
	 * centre relative to right_text. A new popup is built on every tap, so the menu always
	 * reflects the current isBlack.
	 */
	private void initHeaderMoreList() {
		if (!isMe()) {
			// 别人
			ArrayList<EventAciton> ea_arr = new ArrayList<EventAciton>();
			if (isBlack) {
				ea_arr.add(new EventAciton(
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
				ea_arr.add(new EventAciton(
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
			ea_arr.add(new EventAciton(
					getStringByIds(R.string.popup_report_text),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									UserInfoDetialActivity.this,
									ProfileReportActivity.class);
							intent.putExtra("user_id", userId);
							startActivity(intent);
							rightBottomPopup.dismiss();
						}
					}));

			rightBottomPopup = new BottomPopupWindow(this, ea_arr);
			rightBottomPopup.showAtLocation(right_text,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void initHeartInfo() {
	}

	/**
	 * Builds one InfoItemView holding the given title and value; the caller must add it to a
	 * layout.
	 */
	private InfoItemView generateInfoItemView(String title, String value) {
		InfoItemView infoItemView = new InfoItemView(this);
		infoItemView.setTitle(title);
		infoItemView.setValue(value);
		return infoItemView;
	}

	/**
	 * Once the profile has loaded, this compares the signed-in id with the profile's id and
	 * ignores the isMe extra; before that, it falls back to fromMe. Example: an Intent with isMe
	 * true but another user's id returns true only until profileUser is set.
	 */
	private boolean isMe() {
		boolean isMe = fromMe;
		if (profileUser != null) {
			return Config.getUserId().equals(profileUser.getId());
		}

		return isMe;
	}

	/**
	 * Math.random() is in [0, 1), so 1 + r * 3 truncates to 1, 2 or 3, and the result is that many
	 * minutes before now. Example: r = 0.7 gives 3.1, cast to 3, so the time is 180000 ms earlier.
	 */
	private long randomTime() {
		int randVal = (int) (1 + (Math.random() * 3));
		return System.currentTimeMillis() - randVal * 60 * 1000;
	}

	/**
	 * Maps the scroll offset topm to the header divider's alpha: 255 from alphaTarget up, 0 below
	 * 100, and topm * 255 / alphaTarget in between. Multiplying before the integer division keeps
	 * precision. Example: with alphaTarget 640, topm 320 gives 81600 / 640 = 127. Once topm
	 * reaches 100, the title becomes the own-profile text or userName.
	 */
	private void updateTitleStyle(int topm) {
		final int alphaTarget = j.a(320.0F);
		int alpha = 0;

		if (topm >= alphaTarget) {
			alpha = 255;
			if (isMe()) {
				headerView.setTitle("我的资料");
			} else {
				headerView.setTitle(userName);
			}
		} else {
			if (topm < 100) {
				alpha = 0;
			} else {
				alpha = topm * 255 / alphaTarget;
				if (isMe()) {
					headerView.setTitle("我的资料");
				} else {
					headerView.setTitle(userName);
				}
			}
		}

		Color.argb(alpha, 255, 255, 255);
		headerView.alphaShadowDivider(alpha);
	}

	/**
	 * Reports a visit to userId through UserPresenter and ignores the reply. No request is made
	 * when either id is empty or the viewer is looking at their own profile.
	 */
	private void updateVisitHistory() {
		checkNetConnection(false);

		if (TextUtils.isEmpty(userId)
				|| TextUtils.isEmpty(Config.getUserId())) {
			return;
		}

		if (userId.equals(Config.getUserId())) {
			return;
		}

		UserPresenter.getInstance().setVisitUserInfo(spiceManager,
				new PCallBack<StringJson>() {
					@Override
					public void onSuccess(StringJson obj) {

					}

					@Override
					public void onError(int code, String msg) {

					}
				}, userId);
	}

	/**
	 * The request carries the viewer's id, name and image along with userId. Only a 200 reply sets
	 * isBlack and posts a BlackUserEvent with the new state and userId. A failure shows a toast,
	 * and any other reply code changes nothing.
	 */
	final void addToBlackList() {
		if (!s.a()) {
			x.a(this, getStringByIds(R.string.net_not_work));
			return;
		}

		JsonRequest<StringJson> json = new JsonRequest(StringJson.class);
		json.setUrl(WebConfig.getUpdateBlackUserUrl(Config.getUserId(), userId,
				Config.getUser().getUser_name(), Config.getUser().getImg()));
		spiceManager.a(json, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e arg0) {
				toast(getString(R.string.toast_add_black_failure));
				arg0.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				if (result.getCode() == 200) {
					x.a(UserInfoDetialActivity.this,
							getStringByIds(R.string.toast_already_add_black_text));
					isBlack = true;
					EventBus.getDefault().post(
							new BlackUserEvent(isBlack, userId));
				}
			}
		});
	}

	/**
	 * Mirrors addToBlackList: a 200 reply clears isBlack and posts BlackUserEvent(false, userId),
	 * and a failure shows a toast.
	 */
	final void deleteFromBlackList() {
		if (!s.a()) {
			x.a(this, getStringByIds(R.string.net_not_work));
			return;
		}
		JsonRequest<StringJson> json = new JsonRequest(StringJson.class);
		json.setUrl(WebConfig.getDeleteBlackUserUrl(Config.getUserId(), userId));
		spiceManager.a(json, new com.g.a.a.e.b.c_2<StringJson>() {
			@Override
			public void onRequestFailure(e arg0) {
				toast(getString(R.string.toast_delete_failure_text));
				arg0.printStackTrace();
			}

			@Override
			public void onRequestSuccess(StringJson result) {
				if (result.getCode() == 200) {
					x.a(UserInfoDetialActivity.this,
							getStringByIds(R.string.toast_already_delete_black_text));
					isBlack = false;
					EventBus.getDefault().post(
							new BlackUserEvent(isBlack, userId));
				}
			}
		});
	}

	/**
	 * can false means a hello was already sent, so the button is disabled and shows hi_on_big. can
	 * true only swaps in hi_off_big and does not touch the enabled state.
	 */
	private void helloUI(boolean can) {
		if (!can) {
			action_hello.setEnabled(false);
			action_hello.setEnabled(false);
			Drawable drawable = getResources().getDrawable(R.mipmap.hi_on_big);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			action_hello.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.mipmap.hi_off_big);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			action_hello.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private void downloadAudio() {
	}

	private void playAudio() {
	}

	private void pauseAudio() {
	}

	/**
	 * Routes clicks from the tabs, header, action buttons and information tiles by view id.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.tv_xiangce) {
			// A tab tap calls changeState directly as well as moving the pager, so the arrows
			// update even when no page change is reported.
			viewPager.setCurrentItem(0);
			changeState(0);
		} else if (id == R.id.tv_ziliao) {
			viewPager.setCurrentItem(1);
			changeState(1);
		} else if (id == R.id.audio_container) { // 语音介绍
			// The audio and video tiles need the loaded profile and do nothing until it arrives.
			if (profileUser == null) {
				return;
			}
			if (TextUtils.isEmpty(profileUser.getAudio_url())) {
				toast("暂时还没有语音介绍");
			} else {
				Intent audio_info = new Intent(this, OtherAudioActivity.class);
				audio_info.putExtra("user_id", profileUser.getId());
				audio_info.putExtra("user_name", profileUser.getUser_name());
				audio_info.putExtra("user_img", profileUser.getImg());
				audio_info.putExtra("user_age", profileUser.getAge());
				audio_info.putExtra("user_height", profileUser.getHeight());
				audio_info.putExtra("user_addr", profileUser.getAddr());
				audio_info.putExtra("user_img_width",
						Config.IMAGE_AVATAR_CHAT_WIDTH);
				audio_info.putExtra("user_favorite", false);

				audio_info.putExtra("user", profileUser);
				// user_hot is true only when the profile's hot field is exactly "1".
				audio_info.putExtra("user_hot", "1".equals(profileUser.getHot()));
				audio_info.putExtra("path", profileUser.getAudio_url());

				UserInfoDetialActivity.this.startActivity(audio_info);
			}
		} else if (id == R.id.video_container) { // 视频
			if (profileUser == null) {
				return;
			}
			if (TextUtils.isEmpty(profileUser.getVideo_url())) {
				toast("暂时还没有视频介绍");
			} else {
				Intent screen_video = new Intent(this,
						ProfileVideoActivity.class);
				screen_video.putExtra("user", profileUser);
				startActivity(screen_video);
			}

		} else if (id == R.id.present_info_container) { // 礼物
			// The present mall gets userId, userImg and userName from the Intent, so this tile
			// works before the profile loads.
			Intent beauty_mall = new Intent(this, PresentMallActivity.class);
			beauty_mall.putExtra("user_id", userId);
			beauty_mall.putExtra("user_img", userImg);
			beauty_mall.putExtra("user_name", userName);
			startActivity(beauty_mall);
		} else if (id == R.id.left || id == R.id.left_text) {
			finish();
		} else if (id == R.id.right_text) {
			// 更多操作 举报、屏蔽
			initHeaderMoreList();
		} else if (id == R.id.action_chat) {
			// 开启聊天界面
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("user_id", userId);
			chat.putExtra("user_name", userName);
			chat.putExtra("user_img", userImg);

			if (profileUser != null) {
				chat.putExtra("user_hot",
						"1".equals(profileUser.getHot()));
			}

			startActivity(chat);
		} else if (id == R.id.action_hello) { // 打招呼
			// A blocked user gets a toast. For a hot profile (hot equal to "1"), the viewer needs
			// user power 4; without it, the VIP dialog is shown and nothing is sent.
			if (isBlack) {
				toast(getStringByIds(R.string.toast_black_tip_text));
			} else {
				if (profileUser != null
						&& "1".equals(profileUser.getHot())) {
					if (!Config.haveUserPower(4)) {
						showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！",
								"profile_contact");
						return;
					}
				}

				// msgs[0] becomes the content and msgs[1] the likey field, so
				// getHelloMessageByUser must return at least two entries.
				String[] msgs = UserBusiness.getHelloMessageByUser();
				Message info = new Message();
				info.setType("message");
				info.setMedia("like");
				info.setContent(msgs[0]);
				info.setTo_client_id(userId);
				info.setImg(userImg);
				info.setUser_name(userName);
				info.setLocal_show_time(1);
				info.setLocal_recommend_user(1);

				info.setLikey(msgs[1]);
				// Time is stored as whole seconds in a string; for example, 12345678 ms becomes
				// "12345".
				info.setTime((System.currentTimeMillis() / 1000L) + "");

				List<Message> initList = new ArrayList<Message>();
				initList.add(info);
				// The message is saved locally before it is sent; after sending, the hello is
				// recorded and the button switches to its done state.
				DataSupport.saveAll(initList);

				WebSocketManager.sendMessage(info);
				HelloBusiness.recordHello(userId);
				helloUI(false);
				updateLocalMessageUserInfo();
				// Saves a Conversation row with the viewer's id, userId, and the greeting's time,
				// content and media. burn is copied only when it is 1, and is_vip, img and
				// user_name only when they are non-empty.
				Conversation etMessage = new Conversation();
				etMessage.setUser_id(userId);
				etMessage.setMe_user_id(Config.getUserId());
				etMessage.setTime(info.getTime());
				etMessage.setContent(info.getContent());
				etMessage.setMedia(info.getMedia());
				if (info.getBurn() == 1) {
					etMessage.setBurn(info.getBurn());
				}
				if (!TextUtils.isEmpty(info.getIs_vip())) {
					etMessage.setIs_vip(info.getIs_vip());
				}
				if (!TextUtils.isEmpty(info.getImg())) {
					etMessage.setImg(info.getImg());
				}

				if (!TextUtils.isEmpty(info.getUser_name())) {
					etMessage.setUser_name(info.getUser_name());
				}
				etMessage.save();
				// The Message itself is posted on the default EventBus after both rows have been
				// saved.
				EventBus.getDefault().post(info);
				Drawable drawable = getResources().getDrawable(
						R.mipmap.hi_on_big);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				action_hello.setCompoundDrawables(drawable, null, null, null);
			}
		} else if (id == R.id.tv_xinhao) {
			// The icon and toast change at once, then favorite sends the request, UpdateFavorite
			// is posted and isShoucang flips. A failing reply arrives after this flip, so
			// undoFavorite restores the state from before the tap.
			if (isShoucang) {
				Drawable drawable = getResources().getDrawable(
						R.mipmap.shoucang_off);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(drawable, null, null, null);
				toast("您取消了关注");
				favorite(userId, false);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.mipmap.shoucang_on);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv_xinhao.setCompoundDrawables(drawable, null, null, null);
				toast("关注成功！");
				favorite(userId, true);
			}

			EventBus.getDefault().post(new UpdateFavorite());
			isShoucang = !isShoucang;
		} else if (R.id.action_present == id) {
			Intent beauty_mall = new Intent(this, PresentMallActivity.class);
			beauty_mall.putExtra("user_id", userId);
			beauty_mall.putExtra("user_img", userImg);
			beauty_mall.putExtra("user_name", userName);
			startActivity(beauty_mall);
		} else if (id == R.id.action_present_tab) {

			Intent beauty_mall = new Intent(this, PresentMallActivity.class);
			beauty_mall.putExtra("user_id", userId);
			beauty_mall.putExtra("user_img", userImg);
			beauty_mall.putExtra("user_name", userName);
			startActivity(beauty_mall);
		} else if (id == R.id.action_hello_tab || id == R.id.action_hello) {
			if (isBlack) {
				toast(getStringByIds(R.string.toast_black_tip_text));
			} else {
				if (profileUser != null
						&& "1".equals(profileUser.getHot())) {
					if (!Config.haveUserPower(4)) {
						showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！",
								"profile_contact");
						return;
					}
				}

				String[] msgs = UserBusiness.getHelloMessageByUser();
				Message info = new Message();
				info.setType("message");
				info.setMedia("like");
				info.setContent(msgs[0]);
				info.setTo_client_id(userId);
				info.setImg(userImg);
				info.setUser_name(userName);
				info.setLocal_show_time(1);

				info.setLikey(msgs[1]);
				WebSocketManager.sendMessage(info);
				HelloBusiness.recordHello(userId);
				helloUI(false);
			}

		} else if (id == R.id.action_chat_tab) {
			// 继续聊天
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("user_id", userId);
			chat.putExtra("user_name", userName);
			chat.putExtra("user_img", userImg);

			if (profileUser != null) {
				chat.putExtra("user_hot",
						"1".equals(profileUser.getHot()));
			}
			startActivity(chat);
		} else if (id == R.id.audio_play) { // 播放语音介绍
			// audioUrl is set only by updateAudioInfo. When AudioDownload.local returns a non-null
			// result for it, playAudio is called; otherwise downloadAudio is called.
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
	 * spiceManager.a(this) runs before super.onStart, and onStop calls c() only when b() is true,
	 * so the two calls bracket the visible lifetime.
	 */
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

	/**
	 * After the base teardown, this unregisters from the default EventBus, then stops and releases
	 * MediaManager in that order.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		MediaManager.stop();
		MediaManager.release();
	}
}
