/*
 * Shows a chosen local image and lets the user send it, optionally as a burn image with a price
 * picked on a seek bar. A label above the seek bar follows the thumb and shows the current price.
 * Tapping send disables the button, writes a thumbnail on a background thread, and then, back on
 * the UI thread, posts a SendBurnImageEvent with the thumbnail path, burn flag and price before
 * closing.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.f.a.b.ImageLoader;
import com.jayfeng.lesscode.core.DimensHelper;
import com.jayfeng.lesscode.core.DrawableHelper;
import com.jayfeng.lesscode.core.ViewHelper;
import com.bridevo.base.R;
import com.bridevo.base.event.SendBurnImageEvent;
import com.bridevo.base.util.ImageUtils;
import com.bridevo.base.widget.form.ToggleButton;

import de.greenrobot.event.EventBus;

public class BurnImageEditActivity extends ExtendBaseActivity {

    private ImageView imageView;

    String imgPath;
    Button sendButton;
    private ToggleButton burnSwitchButton;
    boolean isBurnOn = false;
    /**
     * Makes sure the default price is applied only the first time burn is switched on; later
     * toggles keep whatever the user chose.
     */
    boolean isFirst = true;

    View burnPriceContainer;
    View burnPriceMoveContainer;
    TextView burnPriceMoveView;
    SeekBar burnPriceSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_burn_image_edit);

        // Local file path of the image to send; it is used for both the preview and the thumbnail.
        imgPath = getIntent().getStringExtra("burn_image");

        initHeaderView(getTitle().toString(), true);

        imageView = (ImageView) ViewHelper.findView(this, R.id.image);
        sendButton = (Button) ViewHelper.findView(this, R.id.send);
        burnSwitchButton = (ToggleButton) ViewHelper.findView(this, R.id.burn_switch);
        burnPriceContainer = ViewHelper.findView(this, R.id.burn_price_container);
        burnPriceMoveContainer = ViewHelper.findView(this, R.id.burn_price_container_move);
        burnPriceSeekBar = (SeekBar) ViewHelper.findView(this, R.id.burn_price_seek);
        burnPriceMoveView = (TextView) ViewHelper.findView(this, R.id.burn_price_move);

        Drawable temp = getResources().getDrawable(R.mipmap.ic_burn_image_move);
        Drawable tintDi = DrawableHelper.tint(temp, getResources().getColorStateList(R.color.global_item_drawable_tint_color));
        burnPriceMoveView.setBackgroundDrawable(tintDi);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButton.setText(getString(R.string.burn_imageview_sending_text));
                // Disabling the button before the work starts stops repeated taps from starting
                // more threads and posting more events.
                sendButton.setEnabled(false);
                sendBurnImage();
            }
        });

        burnSwitchButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isBurnOn = on;
                if (isBurnOn) {
                    burnPriceContainer.setVisibility(View.VISIBLE);
                    burnPriceMoveContainer.setVisibility(View.VISIBLE);
                    if (isFirst) {
                        // The default of 10 is posted rather than set directly so that it runs
                        // after the containers just made visible have had a chance to be laid out;
                        // onProgressChanged relies on the seek bar's width to place the label.
                        burnPriceSeekBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                burnPriceSeekBar.setProgress(10);
                            }
                        }, 0);
                        isFirst = false;
                    }

                } else {
                    burnPriceContainer.setVisibility(View.GONE);
                    burnPriceMoveContainer.setVisibility(View.GONE);
                }
            }
        });

        burnPriceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                burnPriceMoveView.setText("" + progress);
                // Left margin for the price label, scaled from the track width minus 24dp by
                // progress/max; for example a 524px bar with 24dp = 48px, progress 10 and max 100
                // gives (476 * 10) / 100 = 47px. The multiplication comes first so integer
                // division does not round the fraction to zero.
                int width = (burnPriceSeekBar.getWidth() - DimensHelper.dp2px(24)) * burnPriceSeekBar.getProgress() / burnPriceSeekBar.getMax();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) burnPriceMoveView.getLayoutParams();
                layoutParams.setMargins(width, 0, 0, 0);
                burnPriceMoveView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ImageLoader.getInstance().displayImage("file://" + imgPath, imageView);
    }

    final void sendBurnImage() {

        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread because writing the thumbnail touches the disk; the
                // posted event carries the path this returns, not the original imgPath.
                final String imgPathSmall = ImageUtils.saveThumbnailImage(imgPath, 600);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendBurnImageEvent event = new SendBurnImageEvent();
                        event.setImgPath(imgPathSmall);
                        event.setIsBurn(isBurnOn);
                        // The price is read even when burn is off; receivers use the isBurn flag
                        // to tell the two cases apart.
                        event.setPrice(burnPriceSeekBar.getProgress());
                        EventBus.getDefault().post(event);

                        // Closes only after the event is posted, so the sending state shown on the
                        // button lasts until then.
                        finish();
                    }
                });
            }
        }.start();

    }

}
