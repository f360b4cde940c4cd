/*
 * Shows a paged list of users matching search filters taken from the launching Intent, fetched
 * through UserPresenter. Refreshing resets paging and asks for page one. An idle scroll that
 * reaches the footer row asks for the next page, and its results are merged into the same list.
 * Each row shows the user's media flags, avatar and basic details, plus a hello button whose
 * LikeClickListener sends a like message over the web socket. After a hello is recorded, or when a
 * HelloEvent arrives on the EventBus, the list is redrawn so each row shows its current hello
 * state.
 */
package com.bridevo.base.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.HelloEvent;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.swipemenu.SwipeMenuListView;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends ExtendBaseActivity implements AbsListView.OnScrollListener {

    /**
     * Request manager passed to every getUserList call; the lifecycle methods below call it on
     * start and stop.
     */
    protected c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Rows currently shown. A first-page load replaces this reference and later pages append to
     * it, so the adapter built over it sees the appended rows.
     */
    protected List<User> listData;
    protected BaseAdapter adapter;
    protected SwipeMenuListView listView;
    protected PtrClassicFrameLayout ptrFrame;

    protected View errorView;
    protected View footerView;
    protected EmptyView emptyView;
    /**
     * Position of the last visible row, counting the footer, as last set by onScroll.
     */
    protected int visibleLastIndex;
    /**
     * Starts true so no load-more can fire until resetPage clears it; it is set true again once
     * WebConfig.hasMore reports no further pages.
     */
    protected boolean noMoreData = true;
    /**
     * Last page loaded into listData; moreNetworkData asks for page + 1.
     */
    protected int page = 1;
    /**
     * Page size sent with each request; it starts at 100, but resetPage sets it to 18 before every
     * refresh.
     */
    protected int limit = 100;
    protected LikeClickListener likeClickListener = new LikeClickListener();

    /**
     * Search filters read from the Intent in onCreate; formatConditionHashMap sends only the
     * non-empty ones.
     */
    protected String age;
    protected String addr;
    protected String height;
    protected boolean wechat;
    protected String edu;
    protected String income;
    protected String location;
    protected String sign;
    protected String house;
    protected String car;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);
        // Registered here and unregistered in onDestroy, so onEvent receives HelloEvent for the
        // whole life of the activity.
        EventBus.getDefault().register(this);

        this.age = getIntent().getStringExtra("user_age");
        this.addr = getIntent().getStringExtra("user_addr");
        this.height = getIntent().getStringExtra("user_height");
        this.wechat = getIntent().getBooleanExtra("user_wechat", false);
        this.edu = getIntent().getStringExtra("user_edu");
        this.income = getIntent().getStringExtra("user_income");
        this.location = getIntent().getStringExtra("user_location");
        this.sign = getIntent().getStringExtra("user_sign");
        this.house = getIntent().getStringExtra("user_house");
        this.car = getIntent().getStringExtra("user_car");

        this.initHeaderView(getTitle().toString(), true);

        this.initView();
    }

    private void initView() {
        this.initListViewPullHeader();

        this.listView = (SwipeMenuListView) ac.a(this, R.id.listview);
        this.errorView = ac.a(this, R.id.error);
        // The footer is inflated once and reused, so resetPage can add it back after it is removed
        // when the data runs out.
        this.footerView = LayoutInflater.from(this).inflate(R.layout.app_list_footer, null, false);
        this.emptyView = (EmptyView) ac.a(this, R.id.empty);
        this.emptyView.setEmptyText(R.string.empty_search_list);

        this.listView.addFooterView(this.footerView);
        this.listView.setOnScrollListener(new com.f.a.b.f.c_2(d_2.a(), true, true, this));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A click on the footer has position equal to listData.size(), so this check keeps
                // footer clicks from opening a profile.
                if (position >= 0 && position < listData.size()) {
                    User user = listData.get(position);
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), getString(R.string.class_profile_activity));
                    intent.putExtra("user_id", user.getId());
                    intent.putExtra("user_name", user.getUser_name());
                    intent.putExtra("user_img", user.getImg());
                    intent.putExtra("user_age", user.getAge());
                    intent.putExtra("user_height", user.getHeight());
                    intent.putExtra("user_addr", user.getAddr());
                    intent.putExtra("user_income", user.getIncome());
                    intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
                    startActivity(intent);
                }
            }
        });

        this.ptrFrame = (PtrClassicFrameLayout) ac.a(this, R.id.fragment_rotate_header_with_listview_frame);
        this.ptrFrame.setLastUpdateTimeRelateObject(SearchResultActivity.this);
        // A refresh resets paging to page one, re-adds the footer, reloads the list and hides the
        // error view.
        this.ptrFrame.setPtrHandler(new b_2() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 ptrFrameLayout) {
                resetPage();
                requestNetworkData();

                errorView.setVisibility(View.GONE);
            }

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                // Reports refresh as allowed only while the error view is visible; it returns
                // false whenever that view is GONE.
                if (errorView.getVisibility() == View.GONE) {
                    return false;
                }

                return true;
            }
        });

        this.ptrFrame.setHeaderView(listViewPullHeader);
        this.ptrFrame.a(listViewPullHeader);
        this.ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 100);
    }

    /**
     * 网络数据请求
     */
    protected void requestNetworkData() {
        // The filter map is rebuilt on every request, so it always matches the current field
        // values.
        HashMap<String, String> conditionHashMap = this.formatConditionHashMap();

        UserPresenter.getInstance().getUserList(this.spiceManager, new PPageCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> data, PagerJson pager) {
                fillAdapterToListView(data, pager);
                errorView.setVisibility(View.GONE);

                // The same check-then-call on the frame runs on both success and error, so the
                // refresh state ends whichever way the request finishes.
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                x.a(getApplicationContext(), getStringByIds(R.string.load_data_faiture));
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }

                // The 400 ms delay lets the adapter settle before the check; the error view
                // appears only if the list has no adapter or no rows, so a failed refresh keeps
                // rows already on screen.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }
        }, 0, this.page, this.limit, conditionHashMap);
    }

    /**
     * 将网络数据填充到listview上
     */
    protected void fillAdapterToListView(final List<User> data, PagerJson pager) {
        // A null result shows the empty view after 200 ms, but only if nothing was loaded before,
        // so an earlier list stays on screen.
        if (data == null) {
            // 数据加载失败或数据为空
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listData == null || listData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setEmptyView(emptyView);
                }
            }, 200);
        } else {
            // Non-null data replaces the whole list and builds a new adapter, discarding any pages
            // loaded before.
            listData = data;

            adapter = com.jayfeng.lesscode.core.c_2.a(SearchResultActivity.this, listData, R.layout.home_fragment_main_list_item_right, new com.jayfeng.lesscode.core.c_2.a_2<User>() {
                @Override
                public View getView(int i, View view, com.jayfeng.lesscode.core.c_2.f holder, User data) {

                    ImageView imgView = (ImageView) holder.a(view, R.id.img);
                    ImageView hiLikeView = (ImageView) holder.a(view, R.id.hi_like);
                    TextView titleView = (TextView) holder.a(view, R.id.title);

                    TextView ageView = (TextView) holder.a(view, R.id.age);
                    TextView heightView = (TextView) holder.a(view, R.id.height);
                    TextView addressView = (TextView) holder.a(view, R.id.address);
                    TextView distanceView = (TextView) holder.a(view, R.id.distance);

                    ImageView audioBgView = (ImageView) holder.a(view, R.id.audio_bg1);
                    ImageView videoBgView = (ImageView) holder.a(view, R.id.video_bg1);

                    // Video takes precedence over audio. A URL counts only when it is non-empty
                    // and not "0", so a user with both shows only the video marker.
                    if (data != null) {
                        // 视频，语音
                        if (!TextUtils.isEmpty(data.getVideo_url()) && !"0".equals(data.getVideo_url())) {
                            videoBgView.setVisibility(View.VISIBLE);
                            audioBgView.setVisibility(View.GONE);
                        } else {
                            videoBgView.setVisibility(View.GONE);

                            if (!TextUtils.isEmpty(data.getAudio_url()) && !"0".equals(data.getAudio_url())) {
                                audioBgView.setVisibility(View.VISIBLE);
                            } else {
                                audioBgView.setVisibility(View.GONE);
                            }
                        }

                        // img
                        String imgUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + data.getImg(), j.a(160f));
                        // The loaded URL is stored as the view's tag, so a recycled row showing
                        // the same image skips a second load.
                        if (imgView.getTag() == null || !imgView.getTag().equals(imgUrl)) {
                            d_2.a().a(imgUrl, imgView);
                            imgView.setTag(imgUrl);
                        }
                        imgView.setVisibility(View.VISIBLE);

                        titleView.setText(data.getUser_name());
                        distanceView.setText(data.getAddr());
                        // A height of "0" hides the view; any other value is shown with "cm"
                        // added, such as "170" becoming "170cm".
                        if ("0".equals(data.getHeight())) {
                            heightView.setVisibility(View.GONE);
                        } else {
                            heightView.setText(data.getHeight() + "cm");
                            heightView.setVisibility(View.VISIBLE);
                        }
                        // The row's address view shows the education value and is hidden when that
                        // value is empty. The distance view shows addr.
                        if (TextUtils.isEmpty(data.getEdu())) {
                            addressView.setVisibility(View.GONE);
                        } else {
                            addressView.setVisibility(View.VISIBLE);
                            addressView.setText(data.getEdu());
                        }

                        // Rows that were already greeted show the "on" icon, are disabled and get
                        // no click listener. The User is stored as the view's tag for
                        // LikeClickListener to read.
                        boolean hiLiked = HelloBusiness.isHelloed(data.getId());
                        hiLikeView.setImageResource(hiLiked ? R.mipmap.hi_on_big : R.mipmap.hi_off_big);
                        hiLikeView.setEnabled(!hiLiked);
                        hiLikeView.setOnClickListener(hiLiked ? null : likeClickListener);
                        hiLikeView.setTag(data);
                    }

                    return view;
                }
            });

            listView.setAdapter(adapter);

            // With no further pages the footer is removed and noMoreData blocks load-more.
            // Otherwise both stay as resetPage left them.
            if (!WebConfig.hasMore(pager, page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }

            // After 500 ms the empty view is shown if the loaded list is empty, and it is
            // registered as the list's empty view.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setEmptyView(emptyView);
                }
            }, 500);
        }
    }

    /**
     * 上拉加载更多
     */
    protected void moreNetworkData() {
        // The requested page is captured here, and page itself changes only after a successful
        // response.
        final int morePage = this.page + 1;

        HashMap<String, String> conditionHashMap = this.formatConditionHashMap();

        UserPresenter.getInstance().getUserList(this.spiceManager, new PPageCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> data, PagerJson pager) {
                // This sets page back to the page in force when the request was made.
                // moreAdapterToListView then increments it only when data is non-null. Example:
                // page 1 asks for 2, page becomes 1 again, then 2 after appending. On error, page
                // is unchanged, so the next idle scroll asks for the same page again.
                page = morePage - 1;
                moreAdapterToListView(data, pager);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                x.a(getApplicationContext(), getStringByIds(R.string.load_data_faiture));
            }
        }, 0, morePage, this.limit, conditionHashMap);
    }

    /**
     * 将更多网络数据追加到listview上
     */
    protected void moreAdapterToListView(final List<User> data, PagerJson pager) {
        if (data != null) {
            for (User user : data) {
                // Duplicates are skipped through User.equals, so a user already shown from an
                // earlier page is not added twice.
                if (!listData.contains(user)) {
                    listData.add(user);
                }
            }

            // page has not been incremented yet, so page + 1 is the page just appended.
            if (!WebConfig.hasMore(pager, page + 1)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }

                noMoreData = true;
            }

            adapter.notifyDataSetChanged();
            this.page++;
        }
    }

    /**
     * Called at the start of every refresh: back to page one with a page size of 18, load-more
     * enabled, and the footer re-added if an earlier load removed it.
     */
    protected void resetPage() {
        this.page = 1;
        this.limit = 18;
        noMoreData = false;
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (adapter == null) {
            return;
        }
        int itemsLastIndex = adapter.getCount();
        // The adapter count leaves out the footer, so the footer's position equals that count.
        // Example: 18 users put the footer at position 18, and when it is the last visible row,
        // visibleLastIndex is 18. A load then starts only if the list is idle and more data is
        // allowed.
        if (i == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !noMoreData) {
            this.moreNetworkData();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 and 8 visible gives a last index of 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 整合搜索值
     */
    protected HashMap<String, String> formatConditionHashMap() {
        HashMap<String, String> conditionHashMap = new HashMap<>();

        // sex is always sent, taken from Config.getRevertSex(). Each other filter is added only
        // when non-empty. Example: with only age set to "20-30", the map holds sex and age.
        conditionHashMap.put("sex", Config.getRevertSex());

        if (!TextUtils.isEmpty(this.age)) {
            conditionHashMap.put("age", this.age);
        }
        if (!TextUtils.isEmpty(this.addr)) {
            conditionHashMap.put("addr", this.addr);
        }
        if (!TextUtils.isEmpty(this.height)) {
            conditionHashMap.put("height", this.height);
        }

        // A checked wechat filter is sent as the value "0". When unchecked, the key is left out.
        if (this.wechat) {
            conditionHashMap.put("wechat", "0");
        }

        if (!TextUtils.isEmpty(this.edu)) {
            conditionHashMap.put("edu", this.edu);
        }

        if (!TextUtils.isEmpty(this.income)) {
            conditionHashMap.put("income", this.income);
        }

        if (!TextUtils.isEmpty(this.location)) {
            conditionHashMap.put("location", this.location);
        }

        if (!TextUtils.isEmpty(this.sign)) {
            conditionHashMap.put("sign", this.sign);
        }

        if (!TextUtils.isEmpty(this.house)) {
            conditionHashMap.put("house", this.house);
        }

        if (!TextUtils.isEmpty(this.car)) {
            conditionHashMap.put("car", this.car);
        }

        return conditionHashMap;
    }

    @Override
    public void onStart() {
        this.spiceManager.a(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (this.spiceManager.b()) {
            this.spiceManager.c();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called through the EventBus registration made in onCreate. It redraws the rows so each hello
     * button reads HelloBusiness again, and it does nothing before the first adapter exists.
     */
    public void onEvent(HelloEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the running scale animation; the grow animation replaces it with the shrink animation
     * at its peak.
     */
    protected ValueAnimator likeValueAnimator;

    /**
     * Handles taps on a row's hello button, reading the row's User from the view tag set in
     * getView. ValueAnimator and setScaleX need API 11, which is why that path is behind the SDK
     * check below.
     */
    @TargetApi(11)
    class LikeClickListener extends com.jayfeng.lesscode.core.a.a_2 {
        @Override
        public void throttleClick(final View view) {
            // Disabled at once, so repeat taps cannot send a second hello while the message and
            // animation are in progress.
            view.setEnabled(false);

            event("search_gouda");

            final User user = (User) view.getTag();

            // A user marked hot ("1") can only be greeted when Config.haveUserPower(4) passes.
            // Otherwise the VIP dialog is shown and nothing is sent.
            if ("1".equals(user.getHot()) && !Config.haveUserPower(4)) {
                showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "hot");
            } else {
                // The helper returns two strings: index 0 is the message content and index 1 is
                // the likey value.
                final String[] sayHi = UserBusiness.getHelloMessageByUser();

                Message likeMsg = new Message();
                likeMsg.setType("message");
                likeMsg.setMedia("like");
                likeMsg.setContent(sayHi[0]);
                likeMsg.setTo_client_id(user.getId());
                likeMsg.setImg(user.getImg());
                likeMsg.setUser_name(user.getUser_name());
                likeMsg.setLikey(sayHi[1]);
                WebSocketManager.sendMessage(likeMsg);

                // The hello is recorded before the list is redrawn, so the refresh can show this
                // row as already greeted.
                HelloBusiness.recordHello(user.getId());

                // Before API 11 the list is redrawn at once with no animation.
                if (Build.VERSION.SDK_INT < 11) {
                    adapter.notifyDataSetChanged();
                } else {
                    likeValueAnimator = ValueAnimator.ofFloat(1.0f, 1.5f);
                    likeValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float scale = (Float) animator.getAnimatedValue();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            // The grow animation (1.0 to 1.5, 150 ms) starts the shrink animation
                            // when it reaches 1.5. The shrink (1.5 to 1.0, 150 ms) redraws the
                            // list when it reaches 1.0.
                            if (scale == 1.5f) {
                                likeValueAnimator = ValueAnimator.ofFloat(1.5f, 1.0f);
                                likeValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        float scale = (Float) animator.getAnimatedValue();
                                        view.setScaleX(scale);
                                        view.setScaleY(scale);

                                        if (scale == 1.0f) {
                                            adapter.notifyDataSetChanged();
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
    }

}
