/*
 * Builds the settings screen, sends each row tap to its own handler, and runs a few background
 * jobs. Each handler logs an analytics event and then either opens another screen or runs a flow.
 * Those flows are a cache clear on a worker thread, a logout confirmed in a dialog, and two update
 * checks. The update checks go through spiceManager, which onStart binds to this activity and
 * onStop releases. A hidden debug section is unlocked by fast taps on the header, tracked in
 * headerClickCount and headerClickTime.
 */
package com.bridevo.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.g.a.a.c.a.e;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.a_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.jayfeng.lesscode.core.y;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.LogoutEvent;
import com.bridevo.base.model.Update;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.DataCleanManager;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.DebugUpdateJson;
import com.bridevo.base.webservices.json.UpdateListJson;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.UpdateDialog;
import com.bridevo.base.widget.form.ToggleButton;

import de.greenrobot.event.EventBus;
import java.util.List;

public class SettingActivity extends ExtendBaseActivity implements View.OnClickListener {
    private RelativeLayout accountContainer;
    private RelativeLayout shere_container;
    private RelativeLayout aboutContainer;
    private RelativeLayout userguideContainer;
    private RelativeLayout versionContainer;
    private RelativeLayout phoneContainer;
    private RelativeLayout clearContainer;
    private RelativeLayout feedbackContainer;
    private Button submitBtn;
    private ToggleButton sound;

    View debugContainer;
    private RelativeLayout debugUserContainer;
    private RelativeLayout debugVersionContainer;

    CommonDialog dialog;

    private View replyContainer;
    private View replyDividerView;

    /**
     * Both update checks share this request object, so its lifecycle calls in onStart and onStop
     * must bracket any request made from the click handlers.
     */
    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        initHeaderView(getTitle().toString(), true);
        initLoadingDialog();

        init();
    }

    /**
     * Every view lookup must run after setContentView in onCreate, because each cast and
     * setOnClickListener call here assumes the lookup returned the layout's view.
     */
    private void init() {
        debugContainer = ac.a(this, R.id.debug_container);

        accountContainer = (RelativeLayout) ac.a(this, R.id.account_container);
        aboutContainer = (RelativeLayout) ac.a(this, R.id.about_container);
        versionContainer = (RelativeLayout) ac.a(this, R.id.version_container);
        userguideContainer = (RelativeLayout) ac.a(this, R.id.userguide_container);
        phoneContainer = (RelativeLayout) ac.a(this, R.id.phone_container);
        clearContainer = (RelativeLayout) ac.a(this, R.id.clear_container);
        feedbackContainer = (RelativeLayout) ac.a(this, R.id.feedback_container);

        debugVersionContainer = (RelativeLayout) ac.a(this, R.id.debug_version_container);
        debugUserContainer = (RelativeLayout) ac.a(this, R.id.debug_user_container);

        shere_container = (RelativeLayout) ac.a(this, R.id.shere_container);
        sound = (ToggleButton) ac.a(this, R.id.sound);
        replyContainer = ac.a(this, R.id.reply_container);
        replyDividerView = ac.a(this, R.id.reply_divider);
        submitBtn = (Button) ac.a(this, R.id.submit);

        shere_container.setOnClickListener(this);
        accountContainer.setOnClickListener(this);
        aboutContainer.setOnClickListener(this);
        versionContainer.setOnClickListener(this);
        debugVersionContainer.setOnClickListener(this);
        debugUserContainer.setOnClickListener(this);
        phoneContainer.setOnClickListener(this);
        clearContainer.setOnClickListener(this);
        feedbackContainer.setOnClickListener(this);
        replyContainer.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        userguideContainer.setOnClickListener(this);

        // Tapping the header more than six times quickly unlocks the debug section
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero time means no tap has been recorded yet. Seeding it with the current time
                // makes the first tap's gap about 0 ms, so that tap counts as 1.
                if (headerClickTime == 0) {
                    headerClickTime = System.currentTimeMillis();
                }

                // The gap is measured from the previous tap, not from the first. Seven taps each
                // under 500 ms apart bring the count to 7, which passes the check below. A pause
                // over 500 ms resets the count to 0 and does not count that tap.
                if (System.currentTimeMillis() - headerClickTime > 500) {
                    headerClickCount = 0;
                } else {
                    headerClickCount += 1;
                }
                headerClickTime = System.currentTimeMillis();

                // The count is not reset after unlocking, so every further quick tap fires this
                // branch again.
                if (headerClickCount > 6) {
                    if (PublishConfig.DEBUG) {
                        debugContainer.setVisibility(View.VISIBLE);
                    } else {
                        a_2.a().a(true, "devlog").b();
                        toast(PublishConfig.BUILD_TYPE + "_" + PublishConfig.SOURCE);
                    }
                }
            }
        });

        // Only the exact string "1" shows the toggle as on. Any other stored value shows it as
        // off.
        if (Config.getSound().equals("1")) {
            sound.setToggleOn();
        } else {
            sound.setToggleOff();
        }

        sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The new state is logged as the text "true" or "false" before it is saved back as
                // "1" or "0".
                event("me_setting_item_voice", "result", on + "");
                if (on) {
                    Config.setSound("1");
                } else {
                    Config.setSound("0");
                }
            }
        });

        // The reply setting row and its divider are shown only when a user is present and the
        // user's sex value is not "1". Otherwise both are hidden together.
        if (Config.getUser(true) != null && !"1".equals(Config.getUserSex())) {
            replyContainer.setVisibility(View.VISIBLE);
            replyDividerView.setVisibility(View.VISIBLE);
        } else {
            replyContainer.setVisibility(View.GONE);
            replyDividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_container) {
            event("me_setting_item_account");
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.about_container) {
            event("me_setting_item_about");
            Intent intent = com.bridevo.base.helper.IntentHelper.getWebViewIntent(this);
            intent.putExtra("url", WebConfig.getAboutUrl());
            startActivity(intent);
        } else if (id == R.id.userguide_container) {
            event("me_setting_item_userguide");
            Intent intent = com.bridevo.base.helper.IntentHelper.getWebViewIntent(this);
            intent.putExtra("url", WebConfig.getUserGuideUrl());
            startActivity(intent);
        } else if (id == R.id.phone_container) {
            event("me_setting_item_phone");
            // A bound phone opens the account screen with type 3. An unbound phone opens the phone
            // certification screen with a title string.
            if (Config.hasBindPhone) {
                Intent intent = new Intent(this, AccountActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, CertificationPhoneActivity.class);
                intent.putExtra("title", getStringByIds(R.string.setting_phone_title));
                startActivity(intent);
            }

        } else if (id == R.id.version_container) {////不直接跳转
            event("me_setting_item_update");
            requestUpdateData();
        } else if (id == R.id.clear_container) {
            event("me_setting_item_cache");
            clearCache();
        } else if (id == R.id.shere_container) {
            // The share row only logs its event and starts nothing.
            event("me_setting_item_share");
        } else if (id == R.id.feedback_container) {
            event("me_setting_item_feedback");
            Intent intent = com.bridevo.base.helper.IntentHelper.getWebViewIntent(this);
            intent.putExtra("url", WebConfig.getFeedbackUrl());
            startActivity(intent);
        } else if (id == R.id.reply_container) {
            event("me_setting_item_reply");
            Intent intent = new Intent(this, SettingReplyActivity.class);
            startActivity(intent);
        } else if (id == R.id.debug_version_container) {
            debugCheckUpdate();
        } else if (id == R.id.debug_user_container) {
            gotoDebugUserInfo();
        } else if (id == R.id.submit) {
            event("me_setting_exit");
            exitToLogin();
        }
    }

    /**
     * The cache clear runs on a new thread so the disk work does not block the UI. Its result is
     * handed back through runOnUiThread, because cancelling the dialog and showing a toast must
     * happen on the main thread. The loading dialog stays up until that callback runs.
     */
    public void clearCache() {
        showLoadingDialog(getString(R.string.cache_clearing));
        new Thread() {
            @Override
            public void run() {
                super.run();
                final boolean isSuccess = DataCleanManager.cleanCacheData(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelLoadingDialog();
                        if (isSuccess) {
                            toast(getString(R.string.cache_clear_success));
                        } else {
                            toast(getString(R.string.cache_clear_failure));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The dialog's roles are reversed: the cancel-labelled button performs the logout, and the
     * confirm-labelled button only closes the dialog.
     */
    public void exitToLogin() {
        // Each call creates a new dialog and stores it in the field, which is why the button
        // listeners can refer to it.
        dialog = new CommonDialog(this);
        dialog.setTitle(getString(R.string.dialog_exit_login_text));
        dialog.setContent("再点我、再点我、再点我就要离开了！");
        dialog.setCancelText("退出");
        dialog.setConfirmText("留下来");

        dialog.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event("me_setting_exit_result", "result", "confirm");

                dialog.dismiss();
                showLoadingDialog(getString(R.string.dialog_exit_account_ing_text) + "..");
                // LogoutEvent is posted right away, and the real teardown waits 2000 ms. During
                // that wait the loading dialog stays up and EventBus subscribers get the event
                // before the stored login is cleared and the socket closes.
                EventBus.getDefault().post(new LogoutEvent());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The order is: clear the saved login, disconnect the socket, and only
                        // then open the entry screen and finish this one.
                        Config.exitToLogin(SettingActivity.this);
                        WebSocketManager.disconnect();

                        cancelLoadingDialog();
                        Intent i = new Intent();
                        // The target class is set by name from a string resource within this
                        // package, so this code has no compile-time reference to it. The extra
                        // "login" set to true is passed to that screen.
                        i.setClassName(getPackageName(), SettingActivity.this.getString(R.string.class_regist_activity));
                        i.putExtra("login", true);
                        SettingActivity.this.startActivity(i);
                        finish();
                    }
                }, 2000);
            }
        });

        dialog.setConfirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // This records the "cancel" outcome through the dialog's cancel callback. Neither button
        // handler posts it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                event("me_setting_exit_result", "result", "cancel");
            }

        });

        dialog.show();
    }

    /**
     * The check fetches the update list, and only the first entry is used. The user is told they
     * already have the latest version in two cases: the list is null or empty, or y.a(versionCode)
     * returns false. A response code other than 200 or a request failure shows the check-failure
     * toast.
     */
    public void requestUpdateData() {
        showLoadingDialog(getString(R.string.update_checking) + "...");

        JsonRequest<UpdateListJson> request = new JsonRequest<>(UpdateListJson.class);
        request.setUrl(WebConfig.getCheckUpdateUrl());
        spiceManager.a(request, new com.g.a.a.e.b.c_2<UpdateListJson>() {
            @Override
            public void onRequestFailure(e spiceException) {
                spiceException.printStackTrace();
                toast(getStringByIds(R.string.update_check_failure));
                cancelLoadingDialog();
            }

            @Override
            public void onRequestSuccess(UpdateListJson updateListJson) {
                // The loading dialog is hidden before parsing, so every success branch below,
                // including a non-200 code, leaves no dialog behind.
                cancelLoadingDialog();
                if (200 == updateListJson.getCode()) {
                    List<Update> updateList = WebConfig.getListJsonResult(updateListJson);
                    if (updateList == null || updateList.size() == 0) {
                        toast(getStringByIds(R.string.update_already_latest_version));
                    } else {
                        Update update = updateList.get(0);

                        // The version code arrives as a string and is parsed as a decimal int.
                        // Text that is not numeric throws NumberFormatException inside this
                        // callback.
                        int versionCode = Integer.parseInt(update.getVersioncode());
                        final String url = update.getPath();
                        String updateLog = update.getIntro();
                        // A forced update is flagged only by the exact string "1" in the upgrade
                        // field.
                        boolean mustUpdate = "1".equals(update.getUpgrade());
                        if (y.a(versionCode)) {
                            final UpdateDialog dialog = new UpdateDialog(SettingActivity.this);
                            dialog.setTitle(getStringByIds(R.string.update_check_find_new_version));
                            dialog.setLog(updateLog);

                            // For a forced update there is no cancel button and touching outside
                            // does nothing. The back key is taken over: on ACTION_DOWN it calls
                            // this activity's onBackPressed and returns true, so the dialog is
                            // never cancelled by back.
                            if (mustUpdate) {
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.hideCancelBtn();
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        boolean result = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                            onBackPressed();
                                            result = true;
                                        }
                                        return result;
                                    }
                                });
                            }
                            // Confirming logs the event, passes the download path to y.a, shows
                            // the download-started text through x.a, and then closes the dialog.
                            dialog.setConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    event("me_setting_update_confirm");
                                    y.a(SettingActivity.this, url);
                                    x.a(SettingActivity.this, getStringByIds(R.string.update_check_start_download));
                                    dialog.dismiss();
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    event("me_setting_update_cancel");
                                }
                            });
                            dialog.show();
                        } else {
                            toast(getStringByIds(R.string.update_already_latest_version));
                        }
                    }
                } else {
                    toast(getStringByIds(R.string.update_check_failure));
                }
            }
        });
    }

    /**
     * The debug check fetches one JSON record and passes its version code, name, download link and
     * log to y.a. Only when y.a returns false does it show the already-latest toast. On failure it
     * hides the dialog and shows the check-failure text through x.a with the application context.
     */
    private void debugCheckUpdate() {
        showLoadingDialog(getString(R.string.update_check_text));

        JsonRequest<DebugUpdateJson> request = new JsonRequest<DebugUpdateJson>(DebugUpdateJson.class);
        request.setUrl("http://debug-update.example/app/latest.json");
        spiceManager.a(request, new com.g.a.a.e.b.c_2<DebugUpdateJson>() {
            @Override
            public void onRequestSuccess(DebugUpdateJson debugUpdate) {
                cancelLoadingDialog();

                if (!y.a(SettingActivity.this,
                        debugUpdate.getVercode(),
                        debugUpdate.getVername(),
                        debugUpdate.getDownload(),
                        debugUpdate.getLog())) {
                    toast(getStringByIds(R.string.update_already_latest_version));
                }
            }

            @Override
            public void onRequestFailure(e spiceException) {
                cancelLoadingDialog();
                x.a(getApplicationContext(), getString(R.string.update_check_failure));
                spiceException.printStackTrace();
            }

        });
    }

    private void gotoDebugUserInfo() {
        Intent intent = new Intent(this, DebugUserActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // c() is called only when b() returns true, and before super.onStop.
        if (spiceManager.b())
            spiceManager.c();
        super.onStop();

    }

    @Override
    protected void onStart() {
        // The manager is bound to this activity before super.onStart, so requests are possible
        // while the screen is visible.
        spiceManager.a(this);
        super.onStart();
    }

    /**
     * The fields are package-private rather than locals because the header's anonymous listener
     * updates them across taps. They start at zero, which the listener treats as "no tap yet".
     */
    int headerClickCount = 0;
    long headerClickTime = 0L;
}
