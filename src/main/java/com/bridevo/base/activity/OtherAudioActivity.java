/*
 * Plays back an existing voice clip named by the intent's "path" extra and lets the user record a
 * replacement MP3 of up to 60 seconds, then uploads it. The clip's location is
 * WebConfig.sDomainMuaiSound plus that path: a local copy from AudioDownload.local is used if
 * there is one, otherwise it is downloaded, and checkAudioFile then shows its duration on the
 * round progress bar. downToDo starts and stops a take in a fresh file and runs
 * RecordingProgressThread alongside it. Playback goes through the static MediaManager, with
 * PlayingProgressThread polling the position. The worker threads and UI callbacks share the flags
 * playingFlag, recordingFlag and isPlayingFlag2, plus isplay and recordingDuration.
 */
package com.bridevo.base.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateAudioEvent;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.widget.CircleWaveView;
import com.bridevo.custom.RoundProgressBar;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

public class OtherAudioActivity extends ExtendBaseActivity implements View.OnClickListener {
    protected TextView audioRecordedView;
    protected View audioAlreadyContainer;
    protected View audioRecordContainer;
    /**
     * Null until the first take; downToDo creates a new instance for every take, so each caller
     * checks for null first.
     */
    protected com.czt.mp3recorder.b_2 mp3Recorder;
    private TextView title_audio;
    protected ImageView audioPlayView;
    protected ImageView audioPauseView;
    protected TextView audioTimeView;
    protected ProgressBar audioProgressView;
    protected TextView audioNoneView;
    protected TextView audioRecordingView;
    protected ImageButton audioRecordButton;
    protected TextView audioRecordTextView;
    protected CircleWaveView audioRecordWaveView;
    protected View audioUploadContainer;
    protected TextView audioRecordAgainView;
    protected TextView audioRecordPlayView;
    protected TextView audioRecordPauseView;
    protected Button audioRecordUploadView;
    /**
     * Built around HttpClientSpiceService and passed to UploadBusiness.uploadMedia; onStart calls
     * a(this) on it and onStop calls c() when b() is true.
     */
    protected c_2 spiceManager = new c_2(HttpClientSpiceService.class);
    /**
     * Loop condition of PlayingProgressThread; clearing it ends the polling at its next check.
     */
    protected boolean playingFlag = false;
    protected int playingProgress = 0;
    /**
     * Loop condition of RecordingProgressThread; downToDo's stop branch clears it, and so does the
     * 60-second cap.
     */
    protected boolean recordingFlag = false;
    /**
     * Milliseconds since the current take began, written by RecordingProgressThread about every
     * 100 ms and compared with 2000 to reject short takes.
     */
    protected long recordingDuration = 0;
    /**
     * Duration string in milliseconds, as read by checkAudioFile from the clip's metadata.
     */
    protected String audioTime = "0";
    protected File mp3File; // 新录音文件
    protected File meMp3File; // 原始录音文件
    /**
     * Relative clip path from the intent, always joined to WebConfig.sDomainMuaiSound before
     * lookup or download.
     */
    String path;
    RoundProgressBar progress_audio;
    /**
     * Mode code written by this class: 1 from showNoneRecorded, 2 once a clip can be played, 3
     * from showRecording.
     */
    public int isplay = 1;
    /**
     * upTodo does nothing unless this is true.
     */
    public boolean isLongClick = false;
    /**
     * Toggle state of bofang_audio: true while playing, so the next tap pauses; false, so the next
     * tap plays or resumes.
     */
    public boolean isPlayingFlag2 = false;
    Button bofang_audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ohter_audio);
        // A null user from Config.getUser(true) closes the activity.
        if (Config.getUser(true) == null) {
            finish();
        }
        initLoadingDialog();
        initHeaderView(getTitle().toString(), true);

        audioAlreadyContainer = ac.a(this, R.id.audio_already_container);
        audioPlayView = (ImageView) ac.a(this, R.id.audio_play);
        audioPauseView = (ImageView) ac.a(this, R.id.audio_pause);
        audioTimeView = (TextView) ac.a(this, R.id.audio_time);
        audioProgressView = (ProgressBar) ac.a(this, R.id.audio_progress);

        audioNoneView = (TextView) ac.a(this, R.id.audio_none);
        audioRecordingView = (TextView) ac.a(this, R.id.audio_recording);
        audioRecordedView = (TextView) ac.a(this, R.id.audio_recorded);

        audioRecordContainer = ac.a(this, R.id.audio_record_container);
        audioRecordButton = (ImageButton) ac.a(this, R.id.audio_record);
        audioRecordTextView = (TextView) ac.a(this, R.id.audio_record_text);
        audioRecordWaveView = (CircleWaveView) ac.a(this, R.id.audio_record_wave);

        audioUploadContainer = ac.a(this, R.id.audio_upload_container);
        audioRecordAgainView = (TextView) ac.a(this, R.id.audio_record_again);
        audioRecordPlayView = (TextView) ac.a(this, R.id.audio_record_play);
        audioRecordPauseView = (TextView) ac.a(this, R.id.audio_record_pause);
        audioRecordUploadView = (Button) ac.a(this, R.id.audio_record_upload);
        // Closes straight away with finish(), bypassing onBackPressed and its deferred handling of
        // an active recorder.
        ac.a(this, R.id.back_audio).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OtherAudioActivity.this.finish();
            }
        });
        title_audio = (TextView) ac.a(this, R.id.title_audio);
        progress_audio = (RoundProgressBar) ac.a(this, R.id.progress_audio);

        bofang_audio = (Button) ac.a(this, R.id.bofang_audio);
        bofang_audio.setOnClickListener(this);

        // These maxima only last until a clip is read; checkAudioFile and both progress threads
        // set their own maximum in milliseconds.
        audioProgressView.setMax(100);// 设置音频进度最大值
        progress_audio.setMax(100);
        audioRecordWaveView.setWaveInterval(45);// 设置波纹间隔
        audioRecordWaveView.setWaveColor(getResources().getColor(R.color.audio_wave_color));
        Config.getUser(true);
        progress_audio.setProgress(0);// 设置进度
        progress_audio.setMax(100);
        path = getIntent().getStringExtra("path");

        // A missing or empty extra shows a toast and finishes; the lines after finish() still put
        // the screen into record mode (isplay 1).
        if (TextUtils.isEmpty(path)) {
            toast("语音文件为空");
            finish();
            audioRecordTextView.setText(getString(R.string.me_audio_star_record_text));
            // 还没有录制
            showNoneRecorded();
            // 点击录制
            isplay = 1;
        } else {
            audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
            // 已经录制
            showAlreadyRecorded();
            // 点击播放
            isplay = 2;
            // A cached copy is used first; null means none exists yet, so a download starts, and
            // either way checkAudioFile ends up reading the clip.
            meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + path);
            if (meMp3File != null) {
                checkAudioFile();
            } else {
                downloadMeAudio();
            }
            progress_audio.setText("点击播放");
        }

        initListener();

    }

    /**
     * 松开时结束长按录音
     */
    public void upTodo() {
        // 是否录音标识
        if (isLongClick) {
            // Runs only when a recorder exists and its d() is true. Takes under 2000 ms are
            // rejected: the duration is reset, the screen returns to the none-recorded or
            // already-recorded state depending on whether the user has a stored audio URL, and the
            // original clip's duration is reloaded.
            if (mp3Recorder.d()) {

                mp3Recorder.c();
                if (recordingDuration < 2000) {
                    audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
                    toast(getStringByIds(R.string.toast_sound_to_shorte_text));
                    recordingDuration = 0;
                    if (TextUtils.isEmpty(Config.getUser(true).getAudio_url())) {
                        showNoneRecorded();
                    } else {
                        showAlreadyRecorded();
                    }
                    checkAudioFile();
                    bofang_audio.setVisibility(View.GONE);
                    audioProgressView.setProgress(0);

                } else {
                    // A take of 2000 ms or more keeps the play button visible.
                    bofang_audio.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * 按下触发
     */
    public void downToDo() {

        // With a recorder whose d() is true, this press takes the stop branch: c() is called and
        // recordingFlag is cleared, so RecordingProgressThread leaves its loop. Otherwise the else
        // branch starts a new take.
        if (mp3Recorder != null && mp3Recorder.d()) {
            mp3Recorder.c();
            recordingFlag = false;
            // A release after 1500 ms, for example, lands here: a toast, the duration is reset,
            // the previous screen is restored and the original clip's duration is read again.
            if (recordingDuration < 2000) {
                toast(getStringByIds(R.string.toast_sound_to_shorte_text));
                recordingDuration = 0;
                if (TextUtils.isEmpty(Config.getUser(true).getAudio_url())) {
                    showNoneRecorded();
                } else {
                    showAlreadyRecorded();
                }
                audioPlayView.setVisibility(View.VISIBLE);
                audioPauseView.setVisibility(View.GONE);
                audioProgressView.setProgress(0);
                checkAudioFile();
            } else {
                // The duration is reset for the next take. A non-empty mp3File counts as a
                // finished take; an empty file shows the toast__record_powers_text message
                // instead.
                recordingDuration = 0;
                if (mp3File != null && mp3File.length() != 0) {
                    showRecorded();
                    toast(getStringByIds(R.string.me_audio_record_complete));
                } else {
                    toast(getString(R.string.toast__record_powers_text));
                }
            }
        } else {
            event("regist_record_start");
            try {
                // Takes are stored under Config.SDCARD_DIR_RECORD on external storage; mkdirs also
                // creates any missing parent directories.
                File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD); // 录音目录
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name is l.a applied to a fresh random UUID string, plus the .mp3
                // suffix.
                mp3File = new File(dir, l.a(UUID.randomUUID().toString()) + ".mp3");
                if (!mp3File.exists()) {
                    mp3File.createNewFile();
                }
                mp3Recorder = new com.czt.mp3recorder.b_2(mp3File);
                // A failure here is logged and reported; the UI stays as it was and no progress
                // thread starts.
                try {
                    mp3Recorder.a();// 开始录音
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getString(R.string.toast__record_powers_text));
                    return;
                }
                toast(getStringByIds(R.string.me_audio_record_start));
                showRecording(false);
                // recordingFlag and the zeroed duration must be set before the thread starts,
                // because its loop only runs while recordingFlag is true.
                recordingFlag = true;
                recordingDuration = 0;
                new RecordingProgressThread().start();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the play button and marks the screen as playable (isplay 2).
     */
    protected void showAlreadyRecorded() {
        bofang_audio.setVisibility(View.VISIBLE);
        // 点击播放
        isplay = 2;


    }

    protected void showRecorded() {
        // 点击播放
        bofang_audio.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the play button and returns to record mode (isplay 1).
     */
    protected void showNoneRecorded() {
        bofang_audio.setVisibility(View.GONE);

        // 点击录制
        isplay = 1;
    }

    /**
     * Enters recording mode (isplay 3): calls c() on a recorder whose d() is true, stops
     * MediaManager playback and clears both playing flags so any PlayingProgressThread loop exits,
     * then resets the round bar. The 120 ms delayed post runs after UI posts already queued at
     * that moment, such as a progress thread's final update that shows the play button, and then
     * hides the button again.
     */
    protected void showRecording(boolean enableCancel) {
        isplay = 3;
        if (mp3Recorder != null && mp3Recorder.d()) {
            mp3Recorder.c();// 结束录音
        }
        // 停止播放，并且将控制的信息也清掉！！
        MediaManager.stop();
        playingFlag = false;
        isPlayingFlag2 = false;
        progress_audio.setProgress(0);
        progress_audio.setText("长按录音");
        progress_audio.postDelayed(new Runnable() {

            @Override
            public void run() {
                progress_audio.setProgress(0);
                bofang_audio.setVisibility(View.GONE);
            }
        }, 120);
    }

    @Override
    public void onClick(View v) {
        // Four ids are handled here; any other id does nothing.
        int id = v.getId();
        if (id == R.id.reset_audio) {
            showRecording(true);
        } else if (id == R.id.bofang_audio) {
            // When isPlayingFlag2 is true, a tap pauses playback and shows the start icon; when it
            // is false, a tap shows the pause icon and plays or resumes.
            if (isPlayingFlag2) {
                MediaManager.pause();// 暂停
                isPlayingFlag2 = false;
                bofang_audio.setVisibility(View.VISIBLE);
                bofang_audio.setBackgroundResource(R.mipmap.yuyin_start);
            } else {
                isPlayingFlag2 = true;
                bofang_audio.setVisibility(View.VISIBLE);
                bofang_audio.setBackgroundResource(R.mipmap.yuyin_puase);

                // A new take in mp3File takes precedence over the original clip in meMp3File.
                if (mp3File != null) {
                    // After a pause, resume continues from the paused position, and a new progress
                    // thread is needed because the previous one left its loop once isPlaying
                    // turned false.
                    if (MediaManager.isPause()) {
                        // 上次是暂停的，则继续播放
                        MediaManager.resume();
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        playingFlag = true;
                        new PlayingProgressThread().start();
                    } else {
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        // Fresh playback: onPrepared starts the progress thread, and completion
                        // fills the ring to the player's duration, which matches the maximum the
                        // thread set, then restores the start icon.
                        MediaManager.playSound(mp3File.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playingFlag = false;
                                progress_audio.setProgress(mp.getDuration());
                                isPlayingFlag2 = false;
                                bofang_audio.setVisibility(View.VISIBLE);
                                bofang_audio.setBackgroundResource(R.mipmap.yuyin_start);
                            }
                        }, new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playingFlag = true;
                                progress_audio.setProgress(0);
                                new PlayingProgressThread().start();
                            }
                        });
                    }
                } else if (meMp3File != null) {
                    if (MediaManager.isPause()) {
                        // 上次是暂停的，则继续播放
                        MediaManager.resume();
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        playingFlag = true;
                        new PlayingProgressThread().start();
                    } else {
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        // When the original clip completes, the audio views are reset and its
                        // total length is shown through formatDuration.
                        MediaManager.playSound(meMp3File.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                audioPlayView.setVisibility(View.VISIBLE);
                                audioPauseView.setVisibility(View.GONE);
                                audioProgressView.setProgress(0);
                                audioTimeView.setText(formatDuration(mp.getDuration()));
                                playingFlag = false;
                            }
                        }, new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                playingFlag = true;
                                new PlayingProgressThread().start();
                            }
                        });
                    }
                }
            }
        } else if (id == R.id.delete_audio) {
            showRecording(true);
        } else if (id == R.id.submit_audio) {
            // Playback is stopped before the take is checked; a missing or zero-length take only
            // shows a toast.
            MediaManager.stop();
            if (mp3File == null || mp3File.length() == 0) {
                toast("请录音后再上传！");
            } else {
                requestTokenAndUploadForAudio(mp3File.getAbsolutePath());
            }
        }
    }

    /**
     * Measures the clip with MediaUtil.getMediaDuration and passes the path, the audio media type
     * and the duration to UploadBusiness.uploadMedia, which reports back through these callbacks.
     * Each of the three failure callbacks passes the same failure string to x.a and closes the
     * loading dialog. Only onMediaUpdateSuccess finishes the activity.
     */
    protected void requestTokenAndUploadForAudio(final String localPath) {
        event("regist_record_submit");
        showLoadingDialog(getString(R.string.dialog_submiting_record_text));


        final long time = MediaUtil.getMediaDuration(localPath);

        UploadBusiness.uploadMedia(spiceManager, localPath, UploadBusiness.MEDIA_TYPE_AUDIO, time, new UploadBusiness.UploadMediaCallBack() {

            // The intermediate success steps do nothing, so the loading dialog stays open until a
            // final success or failure callback.
            @Override
            public void onTokenSuccess() {

            }

            @Override
            public void onTokenFailure() {
                x.a(getApplicationContext(), getString(R.string.toast_submit_record_failure_text));
                cancelLoadingDialog();
            }

            @Override
            public void onMediaUploadSuccess() {

            }

            @Override
            public void onMediaUploadFailure() {
                x.a(getApplicationContext(), getString(R.string.toast_submit_record_failure_text));
                cancelLoadingDialog();
            }

            @Override
            public void onMediaUpdateSuccess(String audioPath) {
                cancelLoadingDialog();
                toast(getString(R.string.toast_submit_record_success_text));
                // Storing the new URL on the user makes later getAudio_url checks in upTodo and
                // downToDo see it as non-empty.
                Config.getUser().setAudio_url(audioPath);
                showAlreadyRecorded();
                showRecording(true);
                meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + path);
                // Subscribers on the default EventBus learn that the audio has changed; the
                // activity then finishes.
                EventBus.getDefault().post(new UpdateAudioEvent());
                if (meMp3File != null) {
                    checkAudioFile();
                } else {
                    downloadMeAudio();
                }
                finish();
            }

            @Override
            public void onMediaUpdateFailure(String errorMsg) {
                x.a(getApplicationContext(), getString(R.string.toast_submit_record_failure_text));
                cancelLoadingDialog();
            }
        });
    }

    /**
     * 下载原始录音
     */
    protected void downloadMeAudio() {
        // Downloads the clip at the domain plus path. onFinished looks up the local copy again
        // and, when one is found, reads it through checkAudioFile, which posts to the UI thread
        // itself whatever thread delivers the callback. onError hands the message to q.b.
        AudioDownload.download(WebConfig.sDomainMuaiSound + path, new AudioDownload.DownloadCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onDownloading(final int progress) {
                OtherAudioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onFinished() {
                meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + path);
                if (meMp3File != null) {
                    checkAudioFile();
                }
            }

            @Override
            public void onError(String message) {
                q.b(message);
            }
        });
    }

    /**
     * Reads METADATA_KEY_DURATION, a string in milliseconds, from meMp3File and shows it as mm:ss,
     * for example 45000 as "00:45". It then sets the maximum and the progress both to 60000, so
     * the ring is drawn full. Any exception, whether a null meMp3File, an unreadable file or a
     * duration that parseInt rejects, leaves the label as set at the start of the try. The
     * retriever is released in finally on both paths.
     */
    protected void checkAudioFile() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    progress_audio.setText("点击播放");
                    mediaMetadataRetriever.setDataSource(meMp3File.getAbsolutePath());
                    audioTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 毫秒
                    audioTimeView.setText(formatDuration(audioTime));
                    progress_audio.setProgress(Integer.parseInt(audioTime));
                    progress_audio.setText(formatDuration(audioTime));
                    progress_audio.setMax(60000);
                    progress_audio.setProgress(60000);
                    bofang_audio.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    progress_audio.setText("点击播放");
                    e.printStackTrace();
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text; checkAudioFile's
     * catch absorbs that.
     */
    protected String formatDuration(String timeMillis) {
        return formatDuration(Integer.parseInt(timeMillis));
    }

    protected String formatDuration(int timeMillis) {
        // Duration in milliseconds is shown as minutes and seconds, e.g. 45000 ms gives "00:45"
        // and 75000 ms gives "01:15".
        DecimalFormat twoDigits = new DecimalFormat("00");
        // Integer division drops partial seconds: 59999 ms gives 59 s, shown as "00:59". Minutes
        // are not capped, so 600000 ms gives "10:00".
        int totalSeconds = timeMillis / 1000;
        return twoDigits.format(totalSeconds / 60) + ":" + twoDigits.format(totalSeconds % 60);
    }

    @Override
    protected void onStop() {
        if (spiceManager.b()) {
            spiceManager.c();
        }
        // Playback is paused rather than stopped, so MediaManager.isPause lets a later tap resume
        // from the same position.
        if (MediaManager.isPlaying()) {
            MediaManager.pause();
            audioPlayView.setVisibility(View.VISIBLE);
            audioPauseView.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        spiceManager.a(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The shared player is stopped before the recorder's e() call and released last.
        MediaManager.stop();
        if (mp3Recorder != null) {
            mp3Recorder.e();
        }
        MediaManager.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the recorder's d() is true, back is deferred by 200 ms, c() is called and
        // onBackPressed runs again; this repeats until d() is false, and then the normal back
        // handling runs.
        if (mp3Recorder != null && mp3Recorder.d()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp3Recorder.c();
                    onBackPressed();
                }
            }, 200);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Polls about every 100 ms while the recorder's d() and recordingFlag are both true. Each pass
     * stores the elapsed wall-clock milliseconds in recordingDuration and posts the ring progress
     * and an mm:ss label. At 60000 ms it clears recordingFlag and posts the cap handling.
     */
    class RecordingProgressThread extends Thread {

        @Override
        public void run() {

            // The start time is taken before the first 100 ms sleep, so the first reading already
            // includes that sleep.
            final long begin = System.currentTimeMillis();
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            OtherAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progress_audio.setText("正在录音");
                    // A maximum of 60000 matches the 60-second cap, so progress in milliseconds
                    // fills the ring exactly at the cap.
                    progress_audio.setMax(60000);
                    isplay = 2;
                }
            });
            while (mp3Recorder.d() && recordingFlag) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recordingDuration = System.currentTimeMillis() - begin;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_audio.setProgress((int) recordingDuration);
                        // For 75300 ms, second is 75 % 60 = 15 and the minutes are 1, giving
                        // "01:15"; for 5300 ms, second is 5 and gets a padding zero, giving
                        // "00:05". The leading "0" is fixed, which holds within the 60-second cap.
                        int second = (int) (recordingDuration / 1000 % 60);
                        if (second < 10) {
                            progress_audio.setText("0" + (int) (recordingDuration / 1000 / 60) + ":" + "0" + second);
                        } else {
                            progress_audio.setText("0" + (int) (recordingDuration / 1000 / 60) + ":" + second);
                        }
                    }
                });

                // Clearing recordingFlag ends the loop after this pass. The posted runnable calls
                // c() on the UI thread and points meMp3File at the new take.
                if (recordingDuration >= 60000) {
                    recordingFlag = false;
                    OtherAudioActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //达到最长录音时间
                            bofang_audio.setVisibility(View.VISIBLE);
                            mp3Recorder.c();
                            meMp3File = mp3File;
                            //可播放
                            isplay = 2;


                            toast(getStringByIds(R.string.toast_max_sound_time_text));

                        }
                    });
                }
            }

        }
    }

    class PlayingProgressThread extends Thread {
        /**
         * The highest position already drawn, so the ring only ever moves forward.
         */
        int temp;
        /**
         * Wall-clock milliseconds since this thread started, used for the label rather than the
         * player position, so a resumed clip's label counts from 00:00 again.
         */
        long time = 0;

        @Override
        public void run() {
            // The duration is read once; as the ring's maximum, it lets positions in milliseconds
            // map straight onto the ring.
            final int duration = MediaManager.getDuration();
            long begin = System.currentTimeMillis();
            System.out.println("play:" + duration);
            OtherAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast("试听中…");
                    progress_audio.setMax(duration);
                    progress_audio.setProgress(0);
                    isplay = 2;
                }
            });
            // Polls every 20 ms until the player stops playing or playingFlag is cleared, so a
            // pause, a completion or showRecording each end the loop.
            while (MediaManager.isPlaying() && playingFlag) {
                time = System.currentTimeMillis() - begin;
                final int tem = MediaManager.getCurrentPosition();
                OtherAudioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A position smaller than temp is skipped, which keeps the ring from
                        // stepping backwards.
                        if (temp < tem) {
                            progress_audio.setProgress(tem);
                            temp = tem;
                        }
                        // Same mm:ss scheme as recording: for a time of 65000 ms, second is 5,
                        // giving "01:05".
                        int second = (int) (time / 1000 % 60);
                        if (second < 10) {
                            progress_audio.setText("0" + (int) (time / 1000 / 60) + ":" + "0" + second);
                        } else {
                            progress_audio.setText("0" + (int) (time / 1000 / 60) + ":" + second);
                        }
                    }
                });
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Runs whenever the loop ends, including on a pause: the ring is filled and the toggle
            // returns to the start icon.
            OtherAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_audio.setProgress(duration);
                    isplay = 2;
                    isPlayingFlag2 = false;
                    bofang_audio.setVisibility(View.VISIBLE);
                    bofang_audio.setBackgroundResource(R.mipmap.yuyin_start);
                }
            });
        }
    }


    /**
     * Routes clicks from these views to onClick, which only acts on its four handled ids.
     */
    protected void initListener() {
        audioPlayView.setOnClickListener(this);
        audioPauseView.setOnClickListener(this);
        audioRecordButton.setOnClickListener(this);
        audioRecordPlayView.setOnClickListener(this);
        audioRecordPauseView.setOnClickListener(this);
        audioRecordUploadView.setOnClickListener(this);
        audioRecordAgainView.setOnClickListener(this);
    }

}
