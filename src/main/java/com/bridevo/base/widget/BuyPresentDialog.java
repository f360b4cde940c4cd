/*
 * Shows a confirmation dialog for buying a present for another user. Callers set the present's id,
 * name, image and price and the recipient's id, image, name and a request code through the
 * setters, and setName, setImage and setPrice also update the shown views. Pressing confirm copies
 * the stored fields into a SendPresentEvent, posts it on the EventBus and dismisses the dialog, so
 * the sending itself is left to whichever subscriber handles that event. The fields are read only
 * when the click happens, so the setters must run before the user confirms.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.SendPresentEvent;
import de.greenrobot.event.EventBus;

public class BuyPresentDialog extends CommonDialog {
    private View container;
    private TextView priceView;
    private TextView nameView;
    private ImageView imageView;
    private c_2 spiceManager;
    /**
     * Package-private and read by the confirm listener at click time; if the setter was never
     * called the event carries null.
     */
    String presentId;
    String presentImg;
    String presentName;

    String toUserId;
    String toUserImg;
    String toUserName;

    /**
     * Stays 0 unless setRequestCode is called, and is copied unchanged into the event.
     */
    int requestCode;

    public BuyPresentDialog(Context context) {
        super(context);
        init();
    }

    public BuyPresentDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public BuyPresentDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    private void init() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_buy_present, null);
        imageView = ac.a(container, R.id.image);
        nameView= ac.a(container, R.id.name);
        priceView= ac.a(container, R.id.price);
        customContainer.addView(container);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
        hideCancelButton();
        // A new event is built on each click, so values changed between showings are picked up.
        setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendPresentEvent presentEvent = new SendPresentEvent();
                presentEvent.setPresentId(presentId);
                presentEvent.setPresentName(presentName);
                presentEvent.setPresentImg(presentImg);
                presentEvent.setToUserId(toUserId);
                presentEvent.setToUserImg(toUserImg);
                presentEvent.setToUserName(toUserName);
                presentEvent.setRequestCode(requestCode);
                // post the event on the default event bus
                EventBus.getDefault().post(presentEvent);
                dismiss();
            }
        });
    }

    public c_2 getSpiceManager() {
        return spiceManager;
    }

    public void setSpiceManager(c_2 spiceManager) {
        this.spiceManager = spiceManager;
    }

    public void setName(String name){
        this.presentName=name;
        nameView.setText(name);
    }
    /**
     * The event carries the value as given, while the view loads it appended to
     * WebConfig.sDomainMuaiManage; for example the event gets the bare path, not the full address
     * used for display.
     */
    public void setImage(String image){
        this.presentImg=image;
        WebConfig.showImageViewWithUrlByHeight(WebConfig.sDomainMuaiManage + image, imageView, j.a(80.0F), Config.getPresentImageOptions());
    }
    /**
     * The price only updates the view; it is neither stored in a field nor sent in the event.
     */
    public void setPrice(String price){
        priceView.setText(price);
    }

    public String getPresentId() {
        return presentId;
    }

    public void setPresentId(String presentId) {
        this.presentId = presentId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserImg(String toUserImg) {
        this.toUserImg = toUserImg;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
