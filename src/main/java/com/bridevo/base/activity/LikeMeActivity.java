/*
 * Shows people fetched from a web service in a pull-to-refresh list, with paging. Pulling down
 * resets paging and reloads page 1 through initPersonalsList, and fillAdapterToListView replaces
 * the whole list. Scrolling until the footer is the last visible row loads the next page through
 * morePersonalsList, and moreAdapterToListView appends it. The fields page, noMoreData,
 * loadingMore and listData are shared by the network callbacks and the scroll listener. Tapping a
 * row opens a profile screen with that person's fields as intent extras.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Personals;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.PersonalsListJson;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.swipemenu.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.List;

public class LikeMeActivity extends ExtendBaseActivity implements AbsListView.OnScrollListener {
    PtrClassicFrameLayout ptrFrame;
    SwipeMenuListView listView;
    private BaseAdapter adapter;
    List<Personals> listData;
    private c_2 spiceManager = new c_2(
            HttpClientSpiceService.class);
    private static final int PAGE_LIMIT = 20;
    /**
     * Set once hasMore reports no further pages, and cleared only by resetPage; while true,
     * scrolling never starts another page load.
     */
    private boolean noMoreData = false;
    /**
     * True while a next-page request is in flight, so repeated idle scrolls at the footer cannot
     * request the same page twice; both callbacks and onStop clear it.
     */
    private boolean loadingMore = false;
    private View footerView;
    /**
     * ListView position of the last visible row, including the footer, written by onScroll and
     * read by onScrollStateChanged.
     */
    private int visibleLastIndex;
    /**
     * The highest page already shown; it starts at 1 and only moves forward after a later page has
     * been appended.
     */
    private int page = 1;
    private int limit = PAGE_LIMIT;
    EmptyView emptyView;
    View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_me);
        initHeaderView(getTitle().toString(), true);

        initListViewPullHeader();

        listView = ac.a(this, R.id.listview);
        emptyView = ac.a(this, R.id.empty);
        errorView = ac.a(this, R.id.error);
        emptyView.setEmptyText(R.string.empty_likeme_list);

        // The footer is inflated once and reused: it is removed when no pages remain and re-added
        // by resetPage.
        footerView = LayoutInflater.from(this).inflate(R.layout.app_list_footer, null, false);
        listView.addFooterView(footerView);

        listView.setOnScrollListener(new com.f.a.b.f.c_2(d_2.a(), true, true,
                this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions also count the footer, which sits at listData.size(), so tapping it
                // opens nothing.
                if(position>=0 && position<listData.size()){
                    Intent intent = new Intent();
                    // The target activity is named by a string resource rather than a class
                    // literal.
                    intent.setClassName(getPackageName(), getString(R.string.class_profile_activity));
                    intent.putExtra("user_id", listData.get(position).getId());
                    intent.putExtra("user_name", listData.get(position).getUser_name());
                    intent.putExtra("user_img", listData.get(position).getImg());
                    intent.putExtra("user_age", listData.get(position).getAge());
                    intent.putExtra("user_height", listData.get(position).getHeight());
                    intent.putExtra("user_addr", listData.get(position).getAddr());
                    intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
                    startActivity(intent);
                }



            }

        });


        ptrFrame = (PtrClassicFrameLayout) ac.a(this, R.id.fragment_rotate_header_with_listview_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new b_2() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // Paging is reset before the request is built, so getUrl asks for page 1 with the
                // default limit.
                resetPage();
                initPersonalsList();
                errorView.setVisibility(View.GONE);
            }

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                // A pull starts a refresh only when checkContentCanBePulledDown allows it for the
                // list.
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }
        });


        // header
        ptrFrame.setHeaderView(listViewPullHeader);
        ptrFrame.a(listViewPullHeader);

        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 100);

    }

    /**
     * Requests the current page, which is 1 after resetPage. A code-200 success replaces every
     * row. A failure shows a toast and keeps any rows already shown.
     */
    final void initPersonalsList(){
        JsonRequest request_personals = new JsonRequest(
                PersonalsListJson.class);
        request_personals.setUrl(getUrl(page));
        spiceManager.a(request_personals,
                new com.g.a.a.e.b.c_2<PersonalsListJson>() {

                    @Override
                    public void onRequestFailure(e arg0) {
                        x.a(getApplicationContext(), getResources().getString(R.string.toast_favorite_data_failure_text));
                        arg0.printStackTrace();
                        if (ptrFrame.c()) {
                            ptrFrame.d();
                        }
                        // After 400 ms the error view appears only if the list still has no rows,
                        // so a failed refresh over existing data shows just the toast.
                        ptrFrame.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // for empty view show
                                if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 400);
                    }

                    @Override
                    public void onRequestSuccess(PersonalsListJson result) {
                        // Any other code leaves the current rows and the error view untouched.
                        if (result.getCode() == 200) {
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
     * Replaces listData with the page's data and builds a new adapter over that same list object;
     * a null result changes nothing. The cast assumes getResult holds a ListJson of Personals.
     */
    final void fillAdapterToListView(PersonalsListJson users) {

        if (users != null) {
            listData = ((ListJson<Personals>)users.getResult()).getData();
            adapter = com.jayfeng.lesscode.core.c_2.a(this, listData, R.layout.likes_list_item, new com.jayfeng.lesscode.core.c_2.a_2<Personals>() {

                @Override
                public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f holder, Personals personal) {
                    TextView usernameView = holder.a(convertView, R.id.username_texv);
                    ImageView imageView = holder.a(convertView, R.id.img);
                    View divider = holder.a(convertView, R.id.divider);
                    // An image request is made only when an ImageView is bound to a different
                    // image; the view carries its current image URL as its tag.
                    String imageUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + personal.getImg(), Config.IMAGE_AVATAR_CHAT_WIDTH);
                    if (imageView.getTag() == null || !imageView.getTag().equals(imageUrl)) {
                        d_2.a().a(imageUrl, imageView, Config.getAvatarImageOptions());
                        imageView.setTag(imageUrl);
                    }

                    usernameView.setText(personal.getUser_name());
                    // The divider is hidden only on the last row: with 3 rows, positions 0 and 1
                    // show it and position 2 hides it.
                    divider.setVisibility(position==listData.size()-1?View.GONE:View.VISIBLE);

                    return convertView;
                }
            });
            // Refresh preview ListView
            listView.setAdapter(adapter);
            // After 500 ms the empty view is shown if the page had zero rows, and it is also
            // registered as the list's empty view for later changes.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listData.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setEmptyView(emptyView);
                }
            }, 500);

            // When hasMore says this page was the last, the footer goes and noMoreData blocks
            // scroll loading until the next refresh.
            if(!WebConfig.hasMore(users, page)){
                // 无更多数据情况使用
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }

        }

    }

    /**
     * Asks for page + 1 without changing page. If the request fails, page stays put, so the next
     * idle scroll at the footer retries the same page.
     */
    private void morePersonalsList(){
        final int nextPage = page + 1;
        loadingMore = true;
        JsonRequest request_personals = new JsonRequest(
                PersonalsListJson.class);
        request_personals.setUrl(getUrl(nextPage));
        spiceManager.a(request_personals,
                new com.g.a.a.e.b.c_2<PersonalsListJson>() {

                    @Override
                    public void onRequestFailure(e arg0) {
                        loadingMore = false;
                        x.a(
                                getApplicationContext(),
                                getStringByIds(R.string.toast_delete_failure_text));
                        arg0.printStackTrace();
                    }

                    @Override
                    public void onRequestSuccess(PersonalsListJson result) {
                        loadingMore = false;

                        if (result.getCode() == 200) {
                            moreAdapterToListView(result);
                        }
                    }

                });
    }

    /**
     * Appends to the list the adapter already holds, so notifyDataSetChanged is enough. This path
     * is reached only after an adapter exists, so listData and adapter are set.
     */
    final void moreAdapterToListView(PersonalsListJson users){
        if (users != null) {
            List<Personals> moreList = ((ListJson<Personals>)users.getResult()).getData();
            listData.addAll(moreList);

            // Refresh
            adapter.notifyDataSetChanged();

            // page advances only after the rows are appended, and hasMore sees the new value: with
            // page 1 shown, page 2 arrives, page becomes 2, then hasMore(users, 2) decides.
            page++;
            if(!WebConfig.hasMore(users, page)){
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }
        }
    }

    /**
     * Undoes the end-of-data state; the footer is added only when absent, so repeated refreshes
     * never stack two footers.
     */
    final void resetPage(){
        page = 1;
        limit = PAGE_LIMIT;
        noMoreData = false;

        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    private String getUrl(int p) {
        // Every page request uses the current limit, which resetPage restores to PAGE_LIMIT.
        return WebConfig.getUserRersonalsListeUrl(1, p, limit);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        // getCount excludes the footer, so it equals the footer's ListView position: with 20 rows
        // the footer is position 20.
        int itemsLastIndex = adapter.getCount(); // position of the footer view

        // Loads more only when scrolling has stopped with the footer as the last visible row, data
        // may remain, and no load is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex
                && !noMoreData && !loadingMore) {
            morePersonalsList();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first visible 12 with 9 visible rows gives 20, which is the footer when
        // there are 20 rows.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    protected void onStart() {
        // The spice manager is given this activity before the rest of start-up, and onStop
        // releases it.
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        // Cleared on stop so a flag left set by an unfinished request cannot block scroll loading
        // after the activity returns.
        loadingMore = false;
        super.onStop();
    }
}
