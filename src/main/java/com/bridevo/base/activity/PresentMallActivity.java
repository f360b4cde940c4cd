/*
 * Shows a three-column grid of gifts loaded from the server for the recipient named in the intent
 * extras. Tapping a gift opens a BuyPresentDialog, unless the recipient is the logged-in user. The
 * send itself starts when a SendPresentEvent with request code 0 arrives over EventBus: the
 * activity calls the buy URL and, on code 200, posts UpdateUserEvent, relays the gift through
 * WebSocketManager and by default finishes. One spiceManager serves the list request, the send
 * request and each dialog, and is tied to onStart and onStop, while the bus registration spans
 * onCreate to onDestroy. Protected hooks at the end let subclasses change the list URL, which
 * fields show, which id is sent and whether the screen closes.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.SendPresentEvent;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Present;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.PresentListJson;
import com.bridevo.base.webservices.json.StringJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.BuyPresentDialog;

import de.greenrobot.event.EventBus;
import java.util.List;

/**
 * 礼物页面
 */
public class PresentMallActivity extends ExtendBaseActivity {

    /**
     * Handed to every BuyPresentDialog opened from the grid, so the dialog works with the same
     * instance that onStart and onStop handle.
     */
    protected c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    protected RecyclerView recyclerView;
    protected RecyclerView.a_2<com.jayfeng.lesscode.core.c_2.e> adapter;
    protected RecyclerView.h layoutManager;

    /**
     * Recipient of any gift sent from this screen, read from the user_id, user_img and user_name
     * extras; each stays null when its extra is absent.
     */
    protected String userId = null;
    protected String userImg = null;
    protected String userName = null;

    private View left_persent;
    private View left_text_persent;
    public TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_mall);
        userId = getIntent().getStringExtra("user_id");
        userImg = getIntent().getStringExtra("user_img");
        userName = getIntent().getStringExtra("user_name");
        initHeaderView(getTitle().toString(), true);
        headerView.setLeftImage(R.drawable.nav_btn_return_white);
        headerView.setTitleColor(getResources().getColor(R.color.global_primary_color));
        int toolbarHeight = j.a(64f);
        View headerContainer = ac.a(headerView, R.id.header_container);
        headerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                toolbarHeight));
        initLoadingDialog();
        // recyclerView
        recyclerView = (RecyclerView) ac.a(this, R.id.recyclerview);
        // Three gifts per row: for example, 7 gifts fill two full rows and a third row holding
        // one.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // Registered so onEvent(SendPresentEvent) receives posts while the activity lives;
        // onDestroy unregisters, and without that the bus would keep a reference to the finished
        // activity.
        EventBus.getDefault().register(this);

        //  title 返回
        title = (TextView) ac.a(this, R.id.title);
        left_text_persent = ac.a(this, R.id.left_text_persent);
        left_text_persent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        left_persent = ac.a(this, R.id.left_persent);
        left_persent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs last because the success callback sets the adapter on recyclerView, which must
        // already be found and given its layout manager.
        requestData();
    }

    /**
     * Keeps the loading dialog up until either callback closes it. On failure only the stack trace
     * is printed, so the grid stays empty with no message; on success the parsed response goes to
     * fillAdapterToRecyclerView.
     */
    protected void requestData() {
        showLoadingDialog("正在加载");
        JsonRequest<PresentListJson> request = new JsonRequest<>(PresentListJson.class);
        request.setUrl(getUrl());
        spiceManager.a(request, new com.g.a.a.e.b.c_2<PresentListJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
                cancelLoadingDialog();
            }

            @Override
            public void onRequestSuccess(final PresentListJson presentListJson) {
                fillAdapterToRecyclerView(presentListJson);
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Builds a new adapter from the list extracted by WebConfig.getListJsonResult; a null response
     * or a null list leaves the current adapter, if any, in place. Each bind fills one cell and
     * attaches the click that opens the purchase dialog.
     */
    protected void fillAdapterToRecyclerView(final PresentListJson presentListJson) {
        if (presentListJson != null) {
            List<Present> presentList = WebConfig.getListJsonResult(presentListJson);
            if (presentList != null) {
                adapter = com.jayfeng.lesscode.core.c_2.a(this, presentList, R.layout.activity_present_mall_item,
                        new com.jayfeng.lesscode.core.c_2.d<Present>() {

                            @Override
                            public void onBindViewHolder(final int position, com.jayfeng.lesscode.core.c_2.e viewHolder, final Present present) {
                                View presentItem = viewHolder.c(R.id.present_item);
                                ImageView presentImg = (ImageView) viewHolder.c(R.id.image);
                                TextView presentName = (TextView) viewHolder.c(R.id.name);
                                TextView presentNum = (TextView) viewHolder.c(R.id.present_num);
                                TextView presentPrice = (TextView) viewHolder.c(R.id.price);
                                ImageView hotIcon = (ImageView) viewHolder.c(R.id.tag_hot);

                                // The image URL is sDomainMuaiManage followed by the gift's
                                // relative img_url.
                                WebConfig.showImageViewWithUrlByHeight(WebConfig.sDomainMuaiManage + present.getImg_url(), presentImg, j.a(80f), Config.getPresentImageOptions());
                                presentName.setText(present.getPresent_name());
                                try {
                                    // Counts above 99 are shown as 99: num "150" parses to 150 and
                                    // gives "99", while "42" is shown unchanged. A non-numeric or
                                    // null num throws inside the try, so the stack trace is
                                    // printed and the count keeps whatever text it already had.
                                    presentNum.setText(Integer.parseInt(present.getNum()) > 99 ? "99" : present.getNum());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                presentPrice.setText(present.getGold() + " 金币");
                                // With the default hooks the count is hidden and the price shown,
                                // so the cap above only matters for subclasses that return true
                                // from showPresentNumber.
                                presentNum.setVisibility(showPresentNumber() ? View.VISIBLE : View.GONE);
                                presentPrice.setVisibility(showPresentPrice() ? View.VISIBLE : View.GONE);
                                presentItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A tap does nothing when the recipient is the logged-in
                                        // user, so no purchase dialog opens for oneself.
                                        if (!Config.getUserId().equals(userId)) {
                                            BuyPresentDialog buyPresentDialog = new BuyPresentDialog(PresentMallActivity.this);
                                            buyPresentDialog.setSpiceManager(spiceManager);
                                            buyPresentDialog.setName(present.getPresent_name());
                                            buyPresentDialog.setPrice(present.getGold() + " 金币");
                                            buyPresentDialog.setImage(present.getImg_url());
                                            // The default isPresentMall of true sends the gift's
                                            // id; a subclass returning false sends its pid
                                            // instead.
                                            buyPresentDialog.setPresentId(isPresentMall() ? present.getId() : present.getPid());
                                            buyPresentDialog.setToUserId(userId);
                                            buyPresentDialog.setToUserImg(userImg);
                                            buyPresentDialog.setToUserName(userName);
                                            buyPresentDialog.show();
                                        }
                                    }
                                });
                            }

                        });
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Only events with request code 0 start a send; any other code is ignored by this activity.
     */
    public void onEvent(SendPresentEvent sendPresentEvent) {
        if (sendPresentEvent.getRequestCode() == 0) {
            sendPresent(sendPresentEvent);
        }
    }

    public void sendPresent(final SendPresentEvent sendPresentEvent) {
        event("present_mall_item_click", "present_id", sendPresentEvent.getPresentId());
        showLoadingDialog("正在赠送");
        JsonRequest<StringJson> request = new JsonRequest<>(StringJson.class);
        // The buy URL carries the gift id and recipient id taken from the event, not from this
        // activity's fields.
        request.setUrl(WebConfig.getPresentBuyListUrl(sendPresentEvent.getPresentId(), sendPresentEvent.getToUserId()));
        spiceManager.a(request, new com.g.a.a.e.b.c_2<StringJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                // Every failure, whatever its cause, gets the same network-disconnected text.
                x.a(PresentMallActivity.this, "网络已断开，请检查网络");
                cancelLoadingDialog();
            }

            @Override
            public void onRequestSuccess(final StringJson stringJson) {
                // 200 means the gift was sent, 201 opens showGoldCommonDialog with the server
                // message, and any other code just shows that message.
                int code = stringJson.getCode();
                if (code == 200) {
                    x.a(PresentMallActivity.this, "赠送成功");
                    EventBus.getDefault().post(new UpdateUserEvent());
                    // 通过webSocket将礼物发送出去
                    String id = stringJson.getResult().getSuccess();
                    WebSocketManager.sendPresent(sendPresentEvent.getPresentImg(), id, sendPresentEvent.getPresentName(), sendPresentEvent.getToUserId(), sendPresentEvent.getToUserImg(), sendPresentEvent.getToUserName());
                    // finish() does not return from this callback, so cancelLoadingDialog below
                    // still runs after it.
                    if (finishAfterSendPresent()) {
                        finish();
                    }
                } else if (code == 201) {
                    showGoldCommonDialog(stringJson.getMessage(), "");
                } else {
                    x.a(PresentMallActivity.this, stringJson.getMessage());
                }
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Default list source; subclasses override it to load a different list while reusing the grid
     * and send logic.
     */
    protected String getUrl() {
        return WebConfig.getPresentMallListUrl(1, 100);
    }

    protected boolean showPresentNumber() {
        return false;
    }

    protected boolean showPresentPrice() {
        return true;
    }

    protected boolean finishAfterSendPresent() {
        return true;
    }

    /**
     * Hook read by the click handler to choose between the gift's id and its pid.
     */
    protected boolean isPresentMall() {
        return true;
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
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
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
