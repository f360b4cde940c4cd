/*
 * Lets the user send one greeting to the users ticked on a card passed in from HornActivity under
 * the horn_card_item extra. A random entry from the dictionary list chosen by the stored sex value
 * fills the text view, and the change link picks another, never the same index twice in a row when
 * the list has more than one entry. Sending posts the shown text to every selected user and saves
 * a local copy per user, then posts UpdateHornEvent so HornActivity clears its card. Exiting from
 * the success dialog posts ExitHornEvent so HornActivity closes too.
 */
package com.bridevo.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.ExitHornEvent;
import com.bridevo.base.event.UpdateHornEvent;
import com.bridevo.base.model.OString;
import com.bridevo.base.model.User;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.slidecard.CardDataItem;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HornSendMessageActivity extends ExtendBaseActivity {

    CardDataItem cardDataItem;
    TextView messageContentView;
    private TextView messageChangeView;
    private Button sendButton;
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Index of the last message shown; -1 before the first pick, so the first pick is never
     * redrawn.
     */
    private int lastRandonIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horn_send_message);
        cardDataItem = (CardDataItem) getIntent().getSerializableExtra("horn_card_item");

        // With no selected user there is nothing to send, so a toast is shown and finish() is
        // called.
        if(cardDataItem == null || cardDataItem.selectedUserList == null || cardDataItem.selectedUserList.size() == 0){
            toast("请至少勾选一个用户");
            finish();
        }

        initLoadingDialog();
        initHeaderView(getTitle().toString(), true);
        headerView.setLeftImage(R.drawable.nav_btn_return_white);
        headerView.setTitleColor(getResources().getColor(R.color.global_primary_text_color_white));
        headerView.setBgColor("#00000000");
        headerView.alphaShadowDivider(0);
        initView();
    }

    private void initView() {
        messageContentView = (TextView) ac.a(this, R.id.message_content);
        messageChangeView = (TextView) ac.a(this, R.id.message_change);
        sendButton = (Button) ac.a(this, R.id.send);
        messageContentView.setText(randomMessageFromDict());
        messageChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageContentView.setText(randomMessageFromDict());
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageToSelected();
            }
        });
    }

    /**
     * Builds the id list from the card's selected users and sends the text currently in
     * messageContentView; on success that view's text is saved locally per user with the greeting
     * prefix and the server's success flag.
     */
    final void sendMessageToSelected(){
        final List<String> idList = new ArrayList<String>();
        for (User user : cardDataItem.selectedUserList) {
            idList.add(user.getId());
        }
        showLoadingDialog("正在发送Hi消息");
        UserPresenter.getInstance().pushRecommendMessageToUserList(spiceManager, new PCallBack<OString>() {
            @Override
            public void onSuccess(OString result) {
                //fire local message
                for (User user : cardDataItem.selectedUserList) {
                    String content = "[招呼消息]:" + messageContentView.getText().toString();
                    WebSocketManager.saveLocalMessageSlient(user.getId(),
                            content,
                            result.getSuccess(),
                            user.getUser_name(), user.getImg(), null);
                }
                cancelLoadingDialog();
                showSuccessDialog(result.getExt_additional_message());
                // HornActivity is registered on EventBus and clears the card that was just used
                // when this arrives.
                EventBus.getDefault().post(new UpdateHornEvent());
            }

            @Override
            public void onError(int error, String errorMSG) {
                // Same error mapping as the direct send in HornActivity: 3 opens the gold dialog,
                // 1 shows the message, others get a fallback toast.
                if(error == 3){
                    showGoldCommonDialog(errorMSG,"horn");
                }else if(error == 1){
                    toast(errorMSG);
                }else{
                    errorToast(error,errorMSG,"Hi失败，请稍后再试");
                }

                cancelLoadingDialog();

            }
        }, idList, messageContentView.getText().toString());
    }

    /**
     * Picks from getBmsg when the sex value is "1" and from getGmsg otherwise; an empty list makes
     * nextInt throw IllegalArgumentException.
     */
    final  String randomMessageFromDict(){
        List<String> bmsg = null;
        if ("1".equals(Config.getUserSex())) {
            bmsg = Config.getDict(true).getBmsg();
        } else {
            bmsg = Config.getDict(true).getGmsg();
        }
        int msgNum = bmsg.size();
        Random random = new Random();
        int no =  random.nextInt(msgNum);

        // avoid showing the same message twice in a row
        while (no == lastRandonIndex && bmsg.size() > 1){
            no =  new Random().nextInt(bmsg.size());
        }
        // Example: with 3 messages and a last index of 1, a roll of 1 is redrawn until it is 0 or
        // 2; with a single message index 0 repeats, as no other index exists.
        lastRandonIndex = no;

        return bmsg.get(no);
    }

    /**
     * Unlike HornActivity's dialog, confirm here finishes this screen to return to the cards,
     * while cancel also posts ExitHornEvent so HornActivity finishes as well.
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
                finish();
            }
        });
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EventBus.getDefault().post(new ExitHornEvent());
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

}
