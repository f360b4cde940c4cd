/*
 * Shows a paged list of users filtered by a sex value from Config, opens a user's profile on tap,
 * and sends a one-tap greeting from each row. A pull-to-refresh handler resets paging and calls
 * requestNetworkData, whose success replaces listData and builds a new adapter. An idle scroll on
 * the last row calls moreNetworkData, which fetches page + 1 and appends only users not already
 * listed. The fields page, noMoreData and loadingMore are shared by these paths and gate one
 * another. A greeting click records the hello, saves a Conversation, posts the message and
 * animates the button before the list is redrawn.
 */
package com.bridevo.base.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.f.a.b.f.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.HelloEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.HeaderView;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.HashMap;
import java.util.List;

public class HomeNearbyFragment extends ExtendBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Default page size sent with every list request; resetPage puts limit back to this value on
     * each refresh.
     */
    public static final int NEARBY_PAGE_LIMIT = 100;
    private View footerView;
    /**
     * Index of the last row on screen, written by onScroll and compared in onScrollStateChanged
     * against the adapter's last index.
     */
    private int visibleLastIndex;

    /**
     * Once true, scroll paging stops until resetPage clears it on the next refresh.
     */
    private boolean noMoreData = false;
    /**
     * True while a page + 1 request is in flight, so further idle scrolls at the bottom don't
     * start a second one; cleared on success, on error and in onStart.
     */
    private boolean loadingMore = false;
    /**
     * Last page merged into listData: starts at 1, grows only after a successful append, and
     * returns to 1 on refresh.
     */
    private int page = 1;
    private int limit = NEARBY_PAGE_LIMIT;

    protected ListView listView;
    protected BaseAdapter adapter;
    /**
     * Backs the current adapter: replaced whole by fillAdapterToListView and extended in place by
     * moreAdapterToListView, which is why notifyDataSetChanged alone shows appended rows.
     */
    protected List<User> listData;
    protected ValueAnimator likeValueAnimator;
    protected HeaderView headerView;
    /**
     * One listener shared by every row's like button; each row's User reaches it through the view
     * tag set in getView.
     */
    protected LikeClickListener likeClickListener = new LikeClickListener();

    View errorView;

    PtrClassicFrameLayout ptrFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent can run before any adapter
        // exists and must check for null.
        registEventBus();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before ptrFrame is set up, because listViewPullHeader is attached to it further
        // down.
        this.initListViewPullHeader();
        View view = inflater.inflate(R.layout.fragment_home_nearby, container, false);
        headerView = ac.a(view, R.id.header);
        headerView.setTitle("近水楼台");
        headerView.getLeftView().setVisibility(View.VISIBLE);

        headerView.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView = ac.a(view, R.id.listview);
        errorView = ac.a(view, R.id.error);

        // Kept so moreAdapterToListView can take it off the list once the last page has arrived.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_footer, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside listData are ignored, so a click on a row with no backing user
                // does nothing.
                if (position >= 0 && position < listData.size()) {
                    User user = listData.get(position);
                    Intent intent = new Intent();
                    // The profile screen is named by a string resource and started by class name;
                    // the extras copy the row's fields, with user_hot turned into a boolean that
                    // is true only when hot is "1".
                    intent.setClassName(getActivity().getPackageName(), getString(R.string.class_profile_activity));
                    intent.putExtra("user_id", user.getId());
                    intent.putExtra("user_name", user.getUser_name());
                    intent.putExtra("user_img", user.getImg());
                    intent.putExtra("user_age", user.getAge());
                    intent.putExtra("user_height", user.getHeight());
                    intent.putExtra("user_addr", user.getAddr());
                    intent.putExtra("user_img_width", Config.IMAGE_AVATAR_CHAT_WIDTH);
                    intent.putExtra("user_hot", "1".equals(user.getHot()));

                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new c_2(d_2.a(), true, true,this));

        ptrFrame = ac.a(view, R.id.fragment_rotate_header_with_listview_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new b_2() {
            @Override public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // Paging is reset first so the request goes out for page 1 with the default limit;
                // the error view is hidden while the new load runs.
                resetPage();
                requestNetworkData();
                errorView.setVisibility(View.GONE);
            }

            @Override public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                // A pull starts a refresh only when the list content can be pulled down, as judged
                // by the static check against listView.
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setHeaderView(this.listViewPullHeader);
        ptrFrame.a(this.listViewPullHeader);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posted on ptrFrame after 200 ms, so the removeCallbacksAndMessages call in onDestroy
        // cancels it if the fragment is destroyed first.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 200);
    }

    /**
     * Fetches the page currently held in page (1 after a refresh) with the same filter map that
     * paging uses; the literal 2 is passed to getUserList unchanged.
     */
    protected void requestNetworkData() {
        HashMap<String, String> filterConditions = formatConditionHashMap();

        UserPresenter.getInstance().getUserList(spiceManager, new PPageCallBack<List<User>>() {
                    @Override public void onSuccess(List<User> obj, PagerJson page) {
                        // Success throws away the old rows and adapter instead of merging into
                        // them.
                        fillAdapterToListView(obj, page);
                        errorView.setVisibility(View.GONE);
                        if (ptrFrame.c()) {
                            ptrFrame.d();
                        }
                    }

                    @Override public void onError(int code, String msg) {
                        x.a(getActivity(), "加载数据失败");
                        if (ptrFrame.c()) {
                            ptrFrame.d();
                        }
                        // After 400 ms the error view is shown only if the list has no adapter or
                        // zero rows, so a failed refresh leaves earlier rows visible.
                        ptrFrame.postDelayed(new Runnable() {
                            @Override public void run() {
                                if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 400);
                    }
                }
                , 2, page, limit, filterConditions);
    }

    /**
     * First-page and more-page requests both take their filters from here, so a subclass override
     * changes both; this version sets only sex.
     */
    protected HashMap<String, String> formatConditionHashMap() {
        HashMap<String, String> filterConditionHashMap = new HashMap<>();
        filterConditionHashMap.put("sex", Config.getRevertSex());
        return filterConditionHashMap;
    }

    protected void fillAdapterToListView(List<User> result, PagerJson page) {
        // A null result leaves the old list and adapter in place, while an empty list replaces
        // them with an empty adapter.
        if (result != null) {
            this.listData = result;
            this.adapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), listData, R.layout.fragment_nearby_list_item,
                    new com.jayfeng.lesscode.core.c_2.a_2<User>() {
                        @Override public View getView(int position, View convertView, com.jayfeng.lesscode.core.c_2.f viewHolder, User user) {
                            // ViewHolder
                            ImageView img = viewHolder.a(convertView, R.id.img);
                            ImageView like = viewHolder.a(convertView, R.id.like);
                            TextView title = viewHolder.a(convertView, R.id.title);
                            ImageView ic_vip = viewHolder.a(convertView, R.id.vip);
                            ImageView ic_video = viewHolder.a(convertView, R.id.video);
                            ImageView ic_audio = viewHolder.a(convertView, R.id.audio);
                            ImageView hot = viewHolder.a(convertView, R.id.hot);
                            TextView distance = viewHolder.a(convertView, R.id.distance);
                            TextView profile_text = viewHolder.a(convertView,R.id.profile_text);

                            String uri = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(), Config.IMAGE_AVATAR_CHAT_WIDTH);
                            // The tag holds the last URL requested for this ImageView, so a
                            // recycled row showing the same user starts no new load; a different
                            // URL loads and updates the tag.
                            if (img.getTag() == null || !img.getTag().equals(uri)) {
                                d_2.a().a(uri, img, Config.getAvatarImageOptions());
                                img.setTag(uri);
                            }

                            // LikeClickListener reads this tag to learn which user was tapped.
                            like.setTag(user);
                            // Re-checked on every bind: a greeted user gets the selected icon, no
                            // listener and a disabled button, so a redraw after recordHello is
                            // enough to flip the row.
                            boolean hello = HelloBusiness.isHelloed(user.getId());
                            like.setImageResource(hello ? R.mipmap.ic_nearby_like_selected : R.mipmap.ic_nearby_like_unselected);
                            like.setOnClickListener(hello ? null : likeClickListener);
                            like.setEnabled(!hello);

                            // Badge precedence: VIP hides video and audio, video hides audio, and
                            // audio shows only when neither applies. A field counts only if it is
                            // non-empty and not "0"; for example is_vip "0", video_url "" and a
                            // non-empty audio_url show only the audio badge.
                            boolean isVip = !TextUtils.isEmpty(user.getIs_vip()) && !"0".equals(user.getIs_vip());
                            if (isVip) {
                                ic_vip.setVisibility(View.VISIBLE);
                                ic_video.setVisibility(View.GONE);
                                ic_audio.setVisibility(View.GONE);
                            } else {
                                boolean isVideo = !TextUtils.isEmpty(user.getVideo_url()) && !"0".equals(user.getVideo_url());
                                if (isVideo) {
                                    ic_video.setVisibility(View.VISIBLE);
                                    ic_audio.setVisibility(View.GONE);
                                } else {
                                    ic_video.setVisibility(View.GONE);
                                    boolean isAudio = !TextUtils.isEmpty(user.getAudio_url()) && !"0".equals(user.getAudio_url());
                                    ic_audio.setVisibility(isAudio ? View.VISIBLE : View.GONE);
                                }
                                ic_vip.setVisibility(View.GONE);
                            }
                            hot.setVisibility("1".equals(user.getHot()) ? View.VISIBLE : View.GONE);
                            title.setText(user.getUser_name());
                            profile_text.setText(Config.formatUserAgeHeightIncome(user.getAge(),user.getHeight(),user.getIncome()));
                            // The distance value is shown as received with a km suffix; no
                            // rounding or unit change happens here.
                            distance.setText(user.getDistance() + "km");
                            return convertView;
                        }
                    });
            listView.setAdapter(adapter);
        }
    }

    /**
     * Asks for page + 1 without touching page, which moves only in moreAdapterToListView, so a
     * failed request retries the same page on the next idle scroll.
     */
    protected void moreNetworkData() {
        int mPage = this.page + 1;
        HashMap<String, String> filterConditions = formatConditionHashMap();
        // Set before the request goes out so idle scroll events during the wait cannot start
        // another request.
        loadingMore = true;

        UserPresenter.getInstance().getUserList(spiceManager, new PPageCallBack<List<User>>() {
                    @Override public void onSuccess(List<User> obj, PagerJson page) {
                        loadingMore = false;
                        moreAdapterToListView(obj, page);
                    }

                    @Override public void onError(int code, String msg) {
                        loadingMore = false;
                        x.a(getActivity(), getStringByIds(R.string.load_data_faiture));
                    }
                }
                , 2, mPage, limit, filterConditions);
    }

    /**
     * Needs listData and adapter from an earlier fillAdapterToListView. Users already present by
     * equals are skipped, and each contains call scans the whole list.
     */
    protected void moreAdapterToListView(List<User> result, PagerJson page) {
        if (result != null) {
            for (User user : result) {
                if (!listData.contains(user)) {
                    listData.add(user);
                }
            }

            // hasMore gets the page number before it is incremented; when it says no, the footer
            // is removed and noMoreData blocks paging until resetPage.
            if (!WebConfig.hasMore(page, this.page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }

            adapter.notifyDataSetChanged();
            // Advanced only after merging, e.g. page 1 becomes 2 after the first append, so the
            // next request asks for page 3.
            this.page++;
        }
    }

    /**
     * Runs at the start of every pull-to-refresh, before requestNetworkData reads page and limit.
     */
    final void resetPage() {
        page = 1;
        limit = NEARBY_PAGE_LIMIT;  // 刷新时从第一页重新加载
        noMoreData = false;
    }

    ////////////////// ListViewScrollListener
    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Before the first successful load there is no adapter and nothing to page.
        if (adapter == null) {
            return;
        }
        // No footer row is added, so the last row's index is one less than the count.
        int itemsLastIndex = adapter.getCount() - 1;

        // Loads more only when scrolling has stopped, the tracked last index is the last
        // row, and the end has not been reached.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !noMoreData && !loadingMore) {
            moreNetworkData();
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 10 with 5 visible rows gives index 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override public void onStart() {
        // Cleared on each start so a flag left from before the stop does not block paging for
        // good.
        loadingMore = false;
        spiceManager.a(getActivity());
        super.onStart();
    }

    @Override public void onStop() {
        stopSpiceManager();
        super.onStop();
    }

    @Override public void onDestroy() {
        // A null token removes every pending callback on ptrFrame's handler, including the 200 ms
        // and 400 ms posts, so none touch views after destruction; the handler can be null when
        // the view is detached.
        if (ptrFrame.getHandler() != null) {
            ptrFrame.getHandler().removeCallbacksAndMessages(null);
        }

        unRegistEventBus();

        super.onDestroy();
    }

    //////// EventBus
    public void onEvent(HelloEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //////// Like Event
    @TargetApi(11)
    class LikeClickListener extends com.jayfeng.lesscode.core.a.a_2 {
        /**
         * The row's User comes from the view tag set in getView.
         */
        @Override public void throttleClick(final View view) {
            // Disabled at once to stop repeat taps; on the early hot-user return it stays disabled
            // until the next redraw rebinds the row.
            view.setEnabled(false);
            event("home_nearby_gouda");

            final User toUser = (User) view.getTag();
            // Greeting a hot user needs Config power 4; without it a dialog opens and nothing is
            // sent or recorded.
            if ("1".equals(toUser.getHot()) && !Config.haveUserPower(4)) {
                showVipCommonDialog("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！", "hot");
                return;
            }

            // Element 0 becomes the message content and element 1 the likey value, so the array
            // must hold at least two entries.
            String[] respArr = UserBusiness.getHelloMessageByUser();

            Message msg = new Message();
            x.a(getActivity(), "打过招呼了");
            msg.setContent(respArr[0]);
            msg.setTo_client_id(toUser.getId());
            msg.setType("message");
            msg.setMedia("like");
            msg.setImg(toUser.getImg());
            msg.setUser_name(toUser.getUser_name());
            msg.setLocal_show_time(1);
            msg.setLikey(respArr[1]);
            msg.setLocal_show_time(1);
            msg.setLocal_recommend_user(1);
            msg.setLikey(respArr[1]);

            // Time is Unix seconds as a string, and the Conversation below copies the same value.
            msg.setTime("" + System.currentTimeMillis() / 1000);
            WebSocketManager.sendMessage(msg);                      //发送到服务端
            // Recorded right after sending so the next bind of this row shows it as greeted.
            HelloBusiness.recordHello(toUser.getId());

            // 存入数据库
            Conversation con = new Conversation();
            con.setUser_id(toUser.getId());
            con.setMe_user_id(Config.getUserId());
            con.setTime(msg.getTime());
            con.setContent(msg.getContent());
            con.setMedia(msg.getMedia());

            // Optional fields are copied to the Conversation only when the message has them set.
            if (msg.getBurn() == 1) {
                con.setBurn(msg.getBurn());
            }

            if (!TextUtils.isEmpty(msg.getIs_vip())) {
                con.setIs_vip(msg.getIs_vip());
            }

            if (!TextUtils.isEmpty(msg.getImg())) {
                con.setImg(msg.getImg());
            }

            if (!TextUtils.isEmpty(msg.getUser_name())) {
                con.setUser_name(msg.getUser_name());
            }
            con.save();

            // EventBus
            EventBus.getDefault().post(msg);

            // Below API 11 there is no property animation, so the list is redrawn at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                adapter.notifyDataSetChanged();
            } else {
                // Two 150 ms stages scale the button 1 to 1.5 and back to 1. The second animator
                // starts from the first one's update when the value equals 1.5 exactly, and the
                // list redraws when the second reaches 1.0, which rebinds the row as greeted.
                likeValueAnimator = ValueAnimator.ofFloat(1f, 1.5f);
                likeValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        float currentScale = (float) animation.getAnimatedValue();
                        view.setScaleX(currentScale);
                        view.setScaleY(currentScale);
                        if (currentScale == 1.5f) {
                            likeValueAnimator = ValueAnimator.ofFloat(1.5f, 1f);
                            likeValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            likeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override public void onAnimationUpdate(ValueAnimator animation) {
                                    float currentScale = (float) animation.getAnimatedValue();
                                    view.setScaleX(currentScale);
                                    view.setScaleY(currentScale);
                                    if (currentScale == 1.0f) {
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
