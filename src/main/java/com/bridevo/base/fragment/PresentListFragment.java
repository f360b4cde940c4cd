/*
 * Shows the current user's presents for the one state given in the fragment arguments, fetching
 * pages of PAGE_LIMIT items and offering a button on each unreceived present to claim it. A
 * first-page load goes through initPresentList and fillAdapterToListView, which replace listData
 * and build a new adapter; later pages go through moreFavoriteList and moreAdapterToListView,
 * which append to that same list and advance page. The fields page, noMoreData and loadingMore are
 * shared by both paths and by the scroll callbacks that decide when to fetch more. A successful
 * claim posts UpdatePresentBoxEvent, which this fragment also receives and answers by reloading
 * page 1.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdatePresentBoxEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Present;
import com.bridevo.base.util.TimeUtil;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.PresentListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.webservices.json.wapper.ListJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.TaskToask;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.List;

/**
 * Lists the user's presents for one state, 20 per page. A refresh reloads page 1 and replaces the
 * list. Scrolling to the footer at rest appends the next page.
 */
public class PresentListFragment extends ExtendBaseFragment implements
        AbsListView.OnScrollListener {
    // 未领取
    public static final int STATE_UNRECIEVED = 0;
    // 已领取
    public static final int STATE_RECIEVED = 1;

    /**
     * Page size sent with both the first-page and the next-page request.
     */
    private static final int PAGE_LIMIT = 20;


    /**
     * Replaced on each first-page load, appended to by later pages, and edited in place when a
     * present is claimed.
     */
    List<Present> listData;
    BaseAdapter adapter;
    EmptyView emptyView;
    View errorView;

    ListView listView;

    private View footerView;

    /**
     * Position of the last visible row, set in onScroll and compared with the item count in
     * onScrollStateChanged.
     */
    private int visibleLastIndex;
    /**
     * Set once the server reports no further page; only resetPage clears it.
     */
    private boolean noMoreData = false;
    /**
     * True while a next-page request is in flight, so repeated idle scroll events start at most
     * one request.
     */
    private boolean loadingMore = false;

    private int state;
    /**
     * Number of the last page loaded into listData; it starts at 1 and moves up only after a next
     * page has been appended.
     */
    private int page = 1;
    PtrClassicFrameLayout ptrFrame;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegistEventBus in onDestroy.
        registEventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt yields 0 (STATE_UNRECIEVED) when the "state" key is absent, but
        // getArguments itself must not be null.
        state = getArguments().getInt("state");
        View view = inflater.inflate(R.layout.fragment_present_list, container, false);

        initLoadingDialog();
        initListViewPullHeader();

        listView = (ListView) ac.a(view, R.id.listview);
        emptyView = (EmptyView) ac.a(view, R.id.empty);
        errorView = ac.a(view, R.id.error);

        emptyView.setEmptyText(R.string.empty_me_present_list);

        // The footer is added before any adapter is set; resetPage and the no-more-data branches
        // later remove and re-add this same view.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_footer, null, false);
        listView.addFooterView(footerView);

        ptrFrame = (PtrClassicFrameLayout) ac.a(view, R.id.fragment_rotate_header_with_listview_frame);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The fragment is passed as the last argument, which is how onScroll and
        // onScrollStateChanged below are wired to this list.
        listView.setOnScrollListener(new com.f.a.b.f.c_2(d_2.a(), true,
                true, this));

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new b_2() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                // Lets a pull start only when checkContentCanBePulledDown allows it for the list,
                // using the list as the content.
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // Page and footer are reset before the request so the reload asks for page 1 and
                // paging can resume afterwards.
                resetPage();
                initPresentList();
                errorView.setVisibility(View.GONE);
            }
        });

        ptrFrame.setHeaderView(listViewPullHeader);
        ptrFrame.a(listViewPullHeader);

        // After a 100 ms delay, calls e on the frame.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 100);
    }


    final void initPresentList() {
        JsonRequest request = new JsonRequest<PresentListJson>(PresentListJson.class);
        request.setUrl(WebConfig.getPresentListUrl(Config.getUserId(), state, page, PAGE_LIMIT));
        spiceManager.a(request, new c_2<PresentListJson>() {

            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();

                // The c/d check on the frame runs on both the failure and the success path.
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
                // The error view appears 400 ms later, and only when the list shows nothing, so a
                // failed refresh keeps already loaded rows on screen.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }

            @Override
            public void onRequestSuccess(PresentListJson presentListJson) {
                // A response that fails the status check leaves the current list and error view
                // untouched.
                if (WebConfig.checkResponseStatus(presentListJson)) {
                    fillAdapterToListView(presentListJson);
                    errorView.setVisibility(View.GONE);
                }
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
            }
        });
    }


    final void fillAdapterToListView(PresentListJson json) {
        if (json != null) {
            // A new adapter is built over the new list each time, so a first-page load replaces
            // rather than merges earlier rows.
            listData = ((ListJson<Present>) json.getResult()).getData();
            adapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), listData, R.layout.fragment_me_present_list_item, new com.jayfeng.lesscode.core.c_2.a_2<Present>() {
                @Override
                public View getView(final int position, View convertView, com.jayfeng.lesscode.core.c_2.f holder, final Present present) {
                    ImageView headView = (ImageView) holder.a(convertView, R.id.img);
                    ImageView presentPictureView = (ImageView) holder.a(convertView, R.id.present_picture);
                    TextView nameView = (TextView) holder.a(convertView, R.id.name);
                    TextView presentNameView = (TextView) holder.a(convertView, R.id.present_name);
                    TextView dateView = (TextView) holder.a(convertView, R.id.data);
                    TextView priceView = (TextView) holder.a(convertView, R.id.present_price);
                    Button receiveBtn = (Button) holder.a(convertView, R.id.present_receive);
                    ImageView officialIcon = (ImageView) holder.a(convertView, R.id.official);

                    String headUrl = WebConfig.sDomainMuaiImage + present.getFrom_user_img();

                    // When the sender id equals "10000", the row shows a bundled drawable avatar
                    // instead of loading one from headUrl.
                    if ("10000".equals(present.getFrom_id())) {
                        String avatarOfficial = "drawable://" + R.drawable.chat_avatar_official;
                        d_2.a().a(avatarOfficial, headView, Config.getAvatarImageOptions());
                        headView.setTag(avatarOfficial);
                    } else if (headView.getTag() == null || !headView.getTag().equals(headUrl)) {
                        WebConfig.showImageViewWithUrlByWidth(headUrl, headView, Config.IMAGE_AVATAR_CHAT_WIDTH, Config.getAvatarImageOptions());
                        headView.setTag(headUrl);
                    }

                    if ("10000".equals(present.getFrom_id())) {
                        nameView.setText(getString(R.string.chat_official_name));
                        officialIcon.setVisibility(View.VISIBLE);
                    } else {
                        nameView.setText(present.getFrom_user_name());
                        officialIcon.setVisibility(View.GONE);
                    }
                    // The present name follows the fixed prefix "送我" as its suffix.
                    presentNameView.setText("送我" + present.getPresent_name());
                    priceView.setText(present.getPoint() + "积分");

                    // create_time holds seconds and is multiplied by 1000 into milliseconds, e.g.
                    // "1500" becomes 1,500,000; a non-numeric value throws here.
                    dateView.setText(TimeUtil.getDescTime(Long.parseLong(present.getCreate_time()) * 1000));

                    // State "1" means claimed: the claim button is hidden and the picture and
                    // price are shown. This is the same value a successful claim writes below.
                    if ("1".equals(present.getState())) {
                        receiveBtn.setVisibility(View.GONE);
                        presentPictureView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        WebConfig.showImageViewWithUrlByWidth(WebConfig.sDomainMuaiManage + present.getImg_url(), presentPictureView, j.a(60f), Config.getPresentImageOptions());
                    } else {
                        receiveBtn.setVisibility(View.VISIBLE);
                        presentPictureView.setVisibility(View.GONE);
                        priceView.setVisibility(View.GONE);
                    }

                    // Views are recycled, so the official branch must clear the listener or a
                    // profile link from an earlier row would stay attached.
                    if (!"10000".equals(present.getFrom_id())) {
                        headView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // The profile screen is chosen by a class name from a string
                                // resource, with the sender's id, name and image passed as extras.
                                intent.setClassName(getActivity().getPackageName(), getString(R.string.class_profile_activity));
                                intent.putExtra("user_id", present.getFrom_id());
                                intent.putExtra("user_name", present.getFrom_user_name());
                                intent.putExtra("user_img", present.getFrom_user_img());
                                startActivity(intent);
                            }
                        });
                    } else {
                        headView.setOnClickListener(null);
                    }

                    receiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            event("present_receive_me");
                            showLoadingDialog("正在领取");
                            JsonRequest request = new JsonRequest<StringJson>(StringJson.class);
                            request.setUrl(WebConfig.getPresentReceiveUrl(present.getId()));
                            spiceManager.a(request, new c_2<StringJson>() {

                                @Override
                                public void onRequestFailure(e spiceException) {
                                    cancelLoadingDialog();
                                }

                                @Override
                                public void onRequestSuccess(StringJson stringJson) {
                                    if (!WebConfig.checkResponseStatus(stringJson)) {
                                        cancelLoadingDialog();
                                        return;
                                    }
                                    // A missing or non-numeric success value leaves point at 0,
                                    // which skips the toast but still marks the present as
                                    // claimed.
                                    int point = 0;
                                    try {
                                        point = Integer.parseInt(stringJson.getResult().getSuccess());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (point > 0) {
                                        new TaskToask(getActivity()).show("0", point + "");
                                    }
                                    HelloBusiness.recordReceive(present.getFrom_id(), present.getId());
                                    WebSocketManager.sendPresentReceived(present.getFrom_id(), present.getFrom_user_img(), present.getFrom_user_name());
                                    // position is the index bound when this row was drawn; the
                                    // row's state becomes "1" so the next redraw shows it as
                                    // claimed.
                                    listData.get(position).setState(STATE_RECIEVED + "");
                                    adapter.notifyDataSetChanged();
                                    EventBus.getDefault().post(new UpdateUserEvent());
                                    // This event also reaches this fragment's onEvent, which
                                    // reloads page 1 from the server.
                                    EventBus.getDefault().post(new UpdatePresentBoxEvent());
                                    cancelLoadingDialog();
                                }
                            });
                        }
                    });

                    return convertView;
                }
            });
            listView.setAdapter(adapter);
            // After 500 ms, the empty view is shown if the new list is empty, and is then attached
            // to the list.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listData == null || listData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setEmptyView(emptyView);
                }
            }, 500);
            // When the server says no page follows page 1, the footer is removed so the
            // idle-at-footer check in onScrollStateChanged can no longer match.
            if (!WebConfig.hasMore(json, page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }
        }
    }


    private void moreFavoriteList() {
        loadingMore = true;
        // page itself advances only after the append succeeds, so a failed request is retried for
        // the same page on the next trigger.
        int loadPage = page + 1;
        JsonRequest request = new JsonRequest<PresentListJson>(PresentListJson.class);
        request.setUrl(WebConfig.getPresentListUrl(Config.getUserId(), state, loadPage, PAGE_LIMIT));
        spiceManager.a(request, new c_2<PresentListJson>() {

            @Override
            public void onRequestFailure(e spiceException) {
                loadingMore = false;
                x.a(getActivity(), "加载失败");
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(PresentListJson presentListJson) {
                loadingMore = false;
                // Only code 200 appends; any other response just releases the loadingMore guard.
                if (presentListJson.getCode() == 200) {
                    moreAdapterToListView(presentListJson);
                }
            }
        });
    }


    final void moreAdapterToListView(PresentListJson json) {
        if (json != null) {
            for (Present present : ((ListJson<Present>) json.getResult()).getData()) {
                // Rows already present, as judged by List.contains and so by Present equality, are
                // skipped, which avoids duplicates when items shift between pages.
                if (!listData.contains(present)) {
                    listData.add(present);
                }

            }
            adapter.notifyDataSetChanged();
            // Incremented after the append, so hasMore is asked about the page just loaded; e.g.
            // after page 2 arrives, page becomes 2 and is checked.
            page++;
            if (!WebConfig.hasMore(json, page)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                noMoreData = true;
            }
        }
    }


    final void resetPage() {
        page = 1;
        noMoreData = false;
        // Re-adds the footer only if a no-more-data branch removed it, so it is never added twice.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onStart() {
        // Calls a on the spice manager with the activity before the superclass start; onStop
        // undoes it through stopSpiceManager.
        spiceManager.a(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        stopSpiceManager();
        // Clears the paging guard so a request left pending before the stop cannot block scrolling
        // from loading more afterwards.
        loadingMore = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        unRegistEventBus();
        super.onDestroy();
    }

    /**
     * A gift received here or arriving in the chat: both tabs reload their first page.
     */
    public void onEvent(UpdatePresentBoxEvent event) {
        resetPage();
        initPresentList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        // The footer sits one position past the last item, so it is last visible exactly when
        // visibleLastIndex equals the count: with 20 items, first visible 12 and 9 rows visible
        // gives 12 + 9 - 1 = 20, which starts loading page 2.
        int itemsLastIndex = adapter.getCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                visibleLastIndex == itemsLastIndex && !noMoreData && !loadingMore) {
            moreFavoriteList();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, footer included, read later in onScrollStateChanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
