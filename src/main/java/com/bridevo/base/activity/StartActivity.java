/*
 * Shows a splash image, waits for the dictionary and start-page requests to finish, then opens the
 * main activity or the registration activity. onCreate records startTime and, when s.a() is true,
 * fires both config requests. Each callback sets its flag and sends a message, and the handler
 * acts only once both flags are set, a single time thanks to userValidateStarted. The
 * login-success and not-logged-in paths keep the splash up for at least WAITING_TIME_MIN
 * milliseconds since onCreate. While Config.isjiaowangFirst() holds, navigation waits for an
 * initInfo request to return, success or failure.
 */
package com.bridevo.base.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.f.a.b.d_2;
import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.h;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.s;
import com.jayfeng.lesscode.core.v;
import com.jayfeng.lesscode.core.x;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Dict;
import com.bridevo.base.model.Login;
import com.bridevo.base.model.Start;
import com.bridevo.base.presenter.ConfigPresenter;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StartActivity extends ExtendBaseActivity {

    public static final String TAG = "com.example.jw";
    /**
     * Minimum splash time in milliseconds, counted from startTime.
     */
    private static final int WAITING_TIME_MIN = 2000;

    private c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    private ImageView bgView;
    /**
     * Newest Start row saved locally, read in showStartBg; null when none has been saved.
     */
    private Start localStart;

    /**
     * Set in onCreate; both waiting methods subtract it from the current time to get the elapsed
     * time.
     */
    private long startTime = 0L;

    /**
     * Both load flags are set in success and error callbacks alike, so a failed request never
     * holds the splash open.
     */
    boolean isDictLoaded = false;
    boolean isStartLoaded = false;
    /**
     * Two callbacks each send a message; this flag makes only the first message that sees both
     * flags set act, and later ones are ignored.
     */
    boolean userValidateStarted = false;
    /**
     * Read from the launching intent and forwarded to the main activity as the same extra.
     */
    boolean toConversation = false;

    /**
     * Messages carry no data and only make the handler recheck the flags; the same handler runs
     * the delayed navigation and is cleared in onDestroy.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Example: the dictionary returns first while isStartLoaded is still false, so nothing
            // happens; when the start request returns, both flags are true and validation begins.
            if (isDictLoaded && isStartLoaded && !userValidateStarted) {
                userValidateStarted = true;
                // Login is retried only when s.a() and Config.isLoggedIn() are both true;
                // otherwise the registration route is taken after the minimum wait.
                if (s.a() && Config.isLoggedIn()) {
                    validataUser();
                } else {
                    waitingToLoginActivity();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // With an empty guide drawable array there are no guide pages to show, so the guide
        // preference is written here with h.b(), the same write UserGuideActivity makes after
        // showing its pages.
        if (Config.getUserGuideDrawable().length == 0) {
            v.a((Context) this, Config.PREFERENCE_KEY_USER_GUIDE, (Object) h.b());
        }

        toConversation = getIntent().getBooleanExtra("to_conversation", false);

        // 记录整个onCreate执行的时间，如果小于2秒，后面等待一下
        startTime = System.currentTimeMillis();

        // 根据本地缓存信息显示背景图
        showStartBg();


        // Stored in Config before any request starts.
        Config.setScreenWidth(j.a(this));
        WebConfig.sNetworkState = s.b();

        // When s.a() is false no request is made, so the flags never become true and the handler
        // never acts; navigation goes to gotoLoginActivity at once, with no minimum wait.
        if (s.a()) {
            // 初始化数据
            initAppData();
            spiceManager.a(this);
            // Push registration happens only in the app's main process, as decided by shouldInit.
            if (shouldInit()) {
                //主进程里初始化sdk：
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
        } else {
            x.a(this, getStringByIds(R.string.net_not_work));
            gotoLoginActivity();
        }


    }


    /**
     * 判断当前是否运行在应用主进程中
     */
    private boolean shouldInit() {
        // Returns true only if a running process has this pid and a name equal to the package
        // name; a secondary process named like "package:remote" shares no such entry, so it gets
        // false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The background is either the cached copy of the stored Start image or the launcher icon.
     */
    private void showStartBg() {
        bgView = ac.a(this, R.id.start_bg);

        // 显示启动背景图
        localStart = DataSupport.findLast(Start.class);
        // Online start images are used only when PublishConfig.ONLINE_START_BG is on and a Start
        // row exists.
        if (PublishConfig.ONLINE_START_BG && localStart != null) {
            // The URL joins sDomainMuaiManage with the stored image path and is sized by screen
            // width; the same string is used for the cache lookup and the background fetch, so a
            // later launch finds the file under the same key.
            final String suitableImageUrlByWidth = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiManage + localStart.getImg(),
                    j.a(this));
            File file = new File(d_2.a().b().a(suitableImageUrlByWidth).getPath());


            if (file.exists()) {  // 使用本地的
                Bitmap bMap = d_2.a().a(
                        "file://" + file.getAbsolutePath());
                bgView.setImageBitmap(bMap);
            } else { // 本地没有，先使用默认的，
                bgView.setImageResource(R.mipmap.ic_launcher);

                // 然后去拉去新的
                new Thread() {
                    @Override
                    public void run() {
                        // The image is fetched on a separate thread and is not put into bgView, so
                        // only a later launch shows it.
                        d_2.a().a(suitableImageUrlByWidth);
                    }
                }.start();
            }
        } else {
            bgView.setImageResource(R.mipmap.ic_launcher);
        }
    }

    /**
     * initStart may set isStartLoaded at once without a request, so only the dictionary request is
     * certain to send a message.
     */
    private void initAppData() {
        // 初始化字典
        initDict();

        // 加载自定义开始页面
        initStart();

        // 设置umeng debug模式
        MobclickAgent.setDebugMode(PublishConfig.DEBUG);
    }

    /**
     * Returns the int under key in the manifest meta-data, or null when ctx is null, key is empty,
     * there is no meta-data or the package lookup fails. Bundle.getInt returns 0 for an absent
     * key, so a key missing from existing meta-data yields 0, not null.
     */
    public Integer getAppMetaData(Context ctx, String key) {
        Integer resultData = null;
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(ctx.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData
                                .getInt(key);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * The Dict response is not read here; only the fact that the request finished matters.
     */
    private void initDict() {
        ConfigPresenter.getInstance().getDictInfo(spiceManager, new PCallBack<Dict>() {
            @Override
            public void onSuccess(Dict response) {
                isDictLoaded = true;
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onError(int errorCode, String message) {
                isDictLoaded = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }

    private void initStart() {
        // With online start images off there is nothing to fetch, so the flag is set directly and
        // no message is sent; the handler then moves on when the dictionary callback's message
        // sees both flags.
        if (!PublishConfig.ONLINE_START_BG) {
            isStartLoaded = true;
            return;
        }

        ConfigPresenter.getInstance().getStartInfo(spiceManager, new PCallBack<List<Start>>() {
            @Override
            public void onSuccess(List<Start> response) {
                isStartLoaded = true;
                handler.sendMessage(handler.obtainMessage());
            }

            @Override
            public void onError(int errorCode, String message) {
                isStartLoaded = true;
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }

    /**
     * Login success goes through the minimum-wait path; failure opens the registration route at
     * once with no wait.
     */
    final void validataUser() {
        UserPresenter.getInstance().login(spiceManager, new PCallBack<Login>() {
            @Override
            public void onSuccess(Login response) {
                waitingToNextActivity();
            }

            @Override
            public void onError(int errorCode, String message) {
                gotoLoginActivity();
            }
        }, null, null);


    }

    /**
     * Example: 700 ms after startTime the route is posted with a delay of 2000 - 700 = 1300 ms;
     * after 2500 ms it runs immediately.
     */
    final void waitingToLoginActivity() {
        long waitingTime = System.currentTimeMillis() - startTime;
        if (waitingTime >= WAITING_TIME_MIN) {
            gotoLoginActivity();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoLoginActivity();
                }
            }, WAITING_TIME_MIN - waitingTime);
        }
    }

    /**
     * Same timing as waitingToLoginActivity, ending in gotoNextActivity instead.
     */
    final void waitingToNextActivity() {
        long waitingTime = System.currentTimeMillis() - startTime;
        if (waitingTime >= WAITING_TIME_MIN) {
            gotoNextActivity();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoNextActivity();
                }
            }, WAITING_TIME_MIN - waitingTime);
        }
    }

    /**
     * s.a() and Config.isLoggedIn() are checked again after the wait; if either is false the
     * registration route is taken.
     */
    final void gotoNextActivity() {
        if (s.a() && Config.isLoggedIn()) {
            gotoMainActivity();
        } else {
            gotoLoginActivity();
        }
    }


    /**
     * A flag of 1 ends at the main activity with to_conversation and NEW_TASK|CLEAR_TOP set, and
     * any other value at the registration activity. Both callbacks navigate, but only success
     * records Config.putFirstUpInfoSuccess, so a failed call is repeated on the next launch while
     * isjiaowangFirst stays true. runOnUiThread makes startActivity and finish run on the UI
     * thread whichever thread delivers the callback.
     */
    private void upInfo(final int flag) {
        ConfigPresenter.getInstance().initInfo(spiceManager,new PCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Config.putFirstUpInfoSuccess();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(flag == 1){
                            Intent i = new Intent();
                            i.setClassName(getPackageName(), getString(R.string.class_main_activity));
                            i.putExtra("to_conversation", toConversation);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }else {
                            Intent i = new Intent();
                            i.setClassName(getPackageName(), getString(R.string.class_regist_activity));
                            startActivity(i);
                            finish();
                        }

                    }
                });

            }

            @Override
            public void onError(int code, String result) {
                System.out.println("CODE:"+code+"RESULT:"+result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(flag == 1){
                            Intent i = new Intent();
                            i.setClassName(getPackageName(), getString(R.string.class_main_activity));
                            i.putExtra("to_conversation", toConversation);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }else {
                            Intent i = new Intent();
                            i.setClassName(getPackageName(), getString(R.string.class_regist_activity));
                            startActivity(i);
                            finish();
                        }

                    }
                });
            }
        });
    }

    private void gotoMainActivity() {
        // While Config.isjiaowangFirst() is true, the main activity opens only after the initInfo
        // request returns.
        if (Config.isjiaowangFirst()) {
            upInfo(1);
        } else {
            Intent i = new Intent();
            i.setClassName(getPackageName(), getString(R.string.class_main_activity));
            i.putExtra("to_conversation", toConversation);
            // CLEAR_TOP removes activities above an existing main activity in the task, so the
            // user lands on one main screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

    }

    final void gotoLoginActivity() {
        // Same deferral as gotoMainActivity, using flag 2 so upInfo ends at the registration
        // activity.
        if (Config.isjiaowangFirst()) {
            upInfo(2);
        } else {
            Intent i = new Intent();
            i.setClassName(getPackageName(), getString(R.string.class_regist_activity));
            startActivity(i);
            finish();
        }

    }


    @Override
    protected void onDestroy() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        // Drops pending flag messages and delayed navigation runnables, so none of them starts an
        // activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
