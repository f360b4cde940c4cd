/*
 * Shows one of three server-backed lists of other users, picked by the "favorite_type" argument
 * (0, 1 or 2), with pull-to-refresh, paging on scroll and, for type 0 only, a swipe action that
 * removes an entry. A refresh or an UpdateFavorite event calls resetPage and then
 * initFavoriteList, which loads page 1 and builds a new adapter over listData. Scrolling to the
 * footer calls moreFavoriteList, which appends the next page to that same listData. The page,
 * noMoreData and loadingMore fields are shared across these paths, and the footer view is present
 * only while more pages may exist.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.f.a.b.f.c_2;
import com.g.a.a.c.a.e;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateFavorite;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.model.Favorite;
import com.bridevo.base.model.UserPower;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.util.TimeUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FavoriteListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.swipemenu.SwipeMenu;
import com.bridevo.base.widget.swipemenu.SwipeMenuCreator;
import com.bridevo.base.widget.swipemenu.SwipeMenuItem;
import com.bridevo.base.widget.swipemenu.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends ExtendBaseFragment implements
		OnScrollListener {
	
	/**
	 * Page size sent with every list request, and the value resetPage puts back into limit.
	 */
	private static final int PAGE_LIMIT = 20;

	private static final int PAY_TYPE_VISIT = 0; //浏览我的
	private static final int PAY_TYPE_FAVORITED = 1; //谁收藏我的

	SwipeMenuListView listView;
	
	BaseAdapter adapter;

	List<Favorite> listData;

	EmptyView emptyView;
	View errorView;

	PtrClassicFrameLayout ptrFrame;
	
	private View footerView;
	
	/**
	 * Index of the last visible row, including the footer, kept by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex;

	/**
	 * Set once the server reports no further pages; it stops paging until resetPage clears it.
	 */
	private boolean noMoreData = false;

	/**
	 * Stops a second next-page request from starting while one is still in flight.
	 */
	private boolean loadingMore = false;

	/**
	 * List kind: 0 gets the swipe-to-remove menu, 1 and 2 gate item clicks on user powers 7 and
	 * 15, and getUrl sends the value to the server (any other value is sent as 0).
	 */
	public int favoriteType = 2;

	private int page = 1;
	private int limit = PAGE_LIMIT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			favoriteType = getArguments().getInt("favorite_type", favoriteType);
		}

		// onEvent(UpdateUserPowerEvent) and onEvent(UpdateFavorite) only receive posts once this
		// registration has run.
		registEventBus();

		spiceManager.a(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite_list,
				container, false);

		initLoadingDialog();
		
		initListViewPullHeader();
		
		listView = (SwipeMenuListView) ac.a(rootView, R.id.listview);
		emptyView = (EmptyView) ac.a(rootView, R.id.empty);
		errorView = ac.a(rootView, R.id.error);

		System.out.println("favoriteType"+favoriteType);
		
		// Picks the empty-list text by type; a type other than 0, 1 or 2 keeps the layout's
		// default text.
		if (favoriteType == 0) {
			// 我的收藏
			emptyView.setEmptyText(R.string.empty_mefavorite_list);
		} else if (favoriteType == 2) {
			// 收藏我的
			emptyView.setEmptyText(R.string.empty_favoriteme_list);
		} else if (favoriteType == FavoriteListFragment.PAY_TYPE_FAVORITED) {
			// 浏览我的
			emptyView.setEmptyText(R.string.empty_favoriteme_visit);
		}

		// Added before any adapter is set; resetPage and the two fill methods remove or re-add it
		// as paging state changes.
		footerView = LayoutInflater.from(getActivity())
				.inflate(R.layout.app_list_footer, null, false);
		listView.addFooterView(footerView);

		ptrFrame = (PtrClassicFrameLayout) ac.a(rootView,
				R.id.fragment_rotate_header_with_listview_frame);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		listView.setOnScrollListener(new c_2(d_2.a(), true, true, this));
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer's position equals listData.size(), so with 5 items a tap on the
				// footer (position 5) is ignored.
				if (position >= 0 && position < listData.size()) {
					if (favoriteType == 1) {
						event("me_visit_item_click");
					
						// For type 1, a user whose sex is "1" and who lacks power 7 gets the VIP
						// dialog with PAY_TYPE_FAVORITED instead of the profile.
						if(Config.getUser() != null 
								&& "1".equals(Config.getUser().getSex())
								&& !Config.haveUserPower(7)){
							
							// 用户浏览陌生人详细信息
							showOpenVipDialog(getStringByIds(R.string.dialog_content_open_vip_favorite),FavoriteListFragment.PAY_TYPE_FAVORITED);

							return; //不再执行后操作
						}
					}

					// For type 2, the same sex check against power 15 shows the dialog with
					// PAY_TYPE_VISIT; type 0 reaches the profile with no power check.
					if (favoriteType == 2) {
						event("me_favorited_item_click");
						
						if(Config.getUser() != null 
								&& "1".equals(Config.getUser().getSex())
								&& !Config.haveUserPower(15)){
							
							// 用户浏览陌生人详细信息
							showOpenVipDialog(getStringByIds(R.string.dialog_content_open_vip_favorite),FavoriteListFragment.PAY_TYPE_VISIT);
							
							return; //不再执行后操作
						}
					}
					
					event("me_favorite_item_click");
					
					// The target activity's class name comes from a string resource, and the
					// tapped entry's user fields travel as extras.
					Intent intent = new Intent();
					intent.setClassName(
							getActivity().getPackageName(),
							getString(com.bridevo.base.R.string.class_profile_activity));
					intent.putExtra("user_id", listData.get(position).getAnother_userId());
					intent.putExtra("user_name", listData.get(position).getAnother_userName());
					intent.putExtra("user_img", listData.get(position).getAnother_userImg());
					intent.putExtra("user_age", listData.get(position).getAnother_age());
					intent.putExtra("user_height",listData.get(position).getAnother_height());
					intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
					startActivityForResult(intent, 0);
				}
			}
		});

		if (favoriteType == 0) {
			setListViewSwipeMenu();
		}

		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(new b_2() {
			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
				// A pull always starts over at page 1, and the footer is re-added if an earlier
				// last page had removed it.
				resetPage();
				initFavoriteList();

				errorView.setVisibility(View.GONE);
			}

			@Override
			public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content,
					View header) {
				return b_2.checkContentCanBePulledDown(frame, listView, header);
			}
		});

		ptrFrame.setHeaderView(listViewPullHeader);
		ptrFrame.a(listViewPullHeader);
		// The runnable runs on the frame's message queue 100 ms later, after this method has
		// returned.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.e();
			}
		}, 100);
	}

	/**
	 * 弹开通会员框
	 *
	 * @param text
	 * @param type
     */
	final void showOpenVipDialog(String text, int type) {
		
		// Maps the pay type to the tag passed to showVipCommonDialog; any other type shows
		// nothing.
		if(type == PAY_TYPE_FAVORITED){
			showVipCommonDialog(text, "me_favorited");
		}else if(type == PAY_TYPE_VISIT) {
			showVipCommonDialog(text, "me_visit");
		}
	}
	
	private void setListViewSwipeMenu() {
		listView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				openItem.setWidth(j.a(90));
				openItem.setTitle(getString(R.string.me_favorite_swipe_menu_cancel));
				openItem.setTitleColor(Color.WHITE);
				openItem.setTitleSize(18);
				menu.addMenuItem(openItem);
			}
		});

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe action unfavorites the entry's user; the position captured here is the
				// one removed on success.
				favorite(listData.get(position).getAnother_userId(),position);
				return true;
			}
		});
	}

	/**
	 * Fetches the page in the page field, which callers set to 1 through resetPage first, and then
	 * replaces the list rather than appending to it.
	 */
	final void initFavoriteList() {
		JsonRequest<FavoriteListJson> request = new JsonRequest<FavoriteListJson>(
				FavoriteListJson.class);
		request.setUrl(getUrl(page));

		spiceManager.a(request, new com.g.a.a.e.b.c_2<FavoriteListJson>() {

			@Override
			public void onRequestFailure(e spiceException) {
				toast(getStringByIds(R.string.load_data_faiture));
				
				spiceException.printStackTrace();
				if (ptrFrame.c()) {
					ptrFrame.d();
				}

				ptrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 400 ms after a failure, the error view appears only if nothing is on
						// screen, so a failed refresh keeps a list already loaded.
						if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
							errorView.setVisibility(View.VISIBLE);
						}
					}
				}, 400);
			}

			@Override
			public void onRequestSuccess(FavoriteListJson result) {
				// Rows are replaced only when WebConfig accepts the response status; otherwise the
				// old list stays.
				if (WebConfig.checkResponseStatus(result)) {
					fillAdapterToListView(result);

					errorView.setVisibility(View.GONE);
				}

				if (ptrFrame.c()) {
					ptrFrame.d();
				}
			}
		});
	}

	/**
	 * Rebuilds listData and a new adapter from the response; a null result leaves the list and
	 * paging state untouched.
	 */
	final void fillAdapterToListView(FavoriteListJson result) {
		if (result != null) {
			listData = WebConfig.getListJsonResult(result);

			adapter = com.jayfeng.lesscode.core.c_2.a(
					getActivity(),
					listData,
					R.layout.fragment_favorite_list_item,
					new com.jayfeng.lesscode.core.c_2.a_2<Favorite>() {
						@Override
						public View getView(int position, View convertView,
								com.jayfeng.lesscode.core.c_2.f holder, Favorite favorite) {
							ImageView img = (ImageView) holder.a(
									convertView, R.id.img);
							TextView name = (TextView) holder.a(
									convertView, R.id.name);
							TextView time = (TextView) holder.a(
									convertView, R.id.time);
							TextView profileText = (TextView) holder.a(convertView, R.id.profile_text);

							String avartUrl = WebConfig.sDomainMuaiImage
									+ favorite.getAnother_userImg();
							// The URL is stored in the tag of a reused row's image so the image
							// loads again only when the row now shows another user.
							if (img.getTag() == null
									|| !img.getTag().equals(avartUrl)) {
								WebConfig.showImageViewWithUrlByWidth(
										avartUrl,
										img,
										Config.IMAGE_AVATAR_CHAT_WIDTH,
										Config.getAvatarImageOptions());

								img.setTag(avartUrl);
							}

							// create_time is parsed as seconds and scaled to milliseconds, so
							// "1700000000" becomes 1700000000000; a value that is not a number
							// leaves the old text in the reused row.
							try {
								time.setText(TimeUtil
										.getDescTime(Long
												.parseLong(favorite
														.getCreate_time())
												* (long) 1000));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							name.setText(favorite.getAnother_userName());
							
							profileText.setText(Config.formatUserAgeHeightIncome(favorite.getAnother_age(), 
									favorite.getAnother_height(),favorite.getAnother_income()));
							
							return convertView;
						}
					});
			
			listView.setAdapter(adapter);

			// After 500 ms the empty view is shown for an empty list and then attached, so an
			// in-flight refresh does not flash it.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (listData == null || listData.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}

					listView.setEmptyView(emptyView);
				}
			}, 500);

			// Example: with page 1 loaded and hasMore false, the footer goes and scrolling will
			// not request page 2.
			if (!WebConfig.hasMore(result, page)) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}

				noMoreData = true;
			}
		}
	}

	private void moreFavoriteList() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;

		// The request targets page + 1, but page itself advances only in moreAdapterToListView, so
		// a failed load asks for the same page next time.
		int tempPage = page + 1;

		JsonRequest<FavoriteListJson> request = new JsonRequest<FavoriteListJson>(
				FavoriteListJson.class);
		request.setUrl(getUrl(tempPage));

		spiceManager.a(request, new com.g.a.a.e.b.c_2<FavoriteListJson>() {

			@Override
			public void onRequestFailure(e spiceException) {
				loadingMore = false;
				spiceException.printStackTrace();
			}

			@Override
			public void onRequestSuccess(FavoriteListJson result) {
				loadingMore = false;
				// Any code other than 200 drops the response, and page stays as it was.
				if (result.getCode() == 200) {
					moreAdapterToListView(result);
				}
			}
		});

	}

	/**
	 * Needs listData and adapter from an earlier fill, which holds because onScrollStateChanged
	 * does nothing while adapter is null.
	 */
	final void moreAdapterToListView(FavoriteListJson result) {
		if (result != null) {
			// The cast needs getResult to be a ListJson whose data is an ArrayList of Favorite;
			// any other shape throws ClassCastException here.
			for (Favorite favorite : (ArrayList<Favorite>) ((ListJson) result
					.getResult()).getData()) {
				// Entries that listData.contains already reports are skipped, so a row is not
				// repeated when pages overlap.
				if (!listData.contains(favorite)) {
					listData.add(favorite);
				}
			}
			
			adapter.notifyDataSetChanged();

			// Example: after page 2 is appended, page becomes 2 and hasMore is checked against 2.
			page++;

			if (!WebConfig.hasMore(result, page)) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footerView);
				}

				noMoreData = true;
			}
		}
	}

	final void resetPage() {
		page = 1;
		limit = PAGE_LIMIT;

		noMoreData = false;

		// Re-adds the footer only if it was removed, so it is never added twice.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
	}

	final void favorite(String mateId,final int position) {
		JsonRequest<StringJson> request = new JsonRequest<StringJson>(StringJson.class);
		// The false flag is passed to getUpdateFavoriteUrl for the current user and the chosen
		// mate.
		request.setUrl(WebConfig.getUpdateFavoriteUrl(Config.getUserId(), mateId, false));

		spiceManager.a(request,
				new com.g.a.a.e.b.c_2<StringJson>() {
					@Override
					public void onRequestFailure(e spiceException) {
						toast(getString(R.string.toast_update_failure_text));

						spiceException.printStackTrace();
					}

					@Override
					public void onRequestSuccess(
							StringJson result) {
						if (result.getCode() == 200) {
							// On success the row at the captured position is removed from the
							// shared listData and the adapter is told to redraw.
							if(listData != null && listData.size() > 0){
								listData.remove(position);
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Type 2 sends 2, type 1 sends 1, and every other type sends 0, each with the given page and
	 * the current limit.
	 */
	private String getUrl(int page) {
		if (favoriteType == 2) {
			return WebConfig.getFavoriteListUrl(Config.getUserId(), page,
					2, limit);
		} else if (favoriteType == PAY_TYPE_FAVORITED) {
			return WebConfig.getFavoriteListUrl(Config.getUserId(), page,
					PAY_TYPE_FAVORITED, limit);
		} else {
			return WebConfig.getFavoriteListUrl(Config.getUserId(), page,
					0, limit);
		}
	}

	/**
	 * 刷新用户权限列表
	 *
	 * @param event
	 */
	public void onEvent(UpdateUserPowerEvent event) {
		// The loading dialog opens only when the event asks for it, but both callbacks below
		// cancel it.
		if(event.isToast()){
			showLoadingDialog(getStringByIds(R.string.updating_your_power));
		}

		UserPresenter.getInstance().getUserPower(spiceManager, new PCallBack<UserPower>() {
			@Override
			public void onSuccess(UserPower result) {
				cancelLoadingDialog();
			}

			@Override
			public void onError(int code, String msg) {
				cancelLoadingDialog();

				toast(getStringByIds(R.string.toast_power_again_tip_text));
			}
		});
	}

	/**
	 * 更新收藏列表
	 *
	 * @param event
	 */
	public void onEvent(UpdateFavorite event) {
		// Same path as a pull-to-refresh: back to page 1, then reload.
		resetPage();
		initFavoriteList();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter == null) {
			return;
		}
		// The inner adapter's count excludes the footer, so with 20 items the footer sits at index
		// 20 and equals this value.
		int itemsLastIndex = adapter.getCount();

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Paging starts only when scrolling stops with the footer row last on screen and more
			// pages remain.
			if (visibleLastIndex == itemsLastIndex) {
				if (!noMoreData) {
					moreFavoriteList();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: rows 15 through 20 visible gives 15 + 6 - 1 = 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
