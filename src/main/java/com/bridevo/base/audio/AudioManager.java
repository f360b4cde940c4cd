/*
 * Records voice to a new .mp3 file under Config.SDCARD_DIR_RECORD through one shared instance that
 * holds the current file and the mp3Recorder working on it. A recording begins with start or
 * prepareAudio and may be halted with stop. It ends with release, which keeps the file, or cancel,
 * which also deletes it. The file getters keep returning the last file until cancel clears it.
 */
package com.bridevo.base.audio;

import android.os.Environment;

import com.czt.mp3recorder.b_2;
import com.jayfeng.lesscode.core.l;
import com.bridevo.base.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 *
 * 音频管理类
 */
public class AudioManager
{
    private static AudioManager mInstance;

    private File mp3File;
    private b_2 mp3Recorder;

    /**
     * Double-checked locking creates the instance once; every later call returns the same object.
     */
    public static AudioManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (AudioManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new AudioManager();
                }
            }
        }
        return mInstance;
    }



    /**
     * 开始录音
     */
    public void start()
    {
        // On IOException the stack trace is printed and the caller sees no exception. mp3File may
        // already point to the new name, while mp3Recorder keeps whatever it held before.
        try
        {
            File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mp3File = new File(dir, l.a(UUID.randomUUID().toString()) + ".mp3");
            if (!mp3File.exists()) {
                mp3File.createNewFile();
            }
            mp3Recorder = new b_2(mp3File);
            mp3Recorder.a();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // 获得声音的level
    public int getVoiceLevel(int maxLevel)
    {
        return mp3Recorder.b();
    }

    /**
     * 释放资源
     */
    public void release()
    {
        // Does nothing when there is no recorder, so it may be called more than once. mp3File is
        // kept, so the getters still report the finished recording.
        if (mp3Recorder != null) {
            mp3Recorder.c();
            mp3Recorder.e();
            mp3Recorder = null;
        }
    }

    /**
     * 取消
     */
    public void cancel()
    {
        // The recorder is released before the file is deleted, and both references are cleared, so
        // isPrepared, getMp3File and getAudioFilePath then report nothing.
        release();
        if (mp3File != null)
        {
            mp3File.delete();
            mp3File = null;
        }
    }

    public boolean isRecording() {
        return mp3Recorder != null ? mp3Recorder.d() : false;
    }

    public void stop() {
        // c is called only while d() reports true. mp3Recorder stays set, so isPrepared stays true
        // until release.
        if (mp3Recorder != null && mp3Recorder.d()) {
            mp3Recorder.c();
        }
    }

    public File getMp3File() {
        return mp3File;
    }

    /**
     * 准备录音: starts a new recording (the chat's hold-to-talk).
     */
    public void prepareAudio() {
        start();
    }

    /**
     * Whether a recording is under way: from prepareAudio until release.
     */
    public boolean isPrepared() {
        return mp3Recorder != null;
    }

    /**
     * The voice level for the recording dialog, 1..8 (0 when not recording), from the
     * recorder's volume (0..2000).
     */
    public int getVoiceLevel() {
        if (mp3Recorder == null) {
            return 0;
        }
        // With integer division, a volume of 1000 gives 1 + 7000 / 2000 = 1 + 3 = 4. A volume of 0
        // gives 1 and 2000 gives 8. Anything higher is capped: 4000 would give 15, which becomes
        // 8.
        return Math.min(8, 1 + getVoiceLevel(8) * 7 / 2000);
    }

    public String getAudioFilePath() {
        return mp3File == null ? null : mp3File.getPath();
    }

    public String getAudioFileName() {
        return mp3File == null ? null : mp3File.getName();
    }
}
