/*
 * Shows a burn image message passed in through the intent, using paid, read, price and sender to
 * decide what the user may do. The image is first loaded into the cache; once that finishes, the
 * status text and buy button are refreshed. While a finger is held on the full view, the image is
 * shown and a 30 second countdown runs. Lifting the finger schedules destruction one second later,
 * and the countdown reaching zero destroys it too. Destruction marks local_burn_read in the
 * LitePal database, reloads the message, posts it on EventBus and closes the screen. Buying goes
 * through DiscoverPresenter with a SpiceManager that is started in onStart and stopped in onStop.
 */
package com.bridevo.base.activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.ImageLoader;
import com.f.a.b.a.FailReason;
import com.f.a.b.f.ImageLoadingListener;
import com.g.a.a.SpiceManager;
import com.jayfeng.lesscode.core.DimensHelper;
import com.jayfeng.lesscode.core.LogHelper;
import com.jayfeng.lesscode.core.ViewHelper;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.model.Message;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.DiscoverPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.widget.CommonDialog;

import org.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

public class BurnImageViewActivity extends ExtendBaseActivity {

    Message message;

    /**
     * Carries the payBurn request; it only runs between onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(HttpClientSpiceService.class);

    private ImageView imgView;
    private ViewGroup fullView;
    TextView downloadStatusView;
    TextView buyView;
    TextView timeView;
    private View contentContainer;

    /**
     * Stops a second press from queuing the countdown runnable again, so it runs once per screen.
     */
    private boolean hasTouchDown = false;

    /**
     * Seconds left on the countdown, shown in timeView and counted down by touchTimeRunnable.
     */
    int countTime = 30;

    /**
     * Holds the delayed destruction scheduled when the finger is lifted.
     */
    private Handler closeHandler = new Handler();

    Handler touchTimeHandler = new Handler();
    private Runnable touchTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting at 30, runs show 30 down to 1 one second apart and decrement after each
            // display; the run after "1" finds 0 and destroys the image, about 30 seconds after
            // the first press.
            if (countTime == 0) {
                timeToDestroyImg();
                return;
            }
            timeView.setText("" + countTime);
            touchTimeHandler.postDelayed(this, 1000);
            countTime--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_image_view);

        // Every method below reads this message, so the activity needs the "burn_message" extra.
        message = (Message) getIntent().getSerializableExtra("burn_message");

        initLoadingDialog();
        initHeaderView(getTitle().toString(), true);
        initView();
    }

    private void initView() {
        fullView = (ViewGroup) ViewHelper.findView(this, R.id.fullview);
        imgView = (ImageView) ViewHelper.findView(this, R.id.img);

        downloadStatusView = (TextView) ViewHelper.findView(this, R.id.download_status);

        buyView = (TextView) ViewHelper.findView(this, R.id.buy);

        timeView = (TextView) ViewHelper.findView(this, R.id.time);

        contentContainer = ViewHelper.findView(this, R.id.content_container);

        fullView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTouchDown();
                    handled = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endTouchUp();
                    handled = true;
                }
                return handled;
            }
        });

        loadBurnImageToCache();
    }

    private void loadBurnImageToCache() {
        // By default this is a server URL sized for 100dp; it is replaced by the local file when
        // the message has one, and startTouchDown builds the same URL so it can reuse the cached
        // image.
        String url = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + message.getAlt(), DimensHelper.dp2px(100));
        if (!TextUtils.isEmpty(message.getLocal_img())) {
            url = "file://" + message.getLocal_img();
        }
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // If loading fails, the status is cleared and the buy button hidden, so nothing
                // can be bought for an image that cannot be shown.
                downloadStatusView.setText("");
                buyView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                buyView.setVisibility(View.VISIBLE);
                refreshMessageState();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    final void startTouchDown() {
        // Viewing is allowed only when the image is paid and unread, or the price is 0, or the
        // current user sent it; otherwise the press is ignored.
        if (message.getLocal_burn_paid() != 1 || message.getLocal_burn_read() != 0) {
            if (message.getPrice() != 0 && !Config.getUserId().equals(message.getFrom_client_id())) {
                return;
            }
        }

        if (!hasTouchDown) {
            hasTouchDown = true;
            touchTimeHandler.post(touchTimeRunnable);
        }

        imgView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);

        contentContainer.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        // Hides the header and text content and swaps the background so the image fills the screen
        // while the finger is down.
        fullView.setBackgroundColor(getResources().getColor(R.color.global_img_bg_color));

        String url = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + message.getAlt(), DimensHelper.dp2px(100));
        if (!TextUtils.isEmpty(message.getLocal_img())) {
            url = "file://" + message.getLocal_img();
        }
        ImageLoader.getInstance().displayImage(url, imgView, Config.getFullScreenImageOptions());
    }

    final void endTouchUp() {
        // Uses the same access rule as startTouchDown, so a release never schedules destruction
        // for an image the user could not view.
        if (message.getLocal_burn_paid() != 1 || message.getLocal_burn_read() != 0) {
            if (message.getPrice() != 0 && !Config.getUserId().equals(message.getFrom_client_id())) {
                return;
            }
        }

        // One second after release the image is destroyed; a new press does not cancel this.
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeToDestroyImg();
            }
        }, 1000);
    }

    final void timeToDestroyImg() {
        ContentValues values = new ContentValues();
        values.put("local_burn_read", 1);
        // Only when the update reports at least one changed row do the UI reset, event, cleanup
        // and finish happen; otherwise the screen stays as it is.
        int n = DataSupport.update(Message.class, values, message.getId());
        LogHelper.log("update local_burn_read result:" + n);
        if (n > 0) {
            imgView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);

            timeView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
            fullView.setBackgroundColor(getResources().getColor(R.color.global_content_bg_color));

            // Reloads from the database so the posted message and refreshMessageState see
            // local_burn_read = 1.
            message = DataSupport.find(Message.class, message.getId());

            EventBus.getDefault().post(message);

            refreshMessageState();

            // Clears the pending close and the countdown so neither runs timeToDestroyImg again
            // after finish().
            closeHandler.removeCallbacksAndMessages(null);
            touchTimeHandler.removeCallbacksAndMessages(null);

            finish();
        }
    }

    final void refreshMessageState() {
        String tip = String.format(getString(R.string.burn_imageview_tip_text), message.getPrice());
        // Finds the price followed by the gold label inside the formatted tip, so that text alone
        // can be coloured with the primary colour.
        int start = tip.indexOf(message.getPrice() + getString(R.string.burn_imageview_gold_text));
        int end = start + (message.getPrice() + getString(R.string.burn_imageview_gold_text)).length();
        SpannableString spannableString = new SpannableString(tip);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.global_primary_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        downloadStatusView.setText(spannableString);

        // The read state wins over every other state: once destroyed, the status is hidden and the
        // button no longer responds, even if the image was paid for.
        if (message.getLocal_burn_read() == 1) {
            downloadStatusView.setVisibility(View.INVISIBLE);
            buyView.setText(getString(R.string.burn_imageview_content_destroy_text));
            buyView.setOnClickListener(null);
        } else if (message.getLocal_burn_paid() == 1 || message.getPrice() == 0 || Config.getUserId().equals(message.getFrom_client_id())) {
            downloadStatusView.setText(getString(R.string.burn_imageview_success_tip_text));
            buyView.setText(getString(R.string.burn_imageview_long_click_text));
            buyView.setOnClickListener(null);
        } else {
            buyView.setText(getString(R.string.burn_image_click_buy_text));
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBuyDialog();
                }
            });
        }
    }

    final void showBuyDialog() {
        showLoadingDialog(getString(R.string.dialog_buy_ing_text));
        // Sends the payment request right away; the only dialog shown here is the loading one.
        DiscoverPresenter.getInstance().payBurn(spiceManager, new PCallBack<OString>() {
            @Override
            public void onSuccess(OString data) {
                cancelLoadingDialog();
                toast(getString(R.string.toast_buy_success_text));

                ContentValues values = new ContentValues();
                values.put("local_burn_paid", 1);
                // Records the payment locally, then reloads and posts the message and an
                // UpdateUserEvent so other screens can refresh, and finally refreshes this screen
                // to the viewable state.
                int n = DataSupport.update(Message.class, values, message.getId());
                LogHelper.log("update local_burn_paid result:" + n);

                message = DataSupport.find(Message.class, message.getId());
                EventBus.getDefault().post(message);
                EventBus.getDefault().post(new UpdateUserEvent());

                refreshMessageState();
            }

            @Override
            public void onError(int status, String errorInfo) {
                cancelLoadingDialog();
                // Status 3 opens the not-enough-gold dialog; every other error goes to errorToast.
                if (status == 3) {
                    showMoneyNotEnough();
                } else {
                    errorToast(status, errorInfo);
                }
            }
        }, message.getFrom_client_id(), message.getPrice(), message.getContent());
    }

    final void showMoneyNotEnough() {
        showGoldCommonDialog(getString(R.string.dialog_gold_tip_text), "");
    }

    @Override
    public void onBackPressed() {
        // Since && binds tighter than ||, back closes at once when the user may not view the image
        // or it has already been read; otherwise a dialog asks whether to view it or leave.
        if (message.getLocal_burn_paid() != 1 && message.getPrice() != 0
                && !Config.getUserId().equals(message.getFrom_client_id()) || message.getLocal_burn_read() != 0) {
            super.onBackPressed();
            return;
        }

        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.dialog_important_tip_text));
        dialog.setContent(getString(R.string.dialog_image_obtain_success_text));
        dialog.setConfirmText(getString(R.string.dialog_scan_image_text));
        dialog.setCancelText(getString(R.string.dialog_exit_text));
        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving destroys the image. The extra finish() also closes the screen when the
                // database update changed no row and timeToDestroyImg left it open.
                timeToDestroyImg();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onStart() {
        // Started before super.onStart() so the manager is ready before any request this screen
        // makes.
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops only when started, which avoids calling stop on a manager that never started.
        if (spiceManager.isStarted()) {
            spiceManager.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown and close callbacks so they cannot touch views or the database
        // after the activity is destroyed.
        closeHandler.removeCallbacksAndMessages(null);
        touchTimeHandler.removeCallbacksAndMessages(null);
    }
}
