/*
 * Plays the video file whose path arrives in the KEY_PATH extra, such as the path sent by the
 * capture screen's preview button. A loading dialog is shown on each resume and stays until
 * playback is prepared. The activity closes when playback ends or fails.
 */
package com.bridevo.base.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;

public class MeVideoPlayActivity extends ExtendBaseActivity {
    private VideoView videoView;
    public static final String KEY_PATH = "path";

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_video_play);
        initLoadingDialog();
        videoPath = getIntent().getStringExtra(KEY_PATH);
        videoView = (VideoView) ac.a(this, R.id.video_view);
        // Only the path is set here; playback starts in onResume, so it restarts each time the
        // activity resumes.
        videoView.setVideoPath(videoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
        showLoadingDialog("正在加载");
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cancelLoadingDialog();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                cancelLoadingDialog();
                toast("播放错误，请稍候再试");
                finish();
                // Returning false makes VideoView also call the completion listener, which calls
                // finish again.
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
