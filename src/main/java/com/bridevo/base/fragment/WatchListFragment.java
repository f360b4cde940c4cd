/*
 * Displays a paged list of Favorite records for the current user: those watching the user or those
 * the user watches, chosen by the state argument. Pull-to-refresh calls resetPage and then
 * initPresentList, whose page-1 result goes to fillAdapterToListView and replaces the adapter. An
 * idle scroll that reaches the footer calls moreFavoriteList, whose page+1 result
 * moreAdapterToListView appends to listData. The page, noMoreData and loadingMore fields are
 * shared by both paths: together they gate load-more and stop it once WebConfig.hasMore reports
 * the end. Requests go through spiceManager, which onStart hands the activity and onStop stops
 * through stopSpiceManager.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.f.a.b.f.c_2;
import com.g.a.a.c.a.e;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Favorite;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.FavoriteListJson;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.widget.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.List;

/**
 * 关注列表：关我的 or 我关注
 */
public class WatchListFragment extends ExtendBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Sent as the limit argument of every list URL, both for the first page and for load-more.
     */
    private static final int PAGE_LIMIT = 20;  // 分页参数
    int state;  // 状态：关注我者 或 我关注的
    public static int STATE_Watchme = 0;
    public static int STATE_MeWatch = 1;
    
    PtrClassicFrameLayout ptrFrame;
    ListView listView;
    EmptyView emptyView;
    View errorView;
    private View footerView;

    List<Favorite> listData;
    private BaseAdapter adapter;

    private boolean noMoreData = false;  // 无更多数据
    private boolean loadingMore = false;  // 正在加载更多
    private int page = 1;  // 分页ID
    /**
     * Position of the last visible row, written by onScroll and compared with the adapter count in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;


    public WatchListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// A missing "state" argument gives 0, which equals STATE_Watchme.
    	state = getArguments().getInt("state");
        View view = inflater.inflate(R.layout.fragment_present_list, container, false);

        initLoadingDialog();

        initListViewPullHeader();

        // 初始化视图
        listView = (ListView) ac.a(view, R.id.listview);
        emptyView = (EmptyView) ac.a(view, R.id.empty);
        errorView = ac.a(view, R.id.error);
        // Default text only; fillAdapterToListView sets the text again by state whenever the list
        // comes back empty.
        emptyView.setEmptyText("竟然没有人关注，快去完善资料吧");

        // listView尾部
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_footer, null, false);
        // The footer sits at the position just after the last data row, which is the position
        // onScrollStateChanged waits for; resetPage puts it back after hasMore has removed it.
        listView.addFooterView(footerView);

        ptrFrame = (PtrClassicFrameLayout) ac.a(view, R.id.fragment_rotate_header_with_listview_frame);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // 注册监听
        listView.setOnScrollListener(new c_2(d_2.a(), true, true, this));
        

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new b_2() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // resetPage must run first so that the URL is built with page 1 and the footer is
                // restored before the new result arrives.
                resetPage();
                initPresentList();
                errorView.setVisibility(View.GONE);
            }

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setHeaderView(listViewPullHeader);
        ptrFrame.a(listViewPullHeader);
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 100);
    }

    final void initPresentList() {
    	JsonRequest<FavoriteListJson> request=new JsonRequest<>(FavoriteListJson.class);
    	// STATE_Watchme maps to 2 and every other state maps to 0 in the URL, so with page 1 the
    	// request asks for the first 20 records of that kind.
    	request.setUrl(WebConfig.getFavoriteListUrl(Config.getUserId(), page, state == STATE_Watchme ? 2 : 0, PAGE_LIMIT));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<FavoriteListJson>() {

            @Override
            public void onRequestFailure(e exception) {
                exception.printStackTrace();
                // The same c()/d() pair also ends the success path, so the refresh header is
                // handled whichever way the request finishes.
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
                // The error view appears only when no rows are shown; after a failed refresh, rows
                // that were already loaded stay on screen.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean noData = listView.getAdapter() == null || listView.getAdapter().getCount() == 0;
                        if (noData) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }

            @Override
            public void onRequestSuccess(FavoriteListJson result) {
                // When checkResponseStatus fails, the current list and the error view are left as
                // they were.
                if(WebConfig.checkResponseStatus(result)){
                    fillAdapterToListView(result);
                    errorView.setVisibility(View.GONE);
                }

                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initPresentList();

    }

    final void fillAdapterToListView(FavoriteListJson result) {
        if(result!=null){
            listData = ((ListJson<Favorite>)result.getResult()).getData();
            // A new adapter is built on each fill, so a refresh drops every page that load-more
            // appended before.
            adapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), listData, R.layout.home_fragment_main_list_item_right, new com.jayfeng.lesscode.core.c_2.a_2<Favorite>() {
                @Override
                public View getView(int position, View view, com.jayfeng.lesscode.core.c_2.f viewHolder, Favorite data) {
                    d_2.a().a(WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + data.getAnother_userImg(), j.a(160f)), (ImageView) viewHolder.a(view, R.id.img));
                    ((TextView) viewHolder.a(view, R.id.title)).setText(data.getAnother_userName());
                    ((TextView) viewHolder.a(view, R.id.age)).setText(data.getAnother_age() + "岁");
                    // A height of "0" hides the field, as the other lists show it.
                    TextView heightView = (TextView) viewHolder.a(view, R.id.height);
                    heightView.setText(data.getAnother_height() + "cm");
                    // The visibility is set on each bind because list rows are reused, and a
                    // recycled row may still carry the previous row's state.
                    heightView.setVisibility("0".equals(data.getAnother_height()) ? View.GONE : View.VISIBLE);
                    return view;
                }
            });
            listView.setAdapter(adapter);
            // Checked 500 ms later; the empty text differs between the two states.
            listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(listData == null  ||  listData.size() == 0 ){
                        emptyView.setVisibility(View.VISIBLE);
						if(state == STATE_Watchme){
							emptyView.setEmptyText("竟然没有人关注，快去完善资料吧");
						}else{
							emptyView.setEmptyText("咦？竟然没有人关注别人，快去看看吧！");
						}
                    }
					// Set even when the list has data, because ListView shows the empty view only
					// while the adapter has no items.
					listView.setEmptyView(emptyView);
                    
				}
			}, 500);
            
            // Once no more data remains, the footer is removed, so the last visible index can no
            // longer reach the adapter count, and noMoreData also blocks load-more.
            if(!WebConfig.hasMore(result, page)){   // 无更多数据
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView); // 移除底部progressbar
                }
                noMoreData = true;
            }
        }
    }

    /**
     * 加载更多
     */
    private void moreFavoriteList() {
        // page is not changed here; it advances only in moreAdapterToListView, so a failed request
        // leaves the same next page to be tried again.
        int nextpage = page + 1;
        loadingMore = true;
        JsonRequest<FavoriteListJson> request=new JsonRequest<>(FavoriteListJson.class);
    	request.setUrl(WebConfig.getFavoriteListUrl(Config.getUserId(), nextpage, state == STATE_Watchme ? 2 : 0, PAGE_LIMIT));

        spiceManager.a(request, new com.g.a.a.e.b.c_2<FavoriteListJson>() {
            @Override
            public void onRequestFailure(e exception) {
            	// Clearing the flag on failure lets the next idle scroll at the bottom retry.
            	loadingMore = false;
            	x.a(getActivity(), "加载失败");
                exception.printStackTrace();
            }

            @Override
            public void onRequestSuccess(FavoriteListJson result) {
                loadingMore = false;
                // A response is appended only when its code is exactly 200; in every case
                // loadingMore is already cleared.
                if (result.getCode() == 200) {
                    moreAdapterToListView(result);
                }
            }
        });
    }

    /**
     * 加载更多 适配到视图
     */
    final void moreAdapterToListView(FavoriteListJson result) {
        if (result!=null) {
            for (Favorite favorite : ((ListJson<Favorite>)result.getResult()).getData()) {
                // contains relies on Favorite's equals, so a record already in the list is skipped
                // when pages overlap.
                if (!listData.contains(favorite) ) {
                	listData.add(favorite);
                }
            }
            adapter.notifyDataSetChanged();  // 通知view更新

            // 分页设置
            page++;
            if(!WebConfig.hasMore(result, page)){
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView); // 移除底部progressbar
                }
                noMoreData = true;
            }
        }
    }

    /**
     * 重置page
     */
    final void resetPage() {
        page = 1;  // 分页参数重置
        noMoreData = false;
        // The footer is added only when none is present, so repeated refreshes never attach it
        // twice.
        if(listView.getFooterViewsCount() == 0){
            listView.addFooterView(footerView); // 添加listView脚部
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No load-more can happen before the first successful fill creates the adapter.
        if (adapter == null) {
            return;
        }
        int itemsLastIndex = adapter.getCount();  // 数据集条数，即尾部视图的位置
        // Example: with 20 data rows and the footer at position 20, stopping with visibleLastIndex
        // 20 while more data remains and no load is running calls moreFavoriteList.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !noMoreData && !loadingMore) {   // 滚动到底部，无滚动 并且是可见的最后一项 && 有更多数据
            moreFavoriteList();  // 向服务器请求数据
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 12 with 9 visible rows gives 12+9-1=20, the footer position
        // for a 20-row list.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onStart() {
        // Reset on each start so that a flag left set before stopSpiceManager in onStop does not
        // block load-more afterwards.
        loadingMore = false;
        spiceManager.a(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
         stopSpiceManager();
        super.onStop();
    }


}
