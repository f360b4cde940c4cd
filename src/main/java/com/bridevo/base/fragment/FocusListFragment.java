/*
 * Shows a ranked list of Focus users fetched through FocusPresenter, with pull-to-refresh and a
 * badge for each rank. onCreateView looks up the views that onActivityCreated then wires: item
 * clicks, the refresh handler and a delayed first refresh. A refresh calls resetPage, then
 * requestNetworkData(false), whose success path goes to fillAdapterToListView to replace or merge
 * listData and build a new adapter. switchType picks the mode, read by both the click handlers and
 * row binding. In mode 0 a row opens a profile and its button sends a one-time greeting through
 * LikeClickListener; otherwise the button opens robClick's paid confirmation.
 */
package com.bridevo.base.fragment;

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
import android.widget.TextView;

import com.e.a.z;
import com.f.a.b.d_2;
import com.f.a.b.f.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.business.UserBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Focus;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.FocusPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.EmptyView;
import com.bridevo.base.widget.swipemenu.SwipeMenuListView;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is passed as the last argument of the scroll listener set in onActivityCreated; its
 * onScroll keeps visibleLastIndex current for onScrollStateChanged.
 */
public class FocusListFragment extends ExtendBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Null until the first fill, and replaced by a new instance on every fill;
     * onScrollStateChanged treats null as zero rows.
     */
    BaseAdapter adapter;

    /**
     * Compared with switchType when binding rows; the item click handler tests the same value as
     * the literal 0.
     */
    public static final int SWITCH_TYPE_LIGHT = 0; // 照亮

    /**
     * Copied back into limit by resetPage.
     */
    private static final int PAGE_LIMIT = 100;

    /**
     * 随机看
     */
    private static final int PAY_TYPE_VISIT = 0;

    /**
     * 高富帅
     */
    private static final int PAY_TYPE_FAVORITED = 1;
    /**
     * 列表形式
     */
    SwipeMenuListView listView;
    /**
     * On a refresh this field is pointed at the list the presenter returned; on a more-load the
     * new items are appended. The item click bounds check and the rank badges both index into it.
     */
    List<Focus> listData = new ArrayList<>();

    /**
     * 是否到了底部
     */
    private boolean noMoreData = false;

    EmptyView emptyView;

    View errorView;

    PtrClassicFrameLayout ptrFrame;
    /**
     * 点赞
     */
    LikeClickListener likeClickListener = new LikeClickListener();

    /**
     * 0 selects greeting mode and requests Config.getRevertSex(); any other value selects rob mode
     * and requests Config.getUserSex(). It is not assigned within this class, so it stays 0 unless
     * set from outside.
     */
    public int switchType;

    public int favoriteType = 2;

    /**
     * 点赞动画
     */
    z likeValueAnimator;

    /**
     * Set by onScroll as firstVisibleItem + visibleItemCount - 1. For example, first 5 and count 4
     * give 8.
     */
    private int visibleLastIndex;   //最后的可视项索引
    /**
     * Inflated with no parent and attachToRoot false, so it stays detached until resetPage adds it
     * to the list.
     */
    private View footerView;

    private int page = 1;
    private int limit = PAGE_LIMIT;


    /**
     * Registers on the event bus and hands the hosting activity to spiceManager before any request
     * runs; onDestroy undoes both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registEventBus();
        spiceManager.a(getActivity());

    }

    /**
     * Every view field used later is assigned here. onActivityCreated dereferences listView,
     * ptrFrame and listViewPullHeader, so this must run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        initLoadingDialog();
        initListViewPullHeader();
        listView = (SwipeMenuListView) ac.a(root, R.id.listview);
        emptyView = (EmptyView) ac.a(root, R.id.empty);
        errorView = ac.a(root, R.id.error);
        // Inflated once and reused, so resetPage and fillAdapterToListView add and remove the same
        // instance.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_footer, null, false);
        ptrFrame = (PtrClassicFrameLayout) ac.a(root, R.id.fragment_rotate_header_with_listview_frame);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnScrollListener(new c_2(d_2.a(), true, true, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The footer row sits at position listData.size(), so this check ignores taps on
                // it and on any other row that has no data behind it.
                if (position >= 0 && position < listData.size()) {
                    // Only greeting mode opens a profile; rob mode answers a tap with a toast.
                    if (switchType == 0) {
                        event("me_favorite_item_click");
                        Intent intent = new Intent();
                        // The target activity is resolved by a class name read from a string
                        // resource within this app's own package.
                        intent.setClassName(getActivity().getPackageName(),
                                getString(R.string.class_profile_activity));
                        intent.putExtra("user_id",
                                listData.get(position).getId());
                        intent.putExtra("user_name",
                                listData.get(position).getUser_name());
                        intent.putExtra("user_img",
                                listData.get(position).getImg());
                        intent.putExtra("user_age", listData.get(position)
                                .getAge());
                        intent.putExtra("user_height", listData.get(position)
                                .getHeight());
                        intent.putExtra("user_img_width",
                                Config.IMAGE_AVATAR_CHAT_WIDTH);
                        intent.putExtra("user_img_width",
                                Config.IMAGE_AVATAR_CHAT_WIDTH);
                        startActivity(intent);
                    } else {
                        toast("快抢榜吧!抢到这个位置就是你的了！");
                    }

                }

            }

        });

        // The same first-refresh path runs through onRefreshBegin below, once the delayed call has
        // started it.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // 顶部下拉刷新配置
        ptrFrame.setPtrHandler(new b_2() {

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame,
                                             View content, View header) {
                // The check uses listView rather than the content view passed in, so a refresh can
                // only start when the list can be pulled down.
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // resetPage runs first so the footer is back and noMoreData is cleared; isMore
                // false then makes the result replace listData instead of merging into it. The
                // error view is hidden as soon as the new request starts.
                resetPage();
                requestNetworkData(false);
                errorView.setVisibility(View.GONE);

            }
        });

        // 头部刷新图标配置
        ptrFrame.setHeaderView(listViewPullHeader);
        ptrFrame.a(listViewPullHeader);
        // 为了首次刷新，有视觉动画效果
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.e();
            }
        }, 100);

    }


    /**
     * A loading dialog covers the request, and both callbacks dismiss it. The sex argument comes
     * from switchType, and isMore is passed through to fillAdapterToListView.
     */
    final void requestNetworkData(final boolean isMore){

        showLoadingDialog("正在加载");
        FocusPresenter.getInstance().getFocusList(spiceManager, new PPageCallBack<List<Focus>>() {
            @Override
            public void onSuccess(List<Focus> data, PagerJson pagerJson) {

                cancelLoadingDialog();
                // Null or empty results become an empty list, so the fill still builds an adapter
                // and the empty-view check runs.
                if(data == null || data.size() == 0){
                    data = new ArrayList<>();
                }
                fillAdapterToListView(data, isMore);
                errorView.setVisibility(View.GONE);
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }

            }

            @Override
            public void onError(int code, String errorMsg) {
                x.a(getActivity(), "加载数据失败");
                cancelLoadingDialog();
                if (ptrFrame.c()) {
                    ptrFrame.d();
                }
                // After 400 ms the error view is shown only when the list has no adapter or zero
                // rows, so rows already on screen stay visible after a failed refresh.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getAdapter() == null||listView.getAdapter().getCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 400);
            }
        },switchType==0? Config.getRevertSex():Config.getUserSex());
    }

    /**
     * 填充list adapter对象
     */
    final void fillAdapterToListView(List<Focus> data, boolean isMore) {
        // Null data changes nothing. For a more-load, items already in listData are dropped by
        // Focus equality; for example, listData [A,B] and data [B,C] become [A,B,C]. Each contains
        // call scans the whole list.
        if (data != null) {
            if (isMore) {
                List<Focus> filiterList = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    if (!listData.contains(data.get(i))) {
                        filiterList.add(data.get(i));
                    }
                }
                listData.addAll(filiterList);
                // The footer is removed only after a more-load, and resetPage adds it back on the
                // next refresh.
                listView.removeFooterView(footerView);
            } else {
                // The list is taken by reference, so later appends also change the list the
                // callback delivered.
                listData = data;
            }

            // The value assigned to adapter is built from listData, the item_qiangbang row layout
            // and the getView callback below. The whole adapter is rebuilt on each fill rather
            // than updated.
            adapter = com.jayfeng.lesscode.core.c_2.a(getActivity(), listData, R.layout.item_qiangbang, new com.jayfeng.lesscode.core.c_2.a_2<Focus>() {
                @Override
                public View getView(int i, View view, com.jayfeng.lesscode.core.c_2.f holder, Focus focus) {
                    ImageView mImage = (ImageView) holder.a(view, R.id.img);
                    ImageView hi_like = (ImageView) holder.a(view, R.id.hi_like);
                    TextView mName = (TextView) holder.a(view, R.id.title);
                    TextView mAge = (TextView) holder.a(view, R.id.age);
                    TextView mHeight = (TextView) holder.a(view, R.id.height);
                    TextView mAddress = (TextView) holder.a(view, R.id.address);
                    TextView item_No = (TextView) holder.a(view, R.id.item_No);
                    ImageView item_img_glod = (ImageView) holder.a(view, R.id.item_img_glod);


                    // The URL joins WebConfig.sDomainMuaiImage with the item's image path, then
                    // getSuitableImageUrlByWidth adjusts it for the width computed from 160.
                    String imgUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + focus.getImg(), j.a(160.0F));
                    // The tag holds the last URL requested for this ImageView, so a recycled row
                    // showing the same user skips a second load. Any other row, or an untagged
                    // view, starts a load.
                    if ((mImage.getTag() == null) || (!mImage.getTag().equals(imgUrl))) {
                        d_2.a().a(imgUrl, mImage);
                        mImage.setTag(imgUrl);
                    }

                    mAge.setText(focus.getAge() + "岁");
                    mName.setText(focus.getUser_name());

                    // A height of exactly "0" hides the field; any other value is shown with a
                    // "cm" suffix, for example "170" becomes "170cm".
                    if ("0".equals(focus.getHeight())) {
                        mHeight.setVisibility(View.GONE);
                    } else {
                        mHeight.setText(focus.getHeight() + "cm");
                        mHeight.setVisibility(View.VISIBLE);
                    }

                    // TextUtils.isEmpty hides the address for both null and empty strings.
                    if (TextUtils.isEmpty(focus.getAddr())) {
                        mAddress.setVisibility(View.GONE);
                    } else {
                        mAddress.setVisibility(View.VISIBLE);
                        mAddress.setText(focus.getAddr());
                    }

                    if (switchType == SWITCH_TYPE_LIGHT) {
                        // 照亮 的样式处理
                        boolean hello = HelloBusiness.isHelloed(focus.getId());
                        // A greeted user gets the on icon and a disabled button with no listener,
                        // so they cannot be greeted twice. The tag gives the shared
                        // likeClickListener the Focus for this row.
                        hi_like.setImageResource(hello ? R.mipmap.hi_on_big : R.mipmap.hi_off_big);
                        hi_like.setOnClickListener(hello ? null : likeClickListener);
                        hi_like.setEnabled(hello ? false : true);
                        hi_like.setTag(focus);

                    } else {
                        // 抢榜 的样式处理
                        hi_like.setImageResource(R.mipmap.qiang);
                        // A new listener is attached on each bind, capturing this row's focus for
                        // robClick.
                        hi_like.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (i < 3) {
                                    robClick(focus);
                                } else {
                                    robClick(focus);
                                }
                            }
                        });
                    }
                    // Rows 0 to 2 show a medal image; later rows show a one-based label. For
                    // example, i = 4 shows "NO.5".
                    if (i < 3) {
                        item_img_glod.setVisibility(View.VISIBLE);
                        item_No.setVisibility(View.GONE);
                    } else {
                        item_img_glod.setVisibility(View.GONE);
                        item_No.setVisibility(View.VISIBLE);
                        item_No.setText("NO." + (i + 1));
                    }
                    // Chooses which of the three medal images rows 0, 1 and 2 show; later rows
                    // keep the image hidden.
                    if (i == 0) {
                        item_img_glod.setImageResource(R.mipmap.glod_1);
                    } else if (i == 1) {
                        item_img_glod.setImageResource(R.mipmap.glod_2);
                    } else if (i == 2) {
                        item_img_glod.setImageResource(R.mipmap.glod_3);
                    }
                    return view;
                }
            });


            listView.setAdapter(adapter);

            // After 500 ms an empty listData forces the empty view visible. setEmptyView then lets
            // the ListView switch it for later changes.
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (listData == null || listData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    listView.setEmptyView(emptyView);
                }
            }, 500L);
            // Cleared after every non-null fill, whether it was a refresh or a more-load.
            noMoreData = false;

        }
    }


    /**
     * The price shown is the item's money plus 5, so "20" gives 25. If parsing fails, for example
     * on null or non-numeric text, the default of 10 stays. Only focus.getId() goes to robFocus;
     * the price is for display. On success the method toasts, calls ptrFrame.e(), dismisses the
     * loading dialog and posts an UpdateUserEvent on the default bus.
     */
    final void robClick(final Focus focus) {

        int money = 10;
        try {
            money = Integer.parseInt(focus.getMoney())+5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setContent("该位置需要消耗"+money+"豆币");
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog closes before the loading dialog appears, so the two are
                // never on screen together.
                dialog.dismiss();
                showLoadingDialog();
                FocusPresenter.getInstance().robFocus(spiceManager, new PCallBack<OString>() {
                    @Override
                    public void onSuccess(OString data) {
                        toast("抢榜成功");
                        ptrFrame.e();
                        cancelLoadingDialog();
                        EventBus.getDefault().post(new UpdateUserEvent());
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        cancelLoadingDialog();
                        // Error code 3 opens the gold dialog with the server message; any other
                        // code goes to errorToast.
                        if (code == 3) {
                            showGoldCommonDialog(errorMsg,
                                    "");
                        } else {
                            errorToast(code,errorMsg);
                        }
                    }
                },focus.getId());
            }
        });
        dialog.show();
    }


    /**
     * Restores page and limit and clears noMoreData. The footer is added only when no footer is
     * attached, so repeated refreshes never stack copies of it.
     */
    final void resetPage(){
        page = 1;
        limit = PAGE_LIMIT;
        noMoreData = false;
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts adapter rows, or 0 before the first fill. With the footer attached its list index
        // equals this count; for example, 100 rows put the footer at index 100.
        int lastIndex = adapter == null ? 0 : adapter.getCount();

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !noMoreData) {

        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }


    @Override
    public void onDestroy() {
        // The bus registration and spiceManager are released before super.onDestroy.
        unRegistEventBus();
        stopSpiceManager();
        super.onDestroy();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class LikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            try {
                event("home_nearby_gouda");
                Focus item = (Focus) view.getTag();

                // 生成一个cs_hello消息
                String[] objs = UserBusiness.getHelloMessageByUser();
                Message csHello = new Message();
                x.a(getActivity(), "打过招呼了");
                csHello.setContent(objs[0]);
                // to_client_id
                csHello.setTo_client_id(item.getId());
                csHello.setType("message");
                // media 只是本地cs_hello 消息记录
                csHello.setMedia("like");
                csHello.setImg(item.getImg());
                csHello.setUser_name(item.getUser_name());
                // 在流中不再显示,需注意
                csHello.setLocal_show_time(1);
                // 如果设置喜欢状态，则标记
                csHello.setLikey(objs[1]);
                csHello.setLocal_show_time(1);
                // 如果设置开启自动推荐，则标记
                csHello.setLocal_recommend_user(1);
                csHello.setLikey(objs[1]);
                // Time is sent as whole seconds. For example, 1234567 ms becomes "1234".
                String curTimeStr = String.valueOf(System.currentTimeMillis() / 1000);
                csHello.setTime(curTimeStr);
                WebSocketManager.sendMessage(csHello);

                // Once recorded, isHelloed returns true on the next bind of this row, which
                // disables the button; the adapter refresh after the animation triggers that bind.
                HelloBusiness.recordHello(item.getId());

                // 写表
                // event bus
                EventBus.getDefault().post(csHello);
                // db
                Conversation conversation = new Conversation();
                // The conversation is keyed by the other user's id and the current user's id.
                // Optional fields are copied only when set, and burn only when it is 1.
                conversation.setUser_id(item.getId());
                conversation.setMe_user_id(Config.getUserId());
                conversation.setTime(csHello.getTime());
                conversation.setContent(csHello.getContent());
                conversation.setMedia(csHello.getMedia());
                if (csHello.getBurn() == 1) {
                    conversation.setBurn(csHello.getBurn());
                }
                if (!TextUtils.isEmpty(csHello.getIs_vip())) {
                    conversation.setIs_vip(csHello.getIs_vip());
                }
                if (!TextUtils.isEmpty(csHello.getImg())) {
                    conversation.setImg(csHello.getImg());
                }
                if (!TextUtils.isEmpty(csHello.getUser_name())) {
                    conversation.setUser_name(csHello.getUser_name());
                }
                conversation.save();
            } catch (Throwable e) {
                // Even when a step above throws, the catch plays the same refresh or animation
                // before rethrowing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    adapter.notifyDataSetChanged();
                    return;
                } else {
                    likeValueAnimator = z.b(1.0f, 1.5f);
                    likeValueAnimator.a(new AccelerateDecelerateInterpolator());
                    likeValueAnimator.a(new z.b_2() {
                        @Override
                        public void onAnimationUpdate(z animation) {
                            float curValue = (Float) animation
                                    .j();
                            view.setScaleX(curValue);
                            view.setScaleY(curValue);
                            if (curValue == 1.5f) {
                                likeValueAnimator = z
                                        .b(1.5f, 1.0f);
                                likeValueAnimator
                                        .a(new AccelerateDecelerateInterpolator());
                                likeValueAnimator
                                        .a(new z.b_2() {
                                            @Override
                                            public void onAnimationUpdate(
                                                    z animation) {
                                                float curValue = (float) animation
                                                        .j();
                                                view.setScaleX(curValue);
                                                view.setScaleY(curValue);
                                                if (curValue == 1.0f) {
                                                    // 动画播放结束后再更新
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                likeValueAnimator.b(150).a();
                            }
                        }
                    });
                    likeValueAnimator.b(150).a();
                }
                throw e;
            }
            // Below Honeycomb the rows are refreshed at once, without the scale animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                adapter.notifyDataSetChanged();
            } else {
                // The first run scales the tapped button from 1.0 to 1.5. When its update sees 1.5
                // it starts a second run back to 1.0, and when that run reaches 1.0
                // notifyDataSetChanged rebinds the rows in their greeted state.
                likeValueAnimator = z.b(1.0f, 1.5f);
                likeValueAnimator.a(new AccelerateDecelerateInterpolator());
                likeValueAnimator.a(new z.b_2() {
                    @Override
                    public void onAnimationUpdate(z animation) {
                        float curValue = (Float) animation
                                .j();
                        view.setScaleX(curValue);
                        view.setScaleY(curValue);
                        if (curValue == 1.5f) {
                            likeValueAnimator = z
                                    .b(1.5f, 1.0f);
                            likeValueAnimator
                                    .a(new AccelerateDecelerateInterpolator());
                            likeValueAnimator
                                    .a(new z.b_2() {
                                        @Override
                                        public void onAnimationUpdate(
                                                z animation) {
                                            float curValue = (float) animation
                                                    .j();
                                            view.setScaleX(curValue);
                                            view.setScaleY(curValue);
                                            if (curValue == 1.0f) {
                                                // 动画播放结束后再更新
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                            likeValueAnimator.b(150).a();
                        }
                    }
                });
                likeValueAnimator.b(150).a();
            }
        }
    }


}
