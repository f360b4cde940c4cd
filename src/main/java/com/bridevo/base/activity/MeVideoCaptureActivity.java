/*
 * Records a short video with the device camera, lets the user review it, and uploads it as the
 * user's profile video. onCreate picks a camera facing that exists and builds a VideoRecorder
 * bound to the capture view's preview surface. The recorder calls back into onRecordingStarted and
 * onRecordingStopped, which run a self-rescheduling timer and then check the clip's length. A clip
 * longer than three seconds switches the screen to thumbnail, preview and submit controls; a
 * shorter one reloads the activity. Switching cameras, retaking and rejecting a short clip all go
 * through reloadActivity, and the chosen facing is kept in the static GlobalConfig.cameraFacing.
 */
package com.bridevo.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.q;
import com.bridevo.base.R;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.UpdateUserEvent;
import com.bridevo.base.event.UpdateVideoEvent;
import com.bridevo.base.presenter.TaskPresenter;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.video.CLog;
import com.bridevo.base.video.VideoFile;
import com.bridevo.base.video.camera.CameraWrapper;
import com.bridevo.base.video.configuration.CaptureConfiguration;
import com.bridevo.base.video.configuration.GlobalConfig;
import com.bridevo.base.video.configuration.PredefinedCaptureConfigurations;
import com.bridevo.base.video.recorder.AlreadyUsedException;
import com.bridevo.base.video.recorder.VideoRecorder;
import com.bridevo.base.video.recorder.VideoRecorderInterface;
import com.bridevo.base.video.view.VideoCaptureView;

import de.greenrobot.event.EventBus;
import java.util.UUID;

public class MeVideoCaptureActivity extends ExtendBaseActivity implements VideoRecorderInterface {
    private VideoCaptureView videoCaptureView;
    private CaptureConfiguration captureConfiguration;
    /**
     * Set by checkCameraFacing to whether more than one camera exists; onRecordingStopped reads it
     * to decide whether the switch icon comes back.
     */
    private boolean canSwitchCamera = true;
    VideoRecorder videoRecorder;
    private CameraWrapper cameraWrapper;

    private ViewGroup videoCaptureContainer;
    private ViewGroup videoControlContainer;

    private ImageView thumbnailImageView;
    private ImageView recordButton;
    private ImageView videoPreviewButton;

    private View videoControl;
    private Button videoAgainButton;
    private Button videoSubmitButton;

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    TextView video_progress;
    View progressView;

    c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Replaced with a new file on each initializeRecordingUI call; preview and submit read its
     * path, and submit also reads the duration set by checkVideoDuration.
     */
    VideoFile videoFile = null;
    private Handler timeHandler;
    /**
     * Reset in onRecordingStarted; updateHeaderTime measures elapsed time from it.
     */
    long timeStart = System.currentTimeMillis();
    /**
     * Set in onPause after the recorder is released, so onResume knows whether a new recorder must
     * be built.
     */
    private boolean releasedOnPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        CLog.toggleLogging(this);
        setContentView(R.layout.activity_me_video_capture);

        // 初始化HeadView
        initHeaderView(getTitle().toString(), true);
        initLoadingDialog();
        timeHandler = new Handler();
        headerView.setBgColor(Color.argb(100, 0, 0, 0));
        headerView.setLeftImage(R.drawable.ic_video_close);
        headerView.setTitleColor(getResources().getColor(R.color.global_primary_bg_color));
        headerView.showRightImageView(R.mipmap.me_video_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The facing is stored in shared static config so the recreated activity's
                // onCreate builds its recorder on the other camera.
                if(GlobalConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    GlobalConfig.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    GlobalConfig.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
                reloadActivity();
            }
        });

        videoCaptureView = (VideoCaptureView)findViewById(R.id.videocapture_videocaptureview_vcv);

        videoCaptureContainer = (ViewGroup) ac.a(videoCaptureView, R.id.video_capture_container);
        videoControlContainer = (ViewGroup) ac.a(videoCaptureView, R.id.video_control_container);

        video_progress = (TextView)ac.a(videoCaptureView,R.id.video_progress);
        video_progress.setText("00:00");
        video_progress.setVisibility(View.VISIBLE);
        thumbnailImageView =  (ImageView) ac.a(videoCaptureView, R.id.video_thumbnail);
        recordButton = (ImageView)ac.a(videoCaptureView,R.id.video_record);
        videoControl = ac.a(videoCaptureView, R.id.video_control);
        videoAgainButton = (Button) ac.a(videoCaptureView, R.id.video_again);
        videoSubmitButton = (Button) ac.a(videoCaptureView, R.id.video_submit);
        videoPreviewButton = (ImageView) ac.a(videoCaptureView, R.id.video_preview);
        progressView = ac.a(videoCaptureView,R.id.progress);

        if (videoCaptureView != null) {
            // The container height is four thirds of the value j.a returns for this activity, with
            // j.a(20.0F) added on top.
            int height=j.a(this) * 4 / 3;
            videoCaptureContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + j.a(20.0F)));

            // If no camera has the stored facing, the other facing is used instead. With zero
            // cameras the check also fails, so the value is simply flipped.
            if(!checkCameraFacing(GlobalConfig.cameraFacing)) {
                if(GlobalConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    GlobalConfig.cameraFacing =  Camera.CameraInfo.CAMERA_FACING_BACK;
                } else {
                    GlobalConfig.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                }
            }
            initializeRecordingUI();
            initLinstener();

        }
    }

    private void initializeRecordingUI() {
        // The name is the user id, a dash, l.a applied to a random UUID, and ".mp4", so each
        // recorder gets its own new file.
        String fileName = Config.getUserId() + "-" + l.a(UUID.randomUUID().toString()) + ".mp4";
        videoFile  = new VideoFile(fileName);

        captureConfiguration = getIntent().getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);
        // With no configuration in the intent, a default of 480p at medium quality is used, with
        // the values 10 and 5 passed through unchanged.
        if (captureConfiguration == null) {
            captureConfiguration = new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P,
                    PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, 10, 5);
        }
        cameraWrapper = new CameraWrapper();
        videoRecorder = new VideoRecorder(this, captureConfiguration, videoFile, cameraWrapper, GlobalConfig.cameraFacing,
                videoCaptureView.getPreviewSurfaceHolder());
        thumbnailImageView.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        videoControl.setVisibility(View.GONE);

    }

    private void initLinstener(){
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After releaseAllResources the recorder can no longer toggle; the exception
                    // is only logged, so a tap at that point does nothing.
                    videoRecorder.toggleRecording();
                } catch (AlreadyUsedException e) {
                    CLog.d("VideoCapture_Activity", "Cannot toggle recording after cleaning up all resources");
                }
            }
        });

        videoAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retaking recreates the activity, which builds a new file name and a new recorder
                // rather than reusing the current clip.
                reloadActivity();
            }
        });
        videoPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeVideoCaptureActivity.this, MeVideoPlayActivity.class);
                intent.putExtra(MeVideoPlayActivity.KEY_PATH, videoFile.getFullPath());
                startActivity(intent);
            }
        });

        videoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog("正在提交");
                // The loading dialog stays up through the token and upload steps; it is dismissed
                // only when the media update succeeds or when one of the failure callbacks runs.
                UploadBusiness.uploadMedia(spiceManager, videoFile.getFullPath(), UploadBusiness.MEDIA_TYPE_VIDEO, videoFile.getDuration(), new UploadBusiness.UploadMediaCallBack() {
                    @Override
                    public void onTokenSuccess() {

                    }

                    @Override
                    public void onTokenFailure() {
                        cancelLoadingDialog();
                        toast("提交视频失败");
                    }

                    @Override
                    public void onMediaUploadSuccess() {

                    }

                    @Override
                    public void onMediaUploadFailure() {
                        cancelLoadingDialog();
                        toast("提交视频失败。");
                    }

                    @Override
                    public void onMediaUpdateSuccess(String mediaKey) {
                        cancelLoadingDialog();
                        toast("提交成功");
                        // On success the media key is stored on the cached user, the events tell
                        // other screens to refresh video and user data, and the activity closes.
                        Config.getUser().setVideo_url(mediaKey);
                        q.a("========================media key:" + mediaKey);
                        TaskPresenter.getInstance().finishTask(spiceManager, "7");
                        EventBus.getDefault().post(new UpdateVideoEvent());
                        EventBus.getDefault().post(new UpdateUserEvent());
                        finish();
                    }

                    @Override
                    public void onMediaUpdateFailure(String message) {
                        cancelLoadingDialog();
                        toast("提交视频失败。");
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A paused recorder has been released. It is rebuilt, with a new file, only if the review
        // controls are hidden; while they are shown, the recorded file is kept so preview and
        // submit still work. releasedOnPause is still false on the first resume after onCreate, so
        // the recorder built there is not built twice.
        if (releasedOnPause && videoControl.getVisibility() != View.VISIBLE) {
            initializeRecordingUI();
        }
        releasedOnPause = false;
    }

    @Override
    public void onPause() {
        // A recording in progress is stopped with no message before release, which goes through
        // onRecordingStopped and its duration check.
        if (videoRecorder != null && videoRecorder.isRecording()) {
            videoRecorder.stopRecording(null);
        }
        releaseAllResources();
        releasedOnPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    final void updateHeaderTime() {
        // Each run reschedules itself after 60 ms, so the loop keeps going until
        // removeCallbacksAndMessages is called in onRecordingStopped or onStop.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long timeNow = System.currentTimeMillis();
                long time = (timeNow - timeStart);
                long second = time / 1000;

                // Seconds below ten get a leading zero, so 7 s shows "00:07" and 12 s shows
                // "00:12".
                if (second < 10) {
                    headerView.setTitle("00:0" + second);
                    video_progress.setText("00:0" + second);
                }else{
                    headerView.setTitle("00:" + second);
                    video_progress.setText("00:" +second);
                }

                // The bar width grows linearly with elapsed time: at 5000 ms it is half of j.a's
                // value, and at 10000 ms it is the full value.
                int left = (int)(time * j.a(MeVideoCaptureActivity.this) / 10000);
                progressView.setLayoutParams(new LinearLayout.LayoutParams(left,LinearLayout.LayoutParams.MATCH_PARENT));
                updateHeaderTime();
            }
        }, 60);
    }

    @Override
    public void onRecordingStarted() {
        thumbnailImageView.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        recordButton.setSelected(true);
        videoControl.setVisibility(View.GONE);
        // The camera switch icon is hidden while recording, so the facing cannot change during a
        // take.
        headerView.hideRightImageView();
        timeStart = System.currentTimeMillis();
        headerView.setTitle("00:00");
        // The progress bar is reset to zero width before the timer loop starts again from the new
        // timeStart.
        progressView.setLayoutParams(new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.MATCH_PARENT));
        updateHeaderTime();
    }

    @Override
    public void onRecordingStopped(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        // Only clips longer than three seconds reach review. A shorter or unreadable clip reloads
        // the activity, and its timer is cleared in onStop as the old activity goes down.
        if(checkVideoDuration()) {
            thumbnailImageView.setImageBitmap(getVideoThumbnail());
            thumbnailImageView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            videoControl.setVisibility(View.VISIBLE);
            if(canSwitchCamera) {
                headerView.showRightImageView();
            } else {
                headerView.hideRightImageView();
            }

            // The recorder is released once the clip is kept, so a later tap on the record button
            // hits AlreadyUsedException and is ignored.
            releaseAllResources();
            headerView.setTitle("我的视频");
            progressView.setLayoutParams(new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.MATCH_PARENT));
            timeHandler.removeCallbacksAndMessages(null);
        } else {
            reloadActivity();
        }

    }

    @Override
    public void onRecordingSuccess() {

    }

    @Override
    public void onRecordingFailed(String message) {
        finishError(message);
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void finishError(String message) {
    }

    private void releaseAllResources() {
        if (videoRecorder != null) {
            videoRecorder.releaseAllResources();
        }
    }

    public boolean checkVideoDuration() {

        // The duration metadata is a string in milliseconds. For example, "2500" shows a toast and
        // returns false, while "4200" stores 4200 on videoFile and returns true. An empty value or
        // any exception also leaves isOk false.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean isOk = false;

        try {
            retriever.setDataSource(videoFile.getFullPath());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(time)) {
                isOk = false;
            } else {
                long duration = Long.parseLong(time);
                if (duration > 3000) {
                    videoFile.setDuration(duration);
                    isOk = true;
                } else {
                    toast("时间太短，请重新录制");
                    isOk = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released in finally, so it is freed on the success, short-clip
                // and exception paths alike.
                retriever.release();
            } catch (RuntimeException | java.io.IOException rte) {
                rte.printStackTrace();
            }

        }

        return isOk;
    }

    public Bitmap getVideoThumbnail() {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(videoFile.getFullPath());
            // The time is in microseconds, so this asks for a frame near the start of the clip. If
            // the data source is rejected, the method returns null.
            bitmap = retriever.getFrameAtTime(1L);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (RuntimeException | java.io.IOException rte)
            {
                rte.printStackTrace();
            }
        }
        return bitmap;
    }

    final void reloadActivity() {
        // recreate exists only from API 11; older systems finish this instance and start a new one
        // instead.
        if (Build.VERSION.SDK_INT > 10) {
            recreate();
        } else {
            finish();
            startActivity(new Intent(this, MeVideoCaptureActivity.class));
        }
    }

    @Override
    protected void onStop()  {
        if(spiceManager.b()) {
            spiceManager.c();
        }
        // Resets the title and stops the timer loop, so no ticks run against a stopped activity.
        // Recreation also passes through here.
        headerView.setTitle("我的视频");
        timeHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Called before super.onStart, and paired with the b() and c() calls in onStop.
        spiceManager.a(this);
        super.onStart();
    }

    private boolean checkCameraFacing(final int facing) {
        final int cameraCount = Camera.getNumberOfCameras();
        // Besides returning the result, this sets canSwitchCamera and shows or hides the switch
        // icon. It returns true as soon as any camera's facing matches the requested one.
        canSwitchCamera = cameraCount > 1;
        if(canSwitchCamera) {
            headerView.showRightImageView();
        } else {
            headerView.hideRightImageView();
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            q.a("facing:" + facing + ", real f:" + info.facing);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }
}
