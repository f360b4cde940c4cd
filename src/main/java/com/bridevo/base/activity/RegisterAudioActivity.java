/*
 * Runs a registration step where the user records an MP3 voice clip, plays it back and uploads it,
 * or skips the step. onClick dispatches by view id: the record button either finishes the current
 * take (when a recorder exists and its d() returns true) or starts a new one, and the play, pause,
 * again and upload views drive MediaManager and the upload. A RecordingProgressThread shares
 * recordingFlag and recordingDuration with the UI thread, updating the duration about every 100 ms
 * and ending the take at 60 seconds. A successful upload stores the returned URL on the user and
 * calls submitUserInfo, the same call the skip button and the back key make.
 */
package com.bridevo.base.activity;

import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.g.a.a.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.UploadBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.base.util.MediaUtil;
import com.bridevo.base.widget.CircleWaveView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class RegisterAudioActivity extends BaseRegistAcitivity implements View.OnClickListener {

  View audioRecordContainer;
  ImageButton audioRecordButton;
  CircleWaveView audioRecordWaveView;

  TextView audioRecordTextView;

  View audioUploadContainer;
  private TextView audioRecordAgainView;
  TextView audioRecordPlayView;
  TextView audioRecordPauseView;
  private Button audioRecordUploadView;
  private TextView oldprice;

  com.czt.mp3recorder.b_2 mp3Recorder;
  private File mp3File;
  /**
   * Written on the UI thread and read by RecordingProgressThread, hence volatile; clearing it ends
   * that thread's loop.
   */
  private volatile boolean recordingFlag = false;
  /**
   * Milliseconds since the current take began, written by RecordingProgressThread and read on the
   * UI thread when the take ends; reset to 0 after each take.
   */
  private volatile long recordingDuration = 0L;

  /**
   * Has a(this) called on it in onStart and b()/c() in onStop; passed to the upload and to
   * submitUserInfo.
   */
  c_2 spiceManager = new c_2(HttpClientSpiceService.class);

  // 数据模型
  RegisterBoy model;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register_audio);

    if (Config.getUser(true) == null) {
      finish();
    }

    initLoadingDialog();
    // The title appends the question index over the total plus one; e.g. sRegistQAIndex 3 and
    // sRegistQANumber 4 give "3/5".
    initHeaderView(getString(R.string.register_perfect_data_text) + Config.sRegistQAIndex + "/"
        + (Config.sRegistQANumber + 1), false);
    // Skipping submits the model without any recording.
    headerView.showRightTextView(getStringByIds(R.string.register_skip_text), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        submitUserInfo(model, spiceManager);
      }
    });
    // The model arrives from the previous registration step as a serializable extra.
    model = (RegisterBoy) getIntent().getSerializableExtra("model");

    initView();
    initListener();
  }

  private void initView() {
    audioRecordContainer = ac.a(this, R.id.audio_record_container);
    audioRecordButton = ac.a(this, R.id.audio_record);
    audioRecordWaveView = ac.a(this, R.id.audio_record_wave);
    audioRecordTextView = ac.a(this, R.id.audio_record_text);

    audioUploadContainer = ac.a(this, R.id.audio_upload_container);
    audioRecordAgainView = ac.a(this, R.id.audio_record_again);
    audioRecordPlayView = ac.a(this, R.id.audio_record_play);
    audioRecordPauseView = ac.a(this, R.id.audio_record_pause);
    audioRecordUploadView = ac.a(this, R.id.audio_record_upload);
    oldprice = ac.a(this,R.id.oldprice);
    // Draws the oldprice text with a line through it.
    oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    audioRecordWaveView.setWaveInterval(45);
    audioRecordWaveView.setWaveColor(getResources().getColor(R.color.regist_andio));


  }

  /**
   * All five controls share this activity as listener, so onClick tells them apart by view id.
   */
  private void initListener() {
    audioRecordButton.setOnClickListener(this);
    audioRecordPlayView.setOnClickListener(this);
    audioRecordPauseView.setOnClickListener(this);
    audioRecordUploadView.setOnClickListener(this);
    audioRecordAgainView.setOnClickListener(this);
  }


  /**
   * Shows the loading dialog, measures the file's duration and passes both to UploadBusiness. Each
   * failure callback closes the dialog and reports the failure; the token and upload success
   * callbacks do nothing, so the dialog stays up until the final result. On final success the
   * returned URL is set on the current user and submitUserInfo continues the registration.
   */
  private void requestTokenAndUploadForAudio(String filePath) {
    showLoadingDialog(getString(R.string.dialog_submiting_your_record_text) + "...");
    long duration = MediaUtil.getMediaDuration(filePath);
    UploadBusiness.uploadMedia(spiceManager, filePath, UploadBusiness.MEDIA_TYPE_AUDIO, duration, new UploadBusiness.UploadMediaCallBack() {

      @Override
      public void onTokenSuccess() {
      }

      @Override
      public void onTokenFailure() {
        cancelLoadingDialog();
        x.a(RegisterAudioActivity.this, getStringByIds(R.string.toast_submit_record_failure_text));
      }

      @Override
      public void onMediaUploadSuccess() {
      }

      @Override
      public void onMediaUploadFailure() {
        cancelLoadingDialog();
        x.a(RegisterAudioActivity.this, getStringByIds(R.string.toast_submit_record_failure_text));
      }

      @Override
      public void onMediaUpdateSuccess(String resultUrl) {
        Config.getUser().setAudio_url(resultUrl);
        audioUploadContainer.setVisibility(View.VISIBLE);
        submitUserInfo(model, spiceManager);
      }

      @Override
      public void onMediaUpdateFailure(String errorDesc) {
        cancelLoadingDialog();
        x.a(RegisterAudioActivity.this, getStringByIds(R.string.toast_submit_record_failure_text));
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back also submits the collected data before the default key handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      submitUserInfo(model, spiceManager);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.audio_record) {
      // 停止播放
      MediaManager.stop();
      // A recorder whose d() returns true means a take is in progress, so this press finishes it.
      if (mp3Recorder != null && mp3Recorder.d()) {
        audioRecordWaveView.setVisibility(View.GONE);
        mp3Recorder.c();
        // The listener is removed for one second so rapid repeat presses are ignored, then
        // restored.
        audioRecordButton.setOnClickListener(null);
        audioRecordButton.postDelayed(new Runnable() {
          @Override
          public void run() {
            audioRecordButton.setOnClickListener(RegisterAudioActivity.this);
          }
        }, 1000);
        // Clearing the flag lets RecordingProgressThread leave its loop; the duration it last
        // wrote decides the outcome below.
        recordingFlag = false;
        // Takes under 2000 ms are rejected: e.g. 1500 ms shows the too-short toast and keeps the
        // record container, while 2500 ms switches to the upload container.
        if (recordingDuration < 2000) {
          toast(getStringByIds(R.string.toast_sound_to_shorte_text));
          audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
          recordingDuration = 0L;
        } else {
          recordingDuration = 0L;
          audioUploadContainer.setVisibility(View.VISIBLE);
          audioRecordContainer.setVisibility(View.GONE);
          audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
          x.a(this, getStringByIds(R.string.me_audio_record_complete));
        }
      } else {
        audioRecordWaveView.setVisibility(View.VISIBLE);
        // The wave view's init() runs 100 ms after the view is made visible.
        audioRecordWaveView.postDelayed(new Runnable() {
          @Override
          public void run() {
            audioRecordWaveView.init(); // init就是开始的方法
          }
        }, 100);
        audioRecordTextView.setText(getStringByIds(R.string.sound_time));
        try {
          // Each take gets a new file named from a random UUID passed through l.a, inside the
          // record directory on external storage, created if absent.
          File directory = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD);
          if (!directory.exists()) {
            directory.mkdirs();
          }
          String fileName = l.a(UUID.randomUUID().toString()) + ".mp3";
          mp3File = new File(directory, fileName);
          if (!mp3File.exists()) {
            mp3File.createNewFile();
          }
          mp3Recorder = new com.czt.mp3recorder.b_2(mp3File);
          x.a(this, getStringByIds(R.string.me_audio_record_start));
          mp3Recorder.a();
          audioUploadContainer.setVisibility(View.GONE);
          audioRecordContainer.setVisibility(View.VISIBLE);
          // Flag and duration are reset before the progress thread starts, so its loop sees a live
          // take from zero.
          recordingFlag = true;
          recordingDuration = 0L;
          new RecordingProgressThread().start();
        } catch (IOException e) {
          e.printStackTrace();
          audioRecordWaveView.setVisibility(View.GONE);
          audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
          toast(getString(R.string.toast__record_powers_text));
        }
      }

    } else if (id == R.id.audio_record_again) {
      // Only swaps containers; mp3File keeps the old take until the next recording replaces it.
      audioUploadContainer.setVisibility(View.GONE);
      audioRecordContainer.setVisibility(View.VISIBLE);

    } else if (id == R.id.audio_record_play) {
      audioRecordPlayView.setVisibility(View.GONE);
      audioRecordPauseView.setVisibility(View.VISIBLE);
      // A paused player resumes; otherwise mp3File plays from the start and the completion
      // listener restores the play button.
      if (MediaManager.isPause()) {
        MediaManager.resume();
      } else {
        MediaManager.playSound(mp3File.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            audioRecordPlayView.setVisibility(View.VISIBLE);
            audioRecordPauseView.setVisibility(View.GONE);
          }
        });
      }
    } else if (id == R.id.audio_record_pause) {
      MediaManager.pause();
      audioRecordPlayView.setVisibility(View.VISIBLE);
      audioRecordPauseView.setVisibility(View.GONE);

    } else if (id == R.id.audio_record_upload) {
      // Uploads mp3File, the file of the most recently started take.
      requestTokenAndUploadForAudio(mp3File.getAbsolutePath());
    }
  }

  @Override
  public void onStart() {
    spiceManager.a(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    if (spiceManager.b()) {
      spiceManager.c();
    }
    // Playback stops whenever the screen is no longer visible.
    MediaManager.stop();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    MediaManager.stop();
    // e() is called on the recorder only if one was created, before MediaManager.release().
    if (mp3Recorder != null) {
      mp3Recorder.e();
    }
    MediaManager.release();
    super.onDestroy();
  }

  /**
   * Background timer for the current take: after an initial 100 ms pause it loops while the
   * recorder's d() is true and recordingFlag is set, recomputing recordingDuration from the start
   * time on each pass.
   */
  class RecordingProgressThread extends Thread {

    @Override
    public void run() {
      long curtime = System.currentTimeMillis();
      try {
        sleep(100L);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
      while (mp3Recorder.d() && recordingFlag) {
        try {
          sleep(100L);
        } catch (InterruptedException e2) {
          e2.printStackTrace();
        }
        recordingDuration = System.currentTimeMillis() - curtime;
        // stop automatically after 60 seconds
        if (recordingDuration >= 60000L) {
          recordingFlag = false;
          recordingDuration = 0L;
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              audioRecordWaveView.setVisibility(View.GONE);
              audioRecordTextView.setText(getString(R.string.me_audio_can_record_again_text));
              mp3Recorder.c();
              audioUploadContainer.setVisibility(View.VISIBLE);
              audioRecordContainer.setVisibility(View.GONE);
              toast(getString(R.string.toast_max_sound_time_text));
            }
          });
        }
      }
    }

  }

}
