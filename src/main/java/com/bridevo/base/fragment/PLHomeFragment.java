/*
 * Shows a two-page home screen: page 0 lists recommended users, either one per row or three per
 * grid row, and page 1 lists nearby users. The tab headers and page swipes keep the highlight in
 * step through changeState. A pull on either frame runs requestNetworkData, which sends two
 * getUserList requests (type 1 recommend, type 2 nearby) and replaces each backing list. Idle
 * scrolling at the list end runs moreNetworkData, which fetches the next page and appends only new
 * users. The recommend page position is shared with Config's recommend page start. The greeting
 * buttons all share one LikeClickListener, which sends a "like" message, records it and saves a
 * Conversation.
 */
package com.bridevo.base.fragment;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ak;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.activity.ChatActivity;
import com.bridevo.base.activity.SearchActivity;
import com.bridevo.base.activity.BaseWebViewActivity;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateLocationEvent;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.User;
import com.bridevo.base.model.UserForGroup;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.AppUtil;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.ListViewPullHeader;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every data path depends on viewPager.getCurrentItem(): scrolling, paging, events and cleanup act
 * on page 1 (nearby) or on the other page (recommend).
 */
public class PLHomeFragment extends BaseFragment implements OnScrollListener {

	// ListViewPull 顶部 自定义header，下拉刷新
	View listViewParent;
	/**
	 * Pull frame around the recommend list on the left page; its handler resets both page counters
	 * before reloading.
	 */
	PtrClassicFrameLayout ptrFrame;

	/**
	 * Holds the left (recommend) and right (nearby) pages; its current item decides which list the
	 * shared scroll, event and destroy handlers act on.
	 */
	ViewPager viewPager;
	ListView listView;
	ListView rightlistview;
	View rightlistViewParent;
	PtrClassicFrameLayout ptrFrameRight;

	/**
	 * listAdapter and gridAdapter both show the recommend data and take turns on the same
	 * listView, with isList recording which one is set. nearbyAdapter backs rightlistview.
	 */
	BaseAdapter listAdapter;
	BaseAdapter gridAdapter;
	BaseAdapter nearbyAdapter;
	View right;
	View left;

	View errorView;

	View righterrorView;

	/**
	 * Set on viewPager in onCreateView; it only hands out the two views inflated there.
	 */
	private ak mainAdapter;

	/**
	 * Passed to every getUserList call; onCreate gives it the activity, and onDestroy checks it
	 * before the EventBus unregister.
	 */
	private c_2 spiceManager = new c_2(
			HttpClientSpiceService.class);

	// 列表列表数据
	private List<User> listData = new ArrayList<User>();

	/**
	 * Groups of up to three users built by setGridGroupData; gridAdapter reads from this list.
	 */
	private List<UserForGroup> gridGroupData = new ArrayList<UserForGroup>();

	/**
	 * Backing list for nearbyAdapter and also indexed directly by the rightlistview item click
	 * handler.
	 */
	List<User> DataNearBy = new ArrayList<User>();

	/**
	 * Set when WebConfig.hasMore reports the last page and the footer is removed;
	 * onScrollStateChanged stops auto-loading while it is true. resetPage and resetRightPage clear
	 * them.
	 */
	private boolean noMoreData = false;
	private boolean noMoreNearbyData = false;
	/**
	 * One guard for both tabs: while a next-page request from either tab is pending,
	 * moreNetworkData returns at once. Both success and error callbacks clear it, or paging would
	 * stop for good.
	 */
	private boolean loadingMore = false;

	/**
	 * True when listAdapter is on listView, false for gridAdapter; switch_list, onResume and
	 * fillAdapterToListView read or flip it.
	 */
	boolean isList = false;
	ImageView switch_list;
	/**
	 * Current recommend page. When Config.haveUserPower(1) is false the fill methods store the
	 * next page number in Config, so a new fragment resumes from where the last one stopped rather
	 * than at page 1.
	 */
	private int page = Config.getRecommendPageStart();

	private int nearbyPage = 1;

	/**
	 * Recommend page size; 18 users fill exactly six grid rows of three. resetPage restores it.
	 */
	private int limit = 18;
	/**
	 * Page size for nearby requests; nearbyPage starts at 1 and only moves forward on a successful
	 * next-page load.
	 */
	private int nearbylimit = 100;
	/**
	 * Index of the last visible row, written by onScroll for whichever list scrolled last; both
	 * lists share it.
	 */
	private int visibleLastIndex;
	private TextView right_text;
	private LinearLayout ll_tuijian;
	private TextView tv_tuijian;
	private View line_tuijian;
	private LinearLayout ll_fujing;
	private TextView tv_fujing;
	private View line_fujing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An exception from registration is only printed, so fragment creation goes on; the
		// onEvent methods below then receive nothing. onDestroy does the matching unregister.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		spiceManager.a(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Called first. listViewPullHeader, set as the left frame's header later in this method,
		// is not assigned anywhere else in this class.
		initListViewPullHeader();

		View convertView = inflater.inflate(R.layout.fragment_home_recommend, container, false);
		viewPager = (ViewPager) ac.a(convertView, R.id.convent_main);

		right_text = (TextView) ac.a(convertView, R.id.right_text);

		//搜索
		right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});


		// Tab taps call changeState directly as well as moving the pager, and the page-change
		// listener calls it again. The highlight therefore follows both taps and swipes.
		ll_tuijian = (LinearLayout) ac.a(convertView, R.id.ll_tuijian);
		ll_tuijian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeState(0);
				viewPager.setCurrentItem(0);
			}
		});
		
		tv_tuijian = (TextView) ac.a(convertView, R.id.tv_tuijian);
		line_tuijian = (View) ac.a(convertView, R.id.line_tuijian);
		
		ll_fujing = (LinearLayout) ac.a(convertView, R.id.ll_fujing);
		ll_fujing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeState(1);
				viewPager.setCurrentItem(1);
				
			}
		});
		
		tv_fujing = (TextView) ac.a(convertView, R.id.tv_fujing);
		line_fujing = (View) ac.a(convertView, R.id.line_fujing);


		
		
		
		
		// Both pages are inflated without attaching (false), because mainAdapter adds them to the
		// pager itself in instantiateItem.
		right = inflater.inflate(R.layout.home_right, container, false);
		left = inflater.inflate(R.layout.home_left, container, false);

		rightlistview = (ListView) ac.a(right, R.id.right_listview);
		righterrorView = (View) ac.a(right, R.id.error);
		// The index check keeps footer taps out. With 100 nearby users the footer sits at index
		// 100, which fails index < DataNearBy.size(). rightlistview has no header views, so an
		// index maps straight to DataNearBy.
		rightlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {

				if (index >= 0 && index < DataNearBy.size()) {
					User user = DataNearBy.get(index);
					final Intent intent = new Intent();
					intent.setClassName(getActivity().getPackageName(),
							getString(R.string.class_profile_activity));
					intent.putExtra("user_id", user.getId());
					intent.putExtra("user_name", user.getUser_name());
					intent.putExtra("user_img", user.getImg());
					intent.putExtra("user_age", user.getAge());
					intent.putExtra("user_height", user.getHeight());
					intent.putExtra("user_addr", user.getAddr());
					intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
					intent.putExtra("user_hot",
							"1".equals(user.getHot()));
					startActivity(intent);
				}
			}
		});

		// Runs before initAdapter, so all three adapters are still null here; changeState
		// null-checks each one before notifying it.
		changeState(0);
		// Exactly two pages: position 0 returns the pre-inflated left view and 1 the right view,
		// and the view itself is the page key (hence the identity test). destroyItem removes the
		// view from the container, so the same view can be added again when the page comes back.
		mainAdapter = new ak() {

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View adapterView = null;
				if (position == 0) {
					adapterView = left;
				} else if (position == 1) {
					adapterView = right;
				}
				container.addView(adapterView);
				return adapterView;
			}

		};

		viewPager.setAdapter(mainAdapter);

		// Keeps the tab highlight in step when the user swipes between pages.
		viewPager.setOnPageChangeListener(new ViewPager.j() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				changeState(position);
			};
		});

		listViewParent = (View) ac.a(left, R.id.listview_parent);
		listView = (ListView) ac.a(left, R.id.listview);
		errorView = (View) ac.a(left, R.id.error);
		switch_list = (ImageView) ac.a(left, R.id.switch_list);

		// Each list gets its own footer instance, because one view cannot sit in two lists. The
		// footers are added on the first successful load and removed once the server reports no
		// more pages.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.app_list_footer, null, false);

		footerRightView = LayoutInflater.from(getActivity()).inflate(
				R.layout.app_list_footer, null, false);

		// Both lists share this fragment as scroll listener. onScrollStateChanged picks the list
		// from the pager's current item, not from the view argument.
		listView.setOnScrollListener(this);
		rightlistview.setOnScrollListener(this);

		ptrFrame = (PtrClassicFrameLayout) ac.a(left,
				R.id.fragment_rotate_header_with_listview_frame);

		ptrFrameRight = (PtrClassicFrameLayout) ac.a(right,
				R.id.fragment_rotate_header_with_listview_frame);

		rightlistViewParent = (View) ac.a(right, R.id.listview_parent);

		// ///////////////ListView
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.a(true);
		ptrFrame.setPtrHandler(new b_2() {
			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
				// Every pull reloads both tabs through requestNetworkData, so both page counters
				// are reset.
				resetPage();
				resetRightPage();
				requestNetworkData();

				// The error view is hidden as a pull starts; the request's onError makes it
				// visible again only if the list is still empty 400 ms later.
				errorView.setVisibility(View.GONE);
			}

			@Override
			public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content,
					View header) {
				// The grid count is used whichever adapter is showing. gridGroupData is rebuilt
				// from listData on every full load, so it is empty only when listData was empty;
				// in that case the parent view is tested instead of the list.
				return gridAdapter.getCount() > 0 ? b_2
						.checkContentCanBePulledDown(frame, listView, header)
						: b_2.checkContentCanBePulledDown(frame,
								listViewParent, header);
			}
		});

		// ///////////////ListView
		ptrFrameRight.setLastUpdateTimeRelateObject(this);
		ptrFrameRight.a(true);
		// Mirrors the left frame: a pull here also resets and reloads both tabs, since
		// requestNetworkData always sends both requests.
		ptrFrameRight.setPtrHandler(new b_2() {
			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
				resetRightPage();
				resetPage();

				requestNetworkData();
				righterrorView.setVisibility(View.GONE);
			}

			@Override
			public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content,
					View header) {
				// When the nearby list is empty, rightlistViewParent stands in for rightlistview
				// in the pull-down test, as on the left page.
				return nearbyAdapter.getCount() > 0 ? b_2
						.checkContentCanBePulledDown(frame, rightlistview,
								header)
						: b_2.checkContentCanBePulledDown(frame,
								rightlistViewParent, header);
			}
		});

		// Must run after the backing lists exist and before any setAdapter call below, and before
		// a checkCanDoRefresh can dereference gridAdapter or nearbyAdapter.
		initAdapter();

		ptrFrame.setHeaderView(listViewPullHeader);
		ptrFrame.a(listViewPullHeader);

		// The right frame needs its own header instance because one view cannot be the header of
		// both frames.
		ListViewPullHeader headerRight = new ListViewPullHeader(getActivity());
		ptrFrameRight.setHeaderView(headerRight);
		ptrFrameRight.a(headerRight);

		// Swaps which adapter the same ListView uses and flips isList. The drawable pairing (list2
		// for grid, list for rows) matches the one onResume uses.
		switch_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isList == true) {
					switch_list.setBackgroundResource(R.drawable.home_btn_list2_bg);
					listView.setAdapter(gridAdapter);
					gridAdapter.notifyDataSetChanged();
					isList = false;
				} else {
					switch_list.setBackgroundResource(R.drawable.home_btn_list_bg);
					listView.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
					isList = true;
				}

			}
		});

		// Any other switch type leaves listView with no adapter here. onResume runs after this
		// and, when Config.getUser() is non-null, replaces the choice by the user's sex.
		// fillAdapterToListView also sets an adapter from isList.
		if (PublishConfig.getFeatureBuilder().getHomeRecommendSwitchType() == 1) {
			listView.setAdapter(gridAdapter);
		}
		else if (PublishConfig.getFeatureBuilder().getHomeRecommendSwitchType() == 3) {
			listView.setAdapter(listAdapter);
		}

		rightlistview.setAdapter(nearbyAdapter);

		return convertView;
	}

	/**
	 * Refreshes only the visible page's adapters, then forces the recommend layout: sex "0" gets
	 * the row list (isList true), any other sex gets the grid. With no current user the layout is
	 * left as it was.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 1) {
				if (nearbyAdapter != null) {
					nearbyAdapter.notifyDataSetChanged();
				}
			} else {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}

				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
			}
		}

		if (Config.getUser() != null) {

			if ("0".equals(Config.getUser().getSex())) {
				switch_list.setBackgroundResource(R.drawable.home_btn_list_bg);
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				isList = true;
			} else {

				switch_list.setBackgroundResource(R.drawable.home_btn_list2_bg);
				listView.setAdapter(gridAdapter);
				gridAdapter.notifyDataSetChanged();
				isList = false;
			}
		}

	}

	/**
	 * Type 0 highlights the recommend tab and type 1 the nearby tab: the selected tab's text and
	 * underline turn white, and the other underline takes the primary color. Any other type
	 * changes nothing. The adapter null checks matter because the first call comes before
	 * initAdapter.
	 */
	final void changeState(int type) {
		if (type == 0) {
			tv_tuijian.setTextColor(getResources().getColor(R.color.global_primary_text_color_white));
			line_tuijian.setBackgroundColor(getResources().getColor(R.color.global_primary_text_color_white));
			
			tv_fujing.setTextColor(getResources().getColor(R.color.uncheck));
			line_fujing.setBackgroundColor(getResources().getColor(R.color.global_primary_color));
			if (isList) {
				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
			} else {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if (type == 1) {
			
			tv_tuijian.setTextColor(getResources().getColor(R.color.uncheck));
			line_fujing.setBackgroundColor(getResources().getColor(R.color.global_primary_text_color_white));
			
			tv_fujing.setTextColor(getResources().getColor(R.color.global_primary_text_color_white));
			line_tuijian.setBackgroundColor(getResources().getColor(R.color.global_primary_color));

			if (nearbyAdapter != null) {
				nearbyAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Each adapter is built from one backing list, one row layout and an anonymous binder whose
	 * getView fills a row for one item. The fill methods change these same lists and then call
	 * notifyDataSetChanged to update the rows.
	 */
	private void initAdapter() {
		gridAdapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), gridGroupData,
				new int[] { R.layout.fragment_recommend_grid_item },
				new com.jayfeng.lesscode.core.c_2.c_3<UserForGroup>() {

					@Override
					public View getView(final int position, View convertView,
							com.jayfeng.lesscode.core.c_2.f holder, final UserForGroup userForGroup) {

						// A grid row shows up to three users from one UserForGroup. A missing slot
						// (the last row when the user count is not a multiple of three) hides its
						// photo with INVISIBLE, which keeps the slot's width in the row.
						ImageView videoBg2, videoBg3, audioBg1, videoBg1, audioBg2, audioBg3;
						videoBg2 = (ImageView) holder.a(convertView, R.id.video_bg2);
						videoBg3 = (ImageView) holder.a(convertView, R.id.video_bg3);
						audioBg1 = (ImageView) holder.a(convertView, R.id.audio_bg1);
						videoBg1 = (ImageView) holder.a(convertView, R.id.video_bg1);
						audioBg2 = (ImageView) holder.a(convertView, R.id.audio_bg2);
						audioBg3 = (ImageView) holder.a(convertView, R.id.audio_bg3);

						ImageView ImageView1, ImageView2, ImageView3;
						ImageView1 = (ImageView) holder.a(convertView, R.id.photo_1);
						ImageView2 = (ImageView) holder.a(convertView, R.id.photo_2);
						ImageView3 = (ImageView) holder.a(convertView, R.id.photo_3);

						TextView name_1, name_2, name_3;
						name_1 = (TextView) holder.a(convertView, R.id.name_1);
						name_2 = (TextView) holder.a(convertView, R.id.name_2);
						name_3 = (TextView) holder.a(convertView, R.id.name_3);
						if (userForGroup.getUser_1() != null) {
							User user = userForGroup.getUser_1();

							// The image path is joined to WebConfig.sDomainMuaiImage and sized
							// with the width from j.a(160.0F). The tag holds the last requested
							// URL, so a recycled cell that already shows this URL does not request
							// it again.
							String url = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage + user.getImg(),
									j.a(160.0F));
							if (ImageView1.getTag() == null
									|| !ImageView1.getTag().equals(url)) {
								d_2.a().a(url, ImageView1);
								ImageView1.setTag(url);
							}
							ImageView1.setVisibility(View.VISIBLE);

							name_1.setText(user.getUser_name());

							// In grid cells a video URL hides both badges; only a user with no
							// video and a non-empty audio URL shows the audio badge. Unlike the
							// row layouts, "0" counts as a value here.
							if (!TextUtils.isEmpty(user.getVideo_url())) {
								videoBg1.setVisibility(View.GONE);
								audioBg1.setVisibility(View.GONE);
							} else {
								videoBg1.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(user.getAudio_url())) {
									audioBg1.setVisibility(View.VISIBLE);
								} else {
									audioBg1.setVisibility(View.GONE);
								}
							}
						} else {
							ImageView1.setVisibility(View.INVISIBLE);
						}

						if (userForGroup.getUser_2() != null) {
							User user = userForGroup.getUser_2();
							String url = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage + user.getImg(),
									j.a(160.0F));
							if (ImageView2.getTag() == null
									|| !ImageView2.getTag().equals(url)) {
								d_2.a().a(url, ImageView2);
								ImageView2.setTag(url);
							}
							ImageView2.setVisibility(View.VISIBLE);
							name_2.setText(user.getUser_name());

							if (!TextUtils.isEmpty(user.getVideo_url())) {
								videoBg2.setVisibility(View.GONE);
								audioBg2.setVisibility(View.GONE);
							} else {
								videoBg2.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(user.getAudio_url())) {
									audioBg2.setVisibility(View.VISIBLE);
								} else {
									audioBg2.setVisibility(View.GONE);
								}
							}
						} else {
							ImageView2.setVisibility(View.INVISIBLE);
						}

						if (userForGroup.getUser_3() != null) {
							User user = userForGroup.getUser_3();

							String url = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage + user.getImg(),
									j.a(160.0F));
							if (ImageView3.getTag() == null
									|| !ImageView3.getTag().equals(url)) {
								d_2.a().a(url, ImageView3);
								ImageView3.setTag(url);
							}
							ImageView3.setVisibility(View.VISIBLE);
							name_3.setText(user.getUser_name());

							if (!TextUtils.isEmpty(user.getVideo_url())) {
								videoBg3.setVisibility(View.GONE);
								audioBg3.setVisibility(View.GONE);
							} else {
								videoBg3.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(user.getAudio_url())) {
									audioBg3.setVisibility(View.VISIBLE);
								} else {
									audioBg3.setVisibility(View.GONE);
								}
							}
						} else {
							ImageView3.setVisibility(View.INVISIBLE);
						}

						// Listeners are set even for empty slots and read the user only when
						// clicked. Empty slots are INVISIBLE and Android does not deliver touches
						// to them, so user_N is non-null when these run. The first slot passes
						// j.a(160.0F) as user_img_width, while slots 2 and 3 below pass
						// j.a(100.0F).
						ImageView1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								User user_1 = userForGroup.getUser_1();
								final Intent intent = new Intent();
								intent.setClassName(getActivity()
										.getPackageName(),
										getString(R.string.class_profile_activity));
								intent.putExtra("user_id", user_1.getId());
								intent.putExtra("user_name",
										user_1.getUser_name());
								intent.putExtra("user_img", user_1.getImg());
								intent.putExtra("user_age", user_1.getAge());
								intent.putExtra("user_height",
										user_1.getHeight());
								intent.putExtra("user_addr", user_1.getAddr());
								intent.putExtra("user_income",
										user_1.getIncome());
								intent.putExtra("user_img_width",
										j.a(160.0F));
								startActivity(intent);
							}
						});

						ImageView2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								User user_2 = userForGroup.getUser_2();
								final Intent intent = new Intent();
								intent.setClassName(getActivity()
										.getPackageName(),
										getString(R.string.class_profile_activity));
								intent.putExtra("user_id", user_2.getId());
								intent.putExtra("user_name",
										user_2.getUser_name());
								intent.putExtra("user_img", user_2.getImg());
								intent.putExtra("user_age", user_2.getAge());
								intent.putExtra("user_height",
										user_2.getHeight());
								intent.putExtra("user_addr", user_2.getAddr());
								intent.putExtra("user_income",
										user_2.getIncome());
								intent.putExtra("user_img_width",
										j.a(100.0F));
								startActivity(intent);
							}
						});

						ImageView3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								User user_3 = userForGroup.getUser_3();
								final Intent intent = new Intent();
								intent.setClassName(getActivity()
										.getPackageName(),
										getString(R.string.class_profile_activity));
								intent.putExtra("user_id", user_3.getId());
								intent.putExtra("user_name",
										user_3.getUser_name());
								intent.putExtra("user_img", user_3.getImg());
								intent.putExtra("user_age", user_3.getAge());
								intent.putExtra("user_height",
										user_3.getHeight());
								intent.putExtra("user_addr", user_3.getAddr());
								intent.putExtra("user_income",
										user_3.getIncome());
								intent.putExtra("user_img_width",
										j.a(100.0F));
								startActivity(intent);
							}
						});

						return convertView;
					}

					@Override
					public boolean isEnabled(int position) {
						return true;
					}

					@Override
					public int getItemViewType(int index) {
						return 0;
					}
				});

		listAdapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), listData,
				new int[] { R.layout.home_fragment_main_list_item },
				new com.jayfeng.lesscode.core.c_2.c_3<User>() {

					// Binds one recommend row. The null-user guard only skips the field binding;
					// the click listeners below are still attached and read user when tapped.
					@Override
					public View getView(final int position, View convertView,
							com.jayfeng.lesscode.core.c_2.f holder, final User user) {

						final ImageView img = (ImageView) holder.a(convertView,
								R.id.img);
						final ImageView like = (ImageView) holder.a(
								convertView, R.id.like);
						TextView title = (TextView) holder.a(convertView,
								R.id.title);
						RelativeLayout itemList = (RelativeLayout) holder
								.a(convertView, R.id.item_list);
						TextView conditionInfo = (TextView) holder.a(
								convertView, R.id.condition_info);
						LinearLayout llHello = (LinearLayout) holder.a(convertView, R.id.ll_hello);
						LinearLayout llMessage = (LinearLayout) holder.a(convertView, R.id.ll_message);
						ImageView audioBg1, videoBg1;
						audioBg1 = (ImageView) holder.a(convertView, R.id.audio_bg1);
						videoBg1 = (ImageView) holder.a(convertView, R.id.video_bg1);

						TextView age = (TextView) holder.a(convertView,
								R.id.age);
						TextView height = (TextView) holder.a(convertView,
								R.id.height);
						TextView address = (TextView) holder.a(convertView,
								R.id.address);

						if (user != null) {

							String url = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage + user.getImg(),
									j.a(160.0F));
							if (img.getTag() == null
									|| !img.getTag().equals(url)) {
								d_2.a().a(url, img);
								img.setTag(url);
							}
							img.setVisibility(View.VISIBLE);

							// A height of "0" hides the height label; any other value is shown
							// with a "cm" suffix.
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

							title.setText(user.getUser_name());
							age.setText(user.getAge()+"岁");
							// The wish text comes from formatFriendcondition and then goes through
							// AppUtil.ToDBC before display.
							String condition = formatFriendcondition(user);
							conditionInfo.setText(AppUtil.ToDBC(condition));

							// The tag carries the User that LikeClickListener reads back. Once
							// HelloBusiness.isHelloed is true, the listener is removed from both
							// the icon and llHello and the icon is disabled, so a user can be
							// greeted only once from this screen.
							like.setTag(user);
							boolean helloed = HelloBusiness.isHelloed(user.getId());
							like.setImageResource(
									helloed ? R.mipmap.hi_on_big : R.mipmap.hi_off_big);
							like.setOnClickListener(
									helloed ? null : likeClickListener);
							llHello.setOnClickListener(
									helloed ? null : likeClickListener);
							llHello.setTag(user);
							like.setEnabled(!helloed);
							// A video URL that is empty or "0" counts as none. Video takes
							// priority, and the audio badge shows only when there is no video and
							// a real audio URL.
							if (!TextUtils.isEmpty(user.getVideo_url()) && !"0".equals(user.getVideo_url())) {
								videoBg1.setVisibility(View.VISIBLE);
								audioBg1.setVisibility(View.GONE);
							} else {
								videoBg1.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(user.getAudio_url()) && !"0".equals(user.getAudio_url())) {
									audioBg1.setVisibility(View.VISIBLE);
								} else {
									audioBg1.setVisibility(View.GONE);
								}
							}
						}

						// Opens the profile screen by class name from
						// R.string.class_profile_activity, passing the user's fields as extras
						// with the same keys the grid cells use.
						itemList.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								final Intent intent = new Intent();
								intent.setClassName(getActivity()
										.getPackageName(),
										getString(R.string.class_profile_activity));
								intent.putExtra("user_id", user.getId());
								intent.putExtra("user_name",
										user.getUser_name());
								intent.putExtra("user_img", user.getImg());
								intent.putExtra("user_age", user.getAge());
								intent.putExtra("user_height",
										user.getHeight());
								intent.putExtra("user_addr", user.getAddr());
								intent.putExtra("user_income",
										user.getIncome());
								intent.putExtra("user_img_width",
										j.a(160.0F));
								
								startActivity(intent);
							}
						});
						
						// Opens ChatActivity for this user. user_hot is true only when getHot()
						// equals "1".
						llMessage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(getActivity(),
										ChatActivity.class);
								intent.putExtra("user_id", user.getId());
								intent.putExtra("user_name", user.getUser_name());
								intent.putExtra("user_img", user.getImg());
								if (user != null) {
									intent.putExtra("user_hot",
											"1".equals(user.getHot()));
								}
								startActivity(intent);
							}
						});

						return convertView;
					}

					@Override
					public boolean isEnabled(int position) {
						return true;
					}

					@Override
					public int getItemViewType(int index) {
						return 0;
					}
				});

		// Nearby rows use the same image, height and greeting rules as recommend rows. Here the
		// address label shows getEdu() instead of the address, and distance gets a "km" suffix.
		nearbyAdapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), DataNearBy,
				new int[] { R.layout.home_fragment_main_list_item_right },
				new com.jayfeng.lesscode.core.c_2.c_3<User>() {

					@Override
					public View getView(final int position, View convertView,
							com.jayfeng.lesscode.core.c_2.f holder, final User user) {

						final ImageView img = (ImageView) holder.a(convertView,
								R.id.img);
						final ImageView hi_like = (ImageView) holder.a(
								convertView, R.id.hi_like);
						TextView title = (TextView) holder.a(convertView,
								R.id.title);

						TextView age = (TextView) holder.a(convertView,
								R.id.age);
						TextView height = (TextView) holder.a(convertView,
								R.id.height);
						TextView address = (TextView) holder.a(convertView,
								R.id.address);
						TextView distance = (TextView) holder.a(convertView,
								R.id.distance);

						ImageView audioBg1, videoBg1;
						audioBg1 = (ImageView) holder.a(convertView, R.id.audio_bg1);
						videoBg1 = (ImageView) holder.a(convertView, R.id.video_bg1);

						if (user != null) {
							if (!TextUtils.isEmpty(user.getVideo_url()) && !"0".equals(user.getVideo_url())) {
								videoBg1.setVisibility(View.VISIBLE);
								audioBg1.setVisibility(View.GONE);
							} else {
								videoBg1.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(user.getAudio_url()) && !"0".equals(user.getAudio_url())) {
									audioBg1.setVisibility(View.VISIBLE);
								} else {
									audioBg1.setVisibility(View.GONE);
								}
							}

							String url = WebConfig.getSuitableImageUrlByWidth(
									WebConfig.sDomainMuaiImage + user.getImg(),
									j.a(160.0F));
							if (img.getTag() == null
									|| !img.getTag().equals(url)) {
								d_2.a().a(url, img);
								img.setTag(url);
							}
							img.setVisibility(View.VISIBLE);

							title.setText(user.getUser_name());
							distance.setText(user.getDistance() + "km");

							if ("0".equals(user.getHeight())) {
								height.setVisibility(View.GONE);
							} else {
								height.setText(user.getHeight() + "cm");
								height.setVisibility(View.VISIBLE);
							}

							if (TextUtils.isEmpty(user.getEdu())) {
								address.setVisibility(View.GONE);
							} else {
								address.setVisibility(View.VISIBLE);
								address.setText(user.getEdu());
							}

							// The same greeting state rules as the recommend rows apply, but only
							// the icon carries the listener, since this layout has no llHello.
							boolean helloed = HelloBusiness.isHelloed(user.getId());
							hi_like.setImageResource(
									helloed ? R.mipmap.hi_on_big : R.mipmap.hi_off_big);
							hi_like.setEnabled(!helloed);
							hi_like.setOnClickListener(
									helloed ? null : likeClickListener);
							hi_like.setTag(user);
						}

						return convertView;
					}

					@Override
					public boolean isEnabled(int position) {
						return true;
					}

					@Override
					public int getItemViewType(int index) {
						return 0;
					}
				});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Schedules e() on the visible page's frame 200 ms later; requestNetworkData, the only
		// full-load path, is reached only from the frames' onRefreshBegin handlers.
		if (viewPager.getCurrentItem() == 1) {
			ptrFrameRight.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrFrameRight.e();
				}
			}, 200);
		} else {
			ptrFrame.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrFrame.e();
				}
			}, 200);
		}
	}

	/**
	 * Sends both tabs' first-page requests with one shared parameter map: type 2 with nearbyPage
	 * and nearbylimit, and type 1 with page and limit. Each callback touches only its own frame,
	 * list and error view, so one tab can fail while the other succeeds.
	 */
	final void requestNetworkData() {

		HashMap<String, String> parameters = formatConditionHashMap();
		UserPresenter.getInstance().getUserList(spiceManager,
				new PPageCallBack<List<User>>() {
					@Override
					public void onSuccess(List<User> data, PagerJson pager) {

						fillAdapterToNearbyListView(data, pager);

						// On success the nearby error view is hidden, and the frame's d() is
						// called only while c() reports true.
						righterrorView.setVisibility(View.GONE);

						if (ptrFrameRight.c()) {
							ptrFrameRight.d();
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						x
								.a(getActivity(),getStringByIds(R.string.load_data_faiture));
						if (ptrFrameRight.c()) {
							ptrFrameRight.d();
						}
						// The error view is shown only if the list is still empty after 400 ms.
						// Once a footer has been added, getAdapter() returns the wrapping adapter,
						// whose count includes the footer, so the error view then stays hidden
						// even with no rows.
						ptrFrameRight.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (rightlistview.getAdapter() == null
										|| rightlistview.getAdapter().getCount() == 0) {
									righterrorView.setVisibility(View.VISIBLE);
								}
							}
						}, 400);
					}
				}, 2, nearbyPage, nearbylimit, parameters);

		// Recommend request: page and limit come from resetPage, so with Config.haveUserPower(1)
		// false this can start past page 1.
		UserPresenter.getInstance().getUserList(spiceManager,
				new PPageCallBack<List<User>>() {
					@Override
					public void onSuccess(List<User> data, PagerJson pager) {

						fillAdapterToListView(data, pager);
						errorView.setVisibility(View.GONE);
						if (ptrFrame.c()) {
							ptrFrame.d();
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						x
								.a(getActivity(),getStringByIds(R.string.load_data_faiture));
						if (ptrFrame.c()) {
							ptrFrame.d();
						}
						ptrFrame.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (listView.getAdapter() == null
										|| listView.getAdapter().getCount() == 0) {
									errorView.setVisibility(View.VISIBLE);
								}
							}
						}, 400);
					}
				}, 1, page, limit, parameters);
	}

	/**
	 * Sends only "sex" with Config.getRevertSex(). Being protected and non-final, it can be
	 * overridden in a subclass to change the filters of every request here.
	 */
	protected HashMap<String, String> formatConditionHashMap() {

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sex", Config.getRevertSex());

		return requestParams;
	}

	/**
	 * Replaces the nearby data; null users leaves the list, footer and flags as they were. The
	 * footer is added once, then removed with noMoreNearbyData set when WebConfig.hasMore(pager,
	 * nearbyPage) is false. For a first load, nearbyPage is 1.
	 */
	final void fillAdapterToNearbyListView(List<User> users,
			PagerJson pager) {

		if (users != null) {
			DataNearBy.clear();
			DataNearBy.addAll(users);

			nearbyAdapter.notifyDataSetChanged();

			if (rightlistview.getFooterViewsCount() == 0) {
				rightlistview.addFooterView(footerRightView);
			}

			// 分页
			if (!WebConfig.hasMore(pager, nearbyPage)
					&& rightlistview.getFooterViewsCount() > 0) {
				rightlistview.removeFooterView(footerRightView);
				noMoreNearbyData = true;
			}
		}

	}

	/**
	 * Replaces the recommend data, rebuilds the grid groups from it, notifies both adapters and
	 * reapplies the adapter chosen by isList. Null users changes nothing.
	 */
	final void fillAdapterToListView(List<User> users,
			PagerJson pager) {

		if (users != null) {
			listData.clear();

			listData.addAll(users);

			setGridGroupData(listData); // 组着分页

			gridAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();

			if (isList) {
				listView.setAdapter(listAdapter);
			} else {
				listView.setAdapter(gridAdapter);
			}

			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}

			// 分页
			if (!WebConfig.hasMore(pager, page)) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				noMoreData = true;
				Config.setRecommendPageStart(1);
			} else {
				// 非vip客户
				if (!Config.haveUserPower(1)) {
					Config.setRecommendPageStart(page + 1);
				}
			}
		}
	}

	// 加载下一页
	final void moreNetworkData() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		// Nearby: asks for nearbyPage + 1 with the nearby limit; a success appends through
		// moreAdapterNearByToListView.
		if (viewPager.getCurrentItem() == 1) {
			int tmpPage = nearbyPage + 1;
			HashMap<String, String> parameters = formatConditionHashMap();
			UserPresenter.getInstance().getUserList(spiceManager,
					new PPageCallBack<List<User>>() {
						@Override
						public void onSuccess(List<User> data,
								PagerJson pager) {
							loadingMore = false;
							moreAdapterNearByToListView(data, pager);
						}

						@Override
						public void onError(int errorCode, String msg) {
							loadingMore = false;
							x.a(
									getActivity(),
									getStringByIds(R.string.load_data_faiture));
						}
					}, 2, tmpPage, nearbylimit, parameters);
		} else {
			// Recommend: asks for page + 1 with the current limit and a fresh condition map.
			int tmpPage = page + 1;
			UserPresenter.getInstance().getUserList(spiceManager,
					new PPageCallBack<List<User>>() {
						@Override
						public void onSuccess(List<User> data,
								PagerJson pager) {
							loadingMore = false;
							moreAdapterToListView(data, pager);
						}

						@Override
						public void onError(int errorCode, String msg) {
							loadingMore = false;
							x.a(
									getActivity(),
									getStringByIds(R.string.load_data_faiture));
						}
					}, 1, tmpPage, limit, formatConditionHashMap());
		}
	}

	/**
	 * Appends only users that DataNearBy does not already contain, as judged by List.contains and
	 * so by User.equals. nearbyPage then moves up before the hasMore check. For example,
	 * nearbyPage 1 asks for page 2, a success sets nearbyPage to 2, and hasMore is checked with 2.
	 */
	final void moreAdapterNearByToListView(List<User> users,
			PagerJson pager) {

		List<User> dataList = new ArrayList<User>();
		for (User item : users) {
			if (!DataNearBy.contains(item)) {
				dataList.add(item);
			}
		}

		DataNearBy.addAll(dataList);
		nearbyAdapter.notifyDataSetChanged();
		nearbyPage++;

		if (!Config.haveUserPower(1)) {
		}

		// 分页
		if (!WebConfig.hasMore(pager, nearbyPage)
				&& rightlistview.getFooterViewsCount() > 0) {
			rightlistview.removeFooterView(footerRightView);
			noMoreNearbyData = true;
		}
	}

	/**
	 * Appends only users not already in listData. In list mode only listAdapter is notified; in
	 * grid mode gridGroupData is rebuilt from the whole of listData, so any partial last row from
	 * the previous page gets filled in.
	 */
	final void moreAdapterToListView(List<User> users,
			PagerJson pager) {

		if (users != null) {

			// 去掉之前存在的数据
			List<User> dataList = new ArrayList<User>();
			for (User item : users) {
				if (!listData.contains(item)) {
					dataList.add(item);
				}
			}

			listData.addAll(dataList);

			if (isList) {
				listAdapter.notifyDataSetChanged();
			} else {

				if (gridGroupData == null) {
					gridGroupData = new ArrayList<UserForGroup>();
				}
				setGridGroupData(listData);
				gridAdapter.notifyDataSetChanged();
			}

			// page moves up only after a success. Without power 1 the stored start becomes the
			// page after it: page 3 becomes 4, and 5 is stored.
			page++;

			if (!Config.haveUserPower(1)) {
				Config.setRecommendPageStart(page + 1);
			}

			// 分页
			if (!WebConfig.hasMore(pager, page)) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}
				noMoreData = true;
				// The last page was reached, so the next refresh starts again at page 1.
				Config.setRecommendPageStart(1);
			}
		}
	}

	// 重置页码
	final void resetPage() {
		if (Config.haveUserPower(1)) {
			page = 1;
			Config.setRecommendPageStart(1);
		} else {
			page = Config.getRecommendPageStart();
		}
		limit = 18;
		noMoreData = false;
	}

	/**
	 * Nearby paging always starts over at page 1 on a refresh; nothing about it is stored in
	 * Config.
	 */
	final void resetRightPage() {
		nearbyPage = 1;
		noMoreNearbyData = false;
	}

	/**
	 * Splits users into consecutive triples: i % 3 == 0 opens a group, and a group is stored when
	 * its third slot fills or at the last user. i % 9 == 0 marks every third group, starting with
	 * the first, as vip. For 7 users the groups are [0,1,2] (vip), [3,4,5] and [6], and an empty
	 * list leaves no groups.
	 */
	private void setGridGroupData(List<User> users) {

		gridGroupData.clear();
		UserForGroup UserForGroup = null;
		for (int i = 0; i < users.size(); i++) {
			int listIndex = 3;
			int type = i % listIndex;
			User user = users.get(i);
			if (type == 0) {
				UserForGroup = new UserForGroup();
				UserForGroup.setUser_1(user);
				if (i % 9 == 0) {
					UserForGroup.setVip(true);
				}
			} else if (type == 1) {
				UserForGroup.setUser_2(user);
			} else if (type == 2) {
				UserForGroup.setUser_3(user);
			}

			if (type == 2 || i == users.size() - 1) {
				gridGroupData.add(UserForGroup);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Chooses the list by the current page, not by the view argument; visibleLastIndex is
		// whatever onScroll last wrote.
		if (viewPager.getCurrentItem() == 1) {
			if (nearbyAdapter != null) {
				// The count comes from the list's own adapter, which includes the footer once one
				// is added. The footer row is therefore the last index, and reaching it while idle
				// asks for more.
				int itemsLastIndex = rightlistview.getAdapter().getCount() - 1;

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex && !noMoreNearbyData) {
					// Waits 800 ms before loading, or 0 when s.b() returns WIFI_FAST. The runnable
					// is posted on the frame so onDestroy can drop it.
					long delid = 800;
					if (s.b() == s.a_2.WIFI_FAST) {
						delid = 0;
					}
					ptrFrameRight.postDelayed(new Runnable() {
						@Override
						public void run() {
							moreNetworkData();
						}
					}, delid);
				}
			}
		} else {
			if (gridAdapter != null) {
				// Example: 18 users give 6 grid rows plus the footer, so 7 items and a last index
				// of 6. A scroll with first visible 2 and 5 visible gives 6, and the next idle
				// state loads page + 1.
				int itemsLastIndex = listView.getAdapter().getCount() - 1;

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemsLastIndex && !noMoreData) {
					long delid = 800;
					if (s.b() == s.a_2.WIFI_FAST) {
						delid = 0;
					}
					if (viewPager.getCurrentItem() == 1) {
						ptrFrameRight.postDelayed(new Runnable() {
							@Override
							public void run() {
								moreNetworkData();
							}
						}, delid);
					} else {
						ptrFrame.postDelayed(new Runnable() {
							@Override
							public void run() {
								moreNetworkData();
							}
						}, delid);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Index of the last row on screen: first visible 10 with 5 visible gives 14.
		visibleLastIndex = (firstVisibleItem + visibleItemCount) - 1;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * EventBus calls this by its onEvent name for each UpdateLocationEvent. Only events with
	 * isFromRegist() true act, by scheduling e() on the visible page's frame after 100 ms.
	 */
	public void onEvent(final UpdateLocationEvent event) {
		if (viewPager.getCurrentItem() == 1) {
			if (event.isFromRegist()) {
				if (ptrFrameRight != null) {
					ptrFrameRight.postDelayed(new Runnable() {

						@Override
						public void run() {
							ptrFrameRight.e();
						}
					}, 100);
				}
			}
		} else {
			if (event.isFromRegist()) {
				if (ptrFrame != null) {
					ptrFrame.postDelayed(new Runnable() {

						@Override
						public void run() {
							ptrFrame.e();
						}
					}, 100);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The spice manager is checked and the EventBus unregister happens before super.onDestroy,
		// so no late callback reaches this fragment through them.
		if (spiceManager.b()) {
			spiceManager.c();
		}
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears pending posts (the delayed moreNetworkData and e() runnables) from the visible
		// page's frame only; getHandler() is null once the view is detached, hence the check.
		if (viewPager.getCurrentItem() == 1) {
			if (ptrFrameRight.getHandler() != null) {
				ptrFrameRight.getHandler().removeCallbacksAndMessages(null);
			}
		} else {
			if (ptrFrame.getHandler() != null) {
				ptrFrame.getHandler().removeCallbacksAndMessages(null);
			}
		}
		super.onDestroy();
	}

	/** 用户权限更新的回调 */
	public void onEvent(UpdateUserPowerEvent event) {
		if (viewPager.getCurrentItem() == 1) {
			resetRightPage();

			if (ptrFrameRight != null) {
				ptrFrameRight.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrameRight.e();
					}
				}, 100);
			}
		} else {
			Config.setRecommendPageStart(1);
			resetPage();

			if (ptrFrame != null) {
				ptrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrFrame.e();
					}
				}, 100);
			}
		}
	}

	/** hot的喜欢 提示 开通vip */
	private void showHotOpenVipDialog(final String url) {
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.setUse(1);

		dialog.setContent("TA的今日热度已满，赶快升级VIP，热度满了也能随时嗨TA！");
		dialog.setConfirmOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				event("pay_confirm_result", "source", "hot");

				Intent intent = new Intent(getActivity(),
						BaseWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				event("pay_cancel_result", "source", "hot");
			}
		});
		dialog.show();
	}

	/**
	 * Builds the wish sentence part by part: place (friend_addr, else addr), age range
	 * (friend_age, else Config.formatFriendAge from sex and age), height, education and income,
	 * then a fixed ending. For example, addr "北京" and friend_age "20-30" with nothing else give
	 * "我希望你在北京，年龄在20-30之间，非诚勿扰。".
	 */
	final String formatFriendcondition(User user) {

		StringBuilder builder = new StringBuilder("我希望你");

		if (!TextUtils.isEmpty(user.getFriend_addr())) {
			builder.append("在");
			builder.append(user.getFriend_addr());
			builder.append("，");
		}else if(!TextUtils.isEmpty(user.getAddr())){
			builder.append("在");
			builder.append(user.getAddr());
			builder.append("，");
		}

		if (!TextUtils.isEmpty(user.getFriend_age())) {
			builder.append("年龄在");
			builder.append(user.getFriend_age());
			builder.append("之间，");
		}else if(!TextUtils.isEmpty(user.getAge())){
			builder.append("年龄在");
			builder.append(Config.formatFriendAge(user.getSex(), Integer.parseInt(user.getAge())));
			builder.append("之间，");
		}

		if (!TextUtils.isEmpty(user.getFriend_height())) {
			builder.append("身高在");
			builder.append(user.getFriend_height());
			builder.append("之间，");
		}

		if (!TextUtils.isEmpty(user.getEdu())) {
			builder.append("学历在");
			builder.append(user.getEdu());
			builder.append("，我们会有更多共同语言");
		}

		if (!TextUtils.isEmpty(user.getIncome())) {
			builder.append("最好月薪在");
			builder.append(user.getIncome());
		}

		builder.append("非诚勿扰。");
		
		return builder.toString();
	}

	/**
	 * setScaleX and setScaleY need API 11, hence the annotation; the SDK_INT checks below keep
	 * older devices on the notify-only path.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class LikeClickListener implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			event("home_nearby_gouda");

			// The User comes from the clicked view's tag, which each row's getView sets to its
			// user.
			final User toUser = (User) v.getTag();

			boolean hotWithoutPower;
			try {
				// hot 用户且无权限时提示开通vip，招呼仍然发送
				hotWithoutPower = "1".equals(toUser.getHot()) && !Config.haveUserPower(4);
				if (hotWithoutPower) {// no privilege
					showHotOpenVipDialog(WebConfig.getPrivilegeUrl(1));
				}
			} catch (Throwable e) {
				// If the hot check throws, this block sends the same greeting and saves the same
				// conversation as the main path. It then rethrows on SDK 11 and above, or
				// refreshes the visible adapter on older devices.
				String[] content = UserBusiness.getHelloMessageByUser();

				Message msg = new Message();
				x.a(getActivity()
								, "打过招呼了");
				msg.setContent(content[0]);
				msg.setTo_client_id(toUser.getId());
				msg.setType("message");
				msg.setMedia("like");
				msg.setImg(toUser.getImg());
				msg.setUser_name(toUser.getUser_name());
				msg.setLocal_show_time(1);
				msg.setLikey(content[1]);
				msg.setLocal_show_time(1);
				msg.setLocal_recommend_user(1);
				msg.setLikey(content[1]);

				long time = System.currentTimeMillis() / 1000;
				msg.setTime(time + "");

				WebSocketManager.sendMessage(msg);
				HelloBusiness.recordHello(toUser.getId());

				// Conversation 数据保持
				Conversation conversition = new Conversation();

				conversition.setUser_id(toUser.getId());
				conversition.setMe_user_id(Config.getUserId());
				conversition.setTime(msg.getTime());
				conversition.setContent(msg.getContent());
				conversition.setMedia(msg.getMedia());

				if (msg.getBurn() == 1) {
					conversition.setBurn(msg.getBurn());
				}

				if (!TextUtils.isEmpty(msg.getIs_vip())) {
					conversition.setIs_vip(msg.getIs_vip());
				}

				if (!TextUtils.isEmpty(msg.getImg())) {
					conversition.setImg(msg.getImg());
				}

				if (!TextUtils.isEmpty(msg.getUser_name())) {
					conversition.setUser_name(msg.getUser_name());
				}

				conversition.save();
				EventBus.getDefault().post(msg);
				if (Build.VERSION.SDK_INT >= 11) {
					throw e;
				} else {
					if (viewPager.getCurrentItem() == 1) {
						nearbyAdapter.notifyDataSetChanged();
					} else {
						listAdapter.notifyDataSetChanged();
					}
				}

				return;
			}

			// content[0] is the greeting text and content[1] goes into likey. The time is in whole
			// seconds, for example 1500000000123 ms becomes "1500000000".
			String[] content = UserBusiness.getHelloMessageByUser();

			Message msg = new Message();
			x.a(getActivity()
							, "打过招呼了");
			msg.setContent(content[0]);
			msg.setTo_client_id(toUser.getId());
			msg.setType("message");
			msg.setMedia("like");
			msg.setImg(toUser.getImg());
			msg.setUser_name(toUser.getUser_name());
			msg.setLocal_show_time(1);
			msg.setLikey(content[1]);
			msg.setLocal_show_time(1);
			msg.setLocal_recommend_user(1);
			msg.setLikey(content[1]);

			long time = System.currentTimeMillis() / 1000;
			msg.setTime(time + "");

			WebSocketManager.sendMessage(msg);
			// After recordHello, isHelloed is true for this user, so the next bind of the row
			// shows hi_on_big, removes the listener and disables the icon.
			HelloBusiness.recordHello(toUser.getId());

			// Conversation 数据保持
			Conversation conversition = new Conversation();

			conversition.setUser_id(toUser.getId());
			conversition.setMe_user_id(Config.getUserId());
			conversition.setTime(msg.getTime());
			conversition.setContent(msg.getContent());
			conversition.setMedia(msg.getMedia());

			if (msg.getBurn() == 1) {
				conversition.setBurn(msg.getBurn());
			}

			if (!TextUtils.isEmpty(msg.getIs_vip())) {
				conversition.setIs_vip(msg.getIs_vip());
			}

			if (!TextUtils.isEmpty(msg.getImg())) {
				conversition.setImg(msg.getImg());
			}

			if (!TextUtils.isEmpty(msg.getUser_name())) {
				conversition.setUser_name(msg.getUser_name());
			}

			conversition.save();
			EventBus.getDefault().post(msg);

			// When the VIP dialog is showing, or on old SDKs, the row is refreshed at once.
			// Otherwise the icon grows from 1 to 1.5 and back over 150 ms each, and the adapter
			// refresh that shows the greeted state comes only when the shrink reaches 1.0.
			if (Build.VERSION.SDK_INT < 11 || hotWithoutPower) {
				if (viewPager.getCurrentItem() == 1) {
					nearbyAdapter.notifyDataSetChanged();
				} else {
					listAdapter.notifyDataSetChanged();
				}
			} else if (!hotWithoutPower) {
				likeValueAnimator = ValueAnimator.ofFloat(1f, 1.5f);
				likeValueAnimator
						.setInterpolator(new AccelerateDecelerateInterpolator());
				likeValueAnimator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator va) {
						float scale = (Float) va.getAnimatedValue();

						v.setScaleX(scale);
						v.setScaleY(scale);

						// The shrink animator starts only when the grow animator reports exactly
						// its end value, 1.5f. It replaces likeValueAnimator, so the field always
						// holds the animator that is running.
						if (scale == 1.5f) {
							likeValueAnimator = ValueAnimator.ofFloat(1.5f, 1.0f);
							likeValueAnimator
									.setInterpolator(new AccelerateDecelerateInterpolator());
							likeValueAnimator
									.addUpdateListener(new AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator va) {
											float lastscale = (Float) va
													.getAnimatedValue();

											v.setScaleX(lastscale);
											v.setScaleY(lastscale);

											if (lastscale == 1.0f) {
												if (viewPager.getCurrentItem() == 1) {
													nearbyAdapter
															.notifyDataSetChanged();
												} else {
													listAdapter
															.notifyDataSetChanged();
												}
											}
										}
									});
							likeValueAnimator.setDuration(150).start();
						}
					}
				});
				likeValueAnimator.setDuration(150).start();
			}
		}
	}

	/**
	 * Holds the running greeting animation; a tap on another row replaces it.
	 */
	ValueAnimator likeValueAnimator;

	/**
	 * One listener instance is shared by every greeting button in both row adapters; each click
	 * reads its user from the view tag.
	 */
	LikeClickListener likeClickListener = new LikeClickListener();

	/**
	 * Footer rows for the recommend and nearby lists, inflated in onCreateView and added or
	 * removed by the fill and paging methods.
	 */
	private View footerView;
	private View footerRightView;
}
