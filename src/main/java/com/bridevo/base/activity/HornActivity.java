/*
 * Shows recommended users as a stack of swipeable cards, nine users per card, and lets the user
 * greet the users ticked on the current card. onCreate sets up the header and views, then
 * requestNetworkData asks for 54 users and updateSlidePanelUI deals them into cards for the slide
 * panel. As cards vanish, their users are pooled in appendUserList and re-dealt as new cards
 * appended to the panel. The right button either opens HornSendMessageActivity for the current
 * card or sends a random dictionary greeting directly, depending on the stored sex value. EventBus
 * events posted from that activity clear the current card or close this screen.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.ExitHornEvent;
import com.bridevo.base.event.UpdateHornEvent;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.presenter.callback.PPageCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.webservices.json.wapper.PagerJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.slidecard.CardDataItem;
import com.bridevo.base.widget.slidecard.CardSlidePanel;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HornActivity extends ExtendBaseActivity {
    private CardSlidePanel.CardSwitchListener cardSwitchListener;
    private Button slideCardRightButton;
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Pool of users from vanished cards; once it holds nine or more, the first nine are moved into
     * a new appended card.
     */
    List<User> appendUserList = new ArrayList<>();

    /**
     * Cards built by updateSlidePanelUI, read by position through currentIndex, which onShow sets
     * to the index of the card being shown.
     */
    List<CardDataItem> dataList = new ArrayList<>();
    int currentIndex = 0;
    View slideCardBottomLayout;
    View tipContainer;
    ImageView tipIcon;
    TextView tipTextView;
    Button tipButton;
    CardSlidePanel slidePanel;
    List<User> userList;

    /**
     * Users per card; also sets the fetch size, since requestNetworkData asks for 9 * 6 = 54
     * users, which a full response turns into six cards.
     */
    private static final int CARD_PAGE_SIZE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horn);
        // Registered here and unregistered in onDestroy, so the two onEvent handlers receive
        // events posted by HornSendMessageActivity for as long as this screen exists.
        EventBus.getDefault().register(this);
        initLoadingDialog();
        initHeaderView(getTitle().toString(), true);
        headerView.setLeftImage(R.drawable.nav_btn_return_white);
        headerView.setTitleColor(getResources().getColor(R.color.global_primary_text_color_white));
        headerView.setBgColor("#00000000");
        headerView.alphaShadowDivider(0);
        // The header's right text opens a web view on the horn rule page, passing its address
        // under the "url" extra.
        headerView.showRightTextView("说明",  getResources().getColor(R.color.global_primary_text_color_white),new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = IntentHelper.getWebViewIntent(HornActivity.this);
                intent.putExtra("url", WebConfig.getHornRuleUrl());
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {
        tipContainer = ac.a(this, R.id.tip_container);
        tipIcon = (ImageView) ac.a(this, R.id.tip_icon);
        tipTextView = (TextView) ac.a(this, R.id.tip_text);
        tipButton = (Button) ac.a(this, R.id.tip_button);
        slidePanel = (CardSlidePanel) ac.a(this, R.id.image_slide_panel);
        slideCardBottomLayout = ac.a(this, R.id.card_bottom_layout);

        // Retry from the tip overlay: hides the overlay and fetches a fresh batch.
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipContainer.setVisibility(View.GONE);
                requestNetworkData();
            }
        });

        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {

            @Override
            public void onShow(int index) {
                currentIndex = index;
                // Each shown card starts the pool empty again, so users only accumulate across
                // vanish callbacks that arrive before the next onShow.
                appendUserList.clear();
            }

            @Override
            public void onCardVanish(int index,int type) {
                // Nothing is pooled when no card follows the current one in dataList.
                if(dataList == null || dataList.size() <= currentIndex + 1){
                    //do nothing

                }else{
                    CardDataItem card = dataList.get(currentIndex);
                    // Types 0 and 1 pool every user on the card; type 2 pools only the unticked
                    // ones, e.g. 9 users with 3 selected adds 6.
                    if(type == 0 || type == 1){
                        appendUserList.addAll(card.userList);
                    }else  if(type == 2){
                        appendUserList.addAll(card.userList);
                        for(User user : card.selectedUserList){
                            appendUserList.remove(user);
                        }
                    }

                    // A pool above 8 holds at least nine: the first nine are moved out in order
                    // into one appended card and any surplus waits, e.g. 15 pooled leaves 6.
                    if(appendUserList.size() > CARD_PAGE_SIZE - 1){
                        List<User> selected = new ArrayList<User>();
                        for(int i = 0 ; i < CARD_PAGE_SIZE; i++){
                            selected.add(appendUserList.get(0));
                            appendUserList.remove(0);
                        }
                        appendSlidePanelPanelUI(selected);
                    }
                }

                // With one visible card left the stack counts as finished: the tip overlay offers
                // a retry, the bottom buttons are hidden and the panel is cleared.
                if(slidePanel.getVisibleCardCount() == 1) {
                    tipContainer.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.mipmap.horn_tip_send_over);
                    tipTextView.setText("休息一下，稍后为你继续推荐");
                    tipButton.setText("点我推荐");
                    slideCardBottomLayout.setVisibility(View.INVISIBLE);
                    slidePanel.clear();
                }
            }

            @Override
            public void onItemClick(View cardView, int index) {
            }
        };

        slidePanel.setCardSwitchListener(cardSwitchListener);

        slideCardRightButton = (Button) ac.a(this, R.id.card_right_btn);
        slideCardRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the panel shows no card, so clickRightButton only runs with a card
                // on screen.
                if(slidePanel.getVisibleCardCount() > 0){
                    clickRightButton();
                }
            }
        });
        requestNetworkData();
    }

    /**
     * Shows a loading dialog and asks for 54 recommended users; on success the panel and bottom
     * bar become visible, the users are dealt into cards and the dialog is dismissed 120 ms later,
     * on failure the tip overlay shows the load-error state with a retry button.
     */
    final void requestNetworkData(){
        showLoadingDialog("正在加载");
        UserPresenter.getInstance().getGridRecommendUserList(spiceManager, new PPageCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> result, PagerJson pagerJson) {
                slidePanel.setVisibility(View.VISIBLE);
                slideCardBottomLayout.setVisibility(View.VISIBLE);
                userList = result;
                updateSlidePanelUI(result);
                slidePanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancelLoadingDialog();
                    }
                },120);
            }

            @Override
            public void onError(int error, String errorMsg) {
                tipContainer.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.horn_tip_load_error);
                tipTextView.setText("网络加载失败");
                tipButton.setText("点我加载");
                cancelLoadingDialog();
            }

        },CARD_PAGE_SIZE  * 6);
    }

    /**
     * Acts on the card at currentIndex by Config.getUserSex(): "1" hands the card to
     * HornSendMessageActivity to choose and send a greeting, "0" sends a random dictionary
     * greeting to the ticked users from here, any other value does nothing. Both branches stop
     * with a toast when nothing is ticked.
     */
    final void clickRightButton() {
        // Returns when currentIndex has no card, e.g. index 3 with only 3 cards.
        if(dataList == null || dataList.size() < currentIndex + 1){
            return;
        }

        if ("1".equals(Config.getUserSex())) {
            CardDataItem item = dataList.get(currentIndex);
            if (item == null || item.selectedUserList == null || item.selectedUserList.size() == 0) {
                toast("请至少勾选一个用户");
                return;
            }

            Intent intent = new Intent(HornActivity.this, HornSendMessageActivity.class);
            Bundle bundle = new Bundle();
            // The whole card, selected users included, travels as a Serializable extra under
            // horn_card_item, the key HornSendMessageActivity reads.
            bundle.putSerializable("horn_card_item", item);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        } else if ("0".equals(Config.getUserSex())) {
            final CardDataItem item = dataList.get(currentIndex);
            if (item == null || item.selectedUserList == null || item.selectedUserList.size() == 0) {
                toast("请至少勾选一个用户");
                return;
            }
            final List<String> idList = new ArrayList<String>();

            for (User user : item.selectedUserList) {
                idList.add(user.getId());
            }

            List<String> bmsg = null;
            if ("1".equals(Config.getUserSex())) {
                bmsg = Config.getDict(true).getBmsg();
            } else {
                bmsg = Config.getDict(true).getGmsg();
            }
            // An empty list makes Random.nextInt throw IllegalArgumentException; otherwise the
            // single index chosen here picks the text sent in the request and the text saved
            // locally.
            int msgNum = bmsg.size();
            Random random = new Random();
            int no = random.nextInt(msgNum);
            // Effectively-final copies so the anonymous callback can read them.
            final List<String> finalBmsg = bmsg;
            final int finalNo = no;
            showLoadingDialog("正在发送Hi消息");
            UserPresenter.getInstance().pushRecommendMessageToUserList(spiceManager, new PCallBack<OString>() {
                @Override
                public void onSuccess(OString result) {
                    //fire local message
                    for (User user : item.selectedUserList) {
                        String content = "[招呼消息]:" + finalBmsg.get(finalNo);
                        // One local message per selected user, carrying the greeting prefix, the
                        // chosen text and the server's success flag.
                        WebSocketManager.saveLocalMessageSlient(user.getId(),
                                content,
                                result.getSuccess(),
                                user.getUser_name(), user.getImg(), null);
                    }
                    cancelLoadingDialog();
                    showSuccessDialog(result.getExt_additional_message());
                    // The current card is cleared from the panel 200 ms after the success dialog
                    // appears, using clearToOut(2) as the UpdateHornEvent handler does.
                    slidePanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slidePanel.clearToOut(2);
                        }
                    },200);
                }

                @Override
                public void onError(int error, String errorMSG) {
                    // Code 3 opens the gold dialog, 1 shows the server message as is, any other
                    // code goes to errorToast with a fallback text; the loading dialog is
                    // dismissed in every case.
                    if(error == 3){
                        showGoldCommonDialog(errorMSG,"horn");
                    }else if(error == 1){
                        toast(errorMSG);
                    }else{
                        errorToast(error,errorMSG,"Hi失败，请稍后再试");
                    }

                    cancelLoadingDialog();

                }
            }, idList, bmsg.get(no));
        }
    }


    /**
     * Splits users into cards of nine, rounding up: 20 users gives 20 / 9 = 2 full cards plus 20 %
     * 9 = 2 users on a third. New cards are appended to dataList, which is not cleared here, and
     * the whole list goes to fillData.
     */
    final void  updateSlidePanelUI(List<User> users){
        int size = users.size();
        int pageSize = (size / CARD_PAGE_SIZE + (size % CARD_PAGE_SIZE == 0 ? 0 : 1));

        for(int i = 0; i < pageSize ; i++){
            CardDataItem cardDataItem = new CardDataItem();
            cardDataItem.userList = new ArrayList<>();
            // the last card may hold fewer users than a full page
            for(int j = 0; j < CARD_PAGE_SIZE && i * CARD_PAGE_SIZE + j < size; j++){
                cardDataItem.userList.add(users.get(i * CARD_PAGE_SIZE + j));
            }
            dataList.add(cardDataItem);
        }

        slidePanel.fillData(dataList);
    }


    /**
     * Wraps the given users as one new card and passes it to the panel through appendData;
     * dataList is left as it is.
     */
    final void appendSlidePanelPanelUI(List<User> users){
        CardDataItem cardDataItem = new CardDataItem();
        cardDataItem.userList = users;

        List<CardDataItem> cardDataItems = new ArrayList<>();
        cardDataItems.add(cardDataItem);
        slidePanel.appendData(cardDataItems);
    }

    /**
     * The confirm button only closes the dialog so the user can keep browsing, while cancel closes
     * it and finishes this activity.
     */
    final void showSuccessDialog(String ext_additional_message){
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("发布成功");
        dialog.setContent(ext_additional_message);
        dialog.setCancelText("退出");
        dialog.setConfirmText("再看看");
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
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
        EventBus.getDefault().unregister(this);
    }


    /**
     * Posted by HornSendMessageActivity after a successful send; clears the current card 400 ms
     * later.
     */
    public void onEvent(UpdateHornEvent event) {
        slidePanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidePanel.clearToOut(2);
            }
        },400);
    }

    /**
     * Posted when the user exits from HornSendMessageActivity's success dialog, so this screen
     * closes along with it.
     */
    public void onEvent(ExitHornEvent event) {
        finish();
    }

}
