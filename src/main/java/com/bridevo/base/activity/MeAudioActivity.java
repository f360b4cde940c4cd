/*
 * Lets the signed-in user record a voice clip of up to one minute as an MP3, play it back and
 * upload it as their profile audio. onCreate binds the views and picks the starting state. With no
 * stored audio URL it shows the record button; otherwise it looks for a cached local copy of the
 * stored clip, reading its duration at once or downloading it first. A long press on start_audio
 * calls downToDo to begin a recording into a new file and start RecordingProgressThread; lifting
 * the finger calls upTodo to end it. Playback goes through the static MediaManager, and
 * PlayingProgressThread polls its position onto progress_audio. State is shared in fields such as
 * isplay, playingFlag, isPlayingFlag2, recordingFlag and recordingDuration, written from both
 * worker threads and the UI thread; a successful submit stores the returned URI on the user, posts
 * UpdateAudioEvent and finishes.
 */
package com.bridevo.base.activity;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.czt.mp3recorder.b_2;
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
import com.bridevo.base.model.User;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.widget.CircleWaveView;
import com.bridevo.custom.RoundProgressBar;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 个人录音
 */
public class MeAudioActivity extends ExtendBaseActivity implements View.OnClickListener {

    /**
     * Passed to UploadBusiness.uploadMedia for the upload; onStart calls its a(this), and onStop
     * calls c() when b() passes.
     */
    protected c_2 spiceManager = new c_2(HttpClientSpiceService.class);

    /**
     * The newly recorded take. downToDo creates it as a fresh .mp3 under external storage, takes
     * under 2000 ms set it back to null, and submit uploads only this file.
     */
    protected File mp3File;
    /**
     * Local copy of the user's stored clip from AudioDownload.local, or null when none is cached.
     * The one-minute auto-stop also points it at mp3File.
     */
    protected File meMp3File;

    /**
     * Created anew for each recording in downToDo and null until the first one. Its d() result
     * decides whether downToDo, upTodo, showRecording and onBackPressed stop it with c().
     */
    protected b_2 mp3Recorder;

    /**
     * Loop condition of PlayingProgressThread; clearing it makes the thread's loop exit on its
     * next check.
     */
    protected boolean playingFlag = false;
    protected int playingProgress = 0;
    /**
     * Loop condition of RecordingProgressThread; cleared by downToDo's stop branch or on reaching
     * 60000 ms.
     */
    protected boolean recordingFlag = false;
    /**
     * Milliseconds since the current RecordingProgressThread began, written by that thread and
     * read on the UI thread. Under 2000 the take is discarded as too short.
     */
    protected long recordingDuration = 0;
    /**
     * Stored clip length in milliseconds as a string, filled by checkAudioFile from the file's
     * metadata.
     */
    protected String audioTime = "0";
    private TextView title_audio;
    Button bofang_audio;
    /**
     * Set to 1 by showNoneRecorded, 2 by showAlreadyRecorded and both progress threads, and 3 by
     * showRecording.
     */
    public int isplay = 1;

    /**
     * Set by the long-press listener so that only a release following a long press makes upTodo
     * act.
     */
    public boolean isLongClick = false;
    /**
     * Play/pause toggle for bofang_audio: true after a tap starts or resumes playback; false on
     * pause, on completion of a new take, or when PlayingProgressThread ends.
     */
    public boolean isPlayingFlag2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_me_audio);

        // Leaves before any view is bound, because the rest of onCreate dereferences the user
        // without a null check.
        if (Config.getUser(true) == null) {
            finish();
            return;
        }

        initLoadingDialog();
        initHeaderView(getTitle().toString(), true);

        audioAlreadyContainer = ac.a(this, R.id.audio_already_container);
        audioPlayView = ac.a(this, R.id.audio_play);
        audioPauseView = ac.a(this, R.id.audio_pause);
        audioTimeView = ac.a(this, R.id.audio_time);
        audioProgressView = ac.a(this, R.id.audio_progress);
        audioNoneView = ac.a(this, R.id.audio_none);
        audioRecordingView = ac.a(this, R.id.audio_recording);
        audioRecordedView = ac.a(this, R.id.audio_recorded);
        audioRecordContainer = ac.a(this, R.id.audio_record_container);
        audioRecordButton = ac.a(this, R.id.audio_record);
        audioRecordTextView = ac.a(this, R.id.audio_record_text);
        audioRecordWaveView = ac.a(this, R.id.audio_record_wave);
        audioUploadContainer = ac.a(this, R.id.audio_upload_container);
        audioRecordAgainView = ac.a(this, R.id.audio_record_again);
        audioRecordPlayView = ac.a(this, R.id.audio_record_play);
        audioRecordPauseView = ac.a(this, R.id.audio_record_pause);
        audioRecordUploadView = ac.a(this, R.id.audio_record_upload);


        View back_audio = ac.a(this, R.id.back_audio);
        back_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_audio = ac.a(this, R.id.title_audio);
        reset_audio = ac.a(this, R.id.reset_audio);
        progress_audio = ac.a(this, R.id.progress_audio);
        start_audio = (Button) ac.a(this, R.id.start_audio);
        delete_audio = ac.a(this, R.id.delete_audio);
        submit_audio = ac.a(this, R.id.submit_audio);
        bofang_audio = ac.a(this, R.id.bofang_audio);
        bofang_audio.setOnClickListener(this);

        // Both bars start with a max of 100; progress_audio's max is later replaced by
        // milliseconds in checkAudioFile and in both progress threads.
        audioProgressView.setMax(100);
        progress_audio.setMax(100);
        audioRecordWaveView.setWaveInterval(45);
        audioRecordWaveView.setWaveColor(getResources().getColor(R.color.audio_wave_color));
        User user = Config.getUser(true);


        progress_audio.setProgress(0);
        progress_audio.setMax(100);

        // An empty audio URL means nothing is stored yet, so record mode is shown. Otherwise the
        // clip is looked up locally by domain plus path: a cached copy has its duration read at
        // once, and a missing one is downloaded, with checkAudioFile running when the download
        // finishes.
        if (TextUtils.isEmpty(user.getAudio_url())) {
            audioRecordTextView.setText(getString(R.string.me_audio_star_record_text));
            showNoneRecorded();
            toast("还没有录音");
            progress_audio.setText("长按录音");
            isplay = 1;
        } else {
            audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
            showAlreadyRecorded();
            isplay = 2;
            meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + Config.getUser().getAudio_url());

            if (meMp3File != null) {
                checkAudioFile();
            } else {
                downloadMeAudio();
            }

            progress_audio.setText("点击播放");
        }

        // Routes taps to onClick; the long-press and touch listeners below are added separately to
        // start_audio.
        initListener();
        // Starts recording on a long press and marks isLongClick so that the coming release stops
        // it. Returning false leaves the press unconsumed, so a click can still be delivered on
        // release; onClick has no branch for start_audio.
        start_audio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("长按开始：：");
                toast("开始录音");
                isLongClick = true;

                downToDo();
                return false;
            }
        });

        // Returns false so the view's own long-press detection still runs. Release and cancel both
        // go through upTodo, which does nothing unless a long press fired.
        start_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("++++++key_down");

                        break;

                    case MotionEvent.ACTION_UP:
                        System.out.println("++++++长按抬起");

                        upTodo();
                        // Cleared after upTodo, because upTodo reads it to decide whether to act.
                        isLongClick = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        System.out.println("++++++长按取消");
                        upTodo();
                        isLongClick = false;
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Ends a long-press recording when the recorder exists and its d() check passes. A take under
     * 2000 ms is dropped and the stored-clip or empty state is restored with the start button
     * shown again. A longer take shows play, delete and submit.
     */
    public void upTodo() {
        if (isLongClick) {
            if (mp3Recorder != null && mp3Recorder.d()) {
                mp3Recorder.c();

                if (recordingDuration < 2000) {
                    audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
                    toast(getStringByIds(R.string.toast_sound_to_shorte_text));
                    recordingDuration = 0;
                    mp3File = null;

                    if (TextUtils.isEmpty(Config.getUser(true).getAudio_url())) {
                        showNoneRecorded();
                    } else {
                        showAlreadyRecorded();
                    }

                    // Re-reads the stored clip. When meMp3File is null, the lookup throws inside
                    // checkAudioFile's try, and only the label is reset.
                    checkAudioFile();

                    // Set after showAlreadyRecorded/showNoneRecorded so that start_audio is
                    // visible and a new take can be held in both cases.
                    reset_audio.setVisibility(View.VISIBLE);
                    start_audio.setVisibility(View.VISIBLE);
                    bofang_audio.setVisibility(View.GONE);
                    delete_audio.setVisibility(View.GONE);
                    submit_audio.setVisibility(View.GONE);

                    audioProgressView.setProgress(0);
                } else {

                    reset_audio.setVisibility(View.VISIBLE);
                    start_audio.setVisibility(View.GONE);
                    bofang_audio.setVisibility(View.VISIBLE);
                    delete_audio.setVisibility(View.VISIBLE);
                    submit_audio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Works as a toggle. When the recorder's d() check passes it stops the take and judges its
     * length, as upTodo does; otherwise it starts a new take.
     */
    public void downToDo() {
        if ((mp3Recorder != null) && mp3Recorder.d()) {
            mp3Recorder.c();

            recordingFlag = false;

            if (recordingDuration < 2000) {
                toast(getStringByIds(R.string.toast_sound_to_shorte_text));
                recordingDuration = 0;
                mp3File = null;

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
                // The take is long enough. A non-empty file shows the recorded state; an empty one
                // shows the toast_record_powers_text message instead.
                recordingDuration = 0;
                if (mp3File != null && mp3File.length() != 0) {
                    showRecorded();
                    toast(getStringByIds(R.string.me_audio_record_complete));
                } else {
                    toast(getString(R.string.toast__record_powers_text));
                }
            }
        } else {
            // Start branch: no recorder yet, or the current one's d() check fails.
            event("regist_record_start");

            try {
                // Recordings go to Config.SDCARD_DIR_RECORD under external storage, and mkdirs
                // creates any missing parent folders.
                File sampleDir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD);
                if (!sampleDir.exists()) {
                    sampleDir.mkdirs();
                }

                // The name is l.a applied to a fresh random UUID, with ".mp3" appended.
                mp3File = new File(sampleDir, l.a(UUID.randomUUID().toString()) + ".mp3");
                if (!mp3File.exists()) {
                    mp3File.createNewFile();
                }

                mp3Recorder = new b_2(mp3File);
                toast(getStringByIds(R.string.me_audio_record_start));
                // If starting fails, it shows a toast and returns before the UI switches to record
                // mode and before the timer thread starts; mp3File still points at the empty new
                // file.
                try {
                    mp3Recorder.a();
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getString(R.string.toast__record_powers_text));
                    return;
                }

                showRecording(false);

                // Set before the thread starts because its loop tests this flag; the duration is
                // zeroed so the 2000 ms check measures only this take.
                recordingFlag = true;
                recordingDuration = 0;

                new RecordingProgressThread().start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows reset, play, delete and submit with start hidden, and marks isplay 2.
     */
    protected void showAlreadyRecorded() {
        reset_audio.setVisibility(View.VISIBLE);
        start_audio.setVisibility(View.GONE);
        bofang_audio.setVisibility(View.VISIBLE);
        delete_audio.setVisibility(View.VISIBLE);
        submit_audio.setVisibility(View.VISIBLE);
        isplay = 2;
    }

    /**
     * Shows reset and play; delete and submit are INVISIBLE, keeping their layout space. isplay is
     * left as it was.
     */
    protected void showRecorded() {
        reset_audio.setVisibility(View.VISIBLE);
        start_audio.setVisibility(View.GONE);
        bofang_audio.setVisibility(View.VISIBLE);
        delete_audio.setVisibility(View.INVISIBLE);
        submit_audio.setVisibility(View.INVISIBLE);
    }

    /**
     * Record-ready state: start shown, play removed from layout, delete and submit INVISIBLE,
     * isplay 1.
     */
    protected void showNoneRecorded() {
        reset_audio.setVisibility(View.VISIBLE);
        start_audio.setVisibility(View.VISIBLE);
        bofang_audio.setVisibility(View.GONE);
        delete_audio.setVisibility(View.INVISIBLE);
        submit_audio.setVisibility(View.INVISIBLE);
        isplay = 1;
    }

    /**
     * Returns to record mode. It stops the recorder when its d() check passes, stops MediaManager
     * and clears both playing flags so any PlayingProgressThread loop exits. The button
     * visibilities are applied in a runnable posted 120 ms later on progress_audio.
     */
    protected void showRecording(boolean recend) {


        isplay = 3;
        if (mp3Recorder != null && mp3Recorder.d()) {
            mp3Recorder.c();
        }

        MediaManager.stop();
        playingFlag = false;
        isPlayingFlag2 = false;

        progress_audio.setProgress(0);
        progress_audio.setText("长按录音");
        progress_audio.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_audio.setProgress(0);
                reset_audio.setVisibility(View.VISIBLE);
                start_audio.setVisibility(View.VISIBLE);
                bofang_audio.setVisibility(View.GONE);
                delete_audio.setVisibility(View.INVISIBLE);
                submit_audio.setVisibility(View.INVISIBLE);
            }
        }, 120);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Reset and delete both only return to record mode; no file is removed and no field is
        // cleared here.
        if (id == R.id.reset_audio) {
            showRecording(true);
        } else if (id == R.id.bofang_audio) {
            // Pausing keeps the player's position so the next tap can take the resume path.
            if (isPlayingFlag2) {
                MediaManager.pause();

                isPlayingFlag2 = false;
                start_audio.setVisibility(View.GONE);
                bofang_audio.setVisibility(View.VISIBLE);
                bofang_audio.setBackgroundResource(R.mipmap.yuyin_start);
            } else {
                isPlayingFlag2 = true;
                start_audio.setVisibility(View.GONE);
                bofang_audio.setVisibility(View.VISIBLE);
                bofang_audio.setBackgroundResource(R.mipmap.yuyin_puase);
                // A fresh take in mp3File wins over the stored clip in meMp3File.
                if (mp3File != null) {
                    // A paused player is resumed instead of reloaded. A new progress thread is
                    // needed because the previous loop ends once MediaManager.isPlaying() turns
                    // false.
                    if (MediaManager.isPause()) {
                        MediaManager.resume();
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        playingFlag = true;
                        new PlayingProgressThread().start();
                    } else {
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        // The progress thread starts in onPrepared, so MediaManager.getDuration is
                        // read after the player reports it is ready.
                        MediaManager.playSound(mp3File.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                playingFlag = false;
                                // The progress thread set the ring's max to the clip duration, so
                                // this fills the ring.
                                progress_audio.setProgress(mp.getDuration());
                                isPlayingFlag2 = false;
                                start_audio.setVisibility(View.GONE);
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
                        MediaManager.resume();
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);

                        playingFlag = true;
                        new PlayingProgressThread().start();
                    } else {
                        audioPlayView.setVisibility(View.GONE);
                        audioPauseView.setVisibility(View.VISIBLE);
                        // On completion only the older audioPlay/Pause widgets and the time label
                        // are reset here; the end of PlayingProgressThread restores bofang_audio
                        // and clears isPlayingFlag2.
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
            // Playback is stopped first. Only mp3File is uploaded, so with just a stored clip and
            // no new take the user gets the "record first" toast.
            MediaManager.stop();
            if (mp3File != null && mp3File.length() != 0) {

                requestTokenAndUploadForAudio(mp3File.getAbsolutePath());
            } else {
                toast("请录音后再上传！");
            }
        }
    }

    /**
     * Sends the clip through UploadBusiness in stages: token, media upload, then profile update.
     * The duration MediaUtil reads from the file is passed along. Each failure stage passes the
     * same failure text to x.a and closes the loading dialog; the token and upload success stages
     * do nothing and wait for the next stage.
     */
    protected void requestTokenAndUploadForAudio(String localAudioPath) {
        event("regist_record_submit");

        showLoadingDialog(getString(R.string.dialog_submiting_record_text));

        long audioDuration = MediaUtil.getMediaDuration(localAudioPath);

        UploadBusiness.uploadMedia(spiceManager, localAudioPath, UploadBusiness.MEDIA_TYPE_AUDIO, audioDuration, new UploadBusiness.UploadMediaCallBack() {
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
            public void onMediaUpdateSuccess(String uri) {
                cancelLoadingDialog();

                toast(getString(R.string.toast_submit_record_success_text));
                // Steps run in this order: the user's URI is set first so that the
                // AudioDownload.local lookup below and the UpdateAudioEvent receivers see the new
                // clip.
                Config.getUser().setAudio_url(uri);
                showAlreadyRecorded();
                showRecording(true);
                meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + Config.getUser(true).getAudio_url());
                EventBus.getDefault().post(new UpdateAudioEvent());

                if (meMp3File != null) {
                    checkAudioFile();
                } else {
                    downloadMeAudio();
                }

                // Finishes right after starting the check or download; those callbacks still write
                // this activity's fields after it closes.
                finish();
            }

            @Override
            public void onMediaUpdateFailure(String msg) {
                x.a(getApplicationContext(), getString(R.string.toast_submit_record_failure_text));
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Downloads the stored clip by its full URL. On finish it looks the local path up again and
     * reads its duration; errors go to q.b; progress updates post an empty runnable.
     */
    protected void downloadMeAudio() {
        AudioDownload.download(WebConfig.sDomainMuaiSound + Config.getUser(true).getAudio_url(), new AudioDownload.DownloadCallBack() {

            @Override
            public void onStart() {

            }

            @Override
            public void onDownloading(final int progress) {
                MeAudioActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onFinished() {
                meMp3File = AudioDownload.local(WebConfig.sDomainMuaiSound + Config.getUser(true).getAudio_url());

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
     * Posts to the UI thread because it can be called from download callbacks as well as from UI
     * code. It reads the duration in milliseconds through MediaMetadataRetriever and releases the
     * retriever in finally, even when setDataSource throws.
     */
    protected void checkAudioFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progress_audio.setText("点击播放");
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(meMp3File.getAbsolutePath());
                        audioTime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        mmr.release();
                    }
                    audioTimeView.setText(formatDuration(audioTime));

                    // The ring ends up full: max and progress are both set to 60000 after the
                    // label shows the clip length, e.g. "00:45" for 45000 ms.
                    progress_audio.setProgress(Integer.parseInt(audioTime));
                    progress_audio.setText(formatDuration(audioTime));
                    progress_audio.setMax(60 * 1000);
                    progress_audio.setProgress(60 * 1000);
                    reset_audio.setVisibility(View.VISIBLE);
                    start_audio.setVisibility(View.GONE);
                    bofang_audio.setVisibility(View.VISIBLE);
                    delete_audio.setVisibility(View.GONE);
                    submit_audio.setVisibility(View.GONE);


                } catch (Exception e) {
                    progress_audio.setText("点击播放");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses a millisecond string; null or non-numeric input throws NumberFormatException.
     */
    protected String formatDuration(String duration) {
        return formatDuration(Integer.parseInt(duration));
    }

    protected String formatDuration(int duration) {
        // Minutes and seconds, e.g. 45000 ms gives "00:45" and 75000 ms gives "01:15".
        DecimalFormat myformat = new DecimalFormat("00");
        // Minutes are not wrapped into hours: 3600000 ms gives "60:00", and anything under 1000 ms
        // gives "00:00".
        int seconds = duration / 1000;
        return myformat.format(seconds / 60) + ":" + myformat.format(seconds % 60);
    }

    /**
     * Times one recording from its own start, updating recordingDuration and the ring about every
     * 100 ms until the recorder's d() check fails or recordingFlag is cleared.
     */
    class RecordingProgressThread extends Thread {

        @Override
        public void run() {
            // The start time is taken before the first 100 ms sleep, so the first tick already
            // reads about 200 ms.
            long startTime = System.currentTimeMillis();
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MeAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_audio.setText("正在录音");
                    progress_audio.setMax(60 * 1000);
                    isplay = 2;
                }
            });
            while (mp3Recorder.d() && recordingFlag) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                recordingDuration = System.currentTimeMillis() - startTime;

                MeAudioActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_audio.setProgress((int) recordingDuration);
                        // The label is mm:ss. For example, 75300 ms gives m = 15 and minutes 1, so
                        // "01:15". The fixed "0" prefix fits because the loop ends at 60000 ms.
                        int m = (int) ((recordingDuration / 1000) % 60);

                        if (m < 10) {
                            progress_audio.setText("0" + (int) (recordingDuration / 1000 / 60) + ":0" + m);
                        } else {
                            progress_audio.setText("0" + (int) (recordingDuration / 1000 / 60) + ":" + m);
                        }
                    }
                });

                // stop automatically after one minute
                if (recordingDuration >= 60000) {
                    // Clearing the flag ends the loop after this pass. The posted runnable stops
                    // the recorder, shows play, delete and submit, and makes the new take the one
                    // held in meMp3File.
                    recordingFlag = false;
                    MeAudioActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            reset_audio.setVisibility(View.VISIBLE);
                            start_audio.setVisibility(View.GONE);
                            bofang_audio.setVisibility(View.VISIBLE);
                            delete_audio.setVisibility(View.VISIBLE);
                            submit_audio.setVisibility(View.VISIBLE);
                            mp3Recorder.c();
                            meMp3File = mp3File;
                            isplay = 2;
                            toast(getStringByIds(R.string.toast_max_sound_time_text));

                        }
                    });
                }
            }
        }
    }

    /**
     * Polls playback about every 20 ms. time is wall-clock milliseconds since this thread began;
     * temp is the highest position shown so far, so the ring never moves backwards.
     */
    class PlayingProgressThread extends Thread {
        long time = 0;
        int temp = 0;

        @Override
        public void run() {
            // Read once and used as the ring's max and as its final value.
            final int duration = MediaManager.getDuration();
            final long startTime = System.currentTimeMillis();

            System.out.println("play:" + duration);
            MeAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast("试听中…");
                    progress_audio.setMax(duration);
                    progress_audio.setProgress(0);
                    isplay = 2;

                }
            });


            while (MediaManager.isPlaying() && playingFlag) {
                // The label shows time elapsed since this thread started, not the player position,
                // so after a resume the label counts from 00:00 while the ring continues from the
                // position.
                time = (System.currentTimeMillis() - startTime);
                // MediaManager.getCurrentPosition()播放到的位置
                // duration 最长时长
                final int temp2 = MediaManager.getCurrentPosition();

                MeAudioActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // temp is written only in this UI runnable, while time is written by the
                        // worker thread.
                        if ((temp) < temp2) {
                            progress_audio.setProgress(temp2);
                            temp = temp2;
                        }

                        int m = (int) ((time / 1000) % 60);

                        if (m < 10) {
                            progress_audio.setText("0" + (int) (time / 1000 / 60) + ":0" + m);
                        } else {
                            progress_audio.setText("0" + (int) (time / 1000 / 60) + ":" + m);
                        }


                    }
                });

                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs whenever the loop exits, whether through pause, stop, completion or a cleared
            // flag. It fills the ring to the duration and restores the play icon.
            MeAudioActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_audio.setProgress(duration);
                    isplay = 2;
                    isPlayingFlag2 = false;
                    start_audio.setVisibility(View.GONE);
                    bofang_audio.setVisibility(View.VISIBLE);
                    bofang_audio.setBackgroundResource(R.mipmap.yuyin_start);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // c() runs only when b() passes; onStart calls a(this) on the same object.
        if (spiceManager.b()) {
            spiceManager.c();
        }

        // Only the older audioPlay/Pause widgets are switched here; bofang_audio keeps its icon
        // until the progress thread ends.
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
        // MediaManager is static, so it is stopped and released here; the recorder, if any was
        // made, gets e().
        MediaManager.stop();

        if (mp3Recorder != null) {
            mp3Recorder.e();
        }

        MediaManager.release();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the recorder's d() check passes, it waits 200 ms, calls c() and re-enters
        // onBackPressed, which checks again; the default back runs only once that check fails.
        if ((mp3Recorder != null) && mp3Recorder.d()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp3Recorder.c();

                    MeAudioActivity.this.onBackPressed();
                }
            }, 200);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All of these route to onClick, which acts only on the ids of reset_audio, bofang_audio,
     * delete_audio and submit_audio.
     */
    protected void initListener() {
        audioPlayView.setOnClickListener(this);
        audioPauseView.setOnClickListener(this);
        audioRecordButton.setOnClickListener(this);
        audioRecordPlayView.setOnClickListener(this);
        audioRecordPauseView.setOnClickListener(this);
        audioRecordUploadView.setOnClickListener(this);
        audioRecordAgainView.setOnClickListener(this);
        reset_audio.setOnClickListener(this);
        start_audio.setOnClickListener(this);
        delete_audio.setOnClickListener(this);
        submit_audio.setOnClickListener(this);
    }

    protected View audioAlreadyContainer;

    protected ImageView audioPlayView;
    protected ImageView audioPauseView;

    protected TextView audioTimeView;

    protected ProgressBar audioProgressView;
    /**
     * Ring used both as a bar and as a text label. Its max switches between 100, 60000 and the
     * playing clip's duration in milliseconds.
     */
    RoundProgressBar progress_audio;

    protected TextView audioNoneView;
    protected TextView audioRecordingView;
    protected TextView audioRecordedView;

    protected View audioRecordContainer;
    protected ImageButton audioRecordButton;
    protected TextView audioRecordTextView;
    protected CircleWaveView audioRecordWaveView;

    protected View audioUploadContainer;
    protected TextView audioRecordAgainView;
    protected TextView audioRecordPlayView;
    protected TextView audioRecordPauseView;
    protected Button audioRecordUploadView;
    /**
     * Bound in onCreate; showAlreadyRecorded, showRecorded, showNoneRecorded and the thread
     * callbacks toggle their visibility together.
     */
    TextView reset_audio;
    Button start_audio;
    ImageView delete_audio;
    ImageView submit_audio;


}
