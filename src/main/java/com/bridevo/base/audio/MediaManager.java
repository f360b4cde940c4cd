/*
 * Plays one audio source at a time through a single static MediaPlayer shared by all callers.
 * playSound creates the player on first use or resets it, picks AudioDownload's copy when that
 * holds data and otherwise the link, then prepares and starts it. pause, resume, stop and the
 * position getters act on that same player. release frees it, so the next playSound builds a new
 * one. isPause tracks only pauses made through pause.
 */
package com.bridevo.base.audio;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 播放音频
 */
public class MediaManager {
    /**
     * Null before the first playSound and again after release.
     */
    static MediaPlayer mMediaPlayer;
    private static boolean isPause = false;

    public static void playSound(final String link, MediaPlayer.OnCompletionListener onCompletionListener)
    {
        // Passes an empty prepared listener, so any listener set by an earlier call is replaced
        // rather than kept.
        playSound(link, onCompletionListener, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
    }

    public static void playSound(final String link, MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnPreparedListener onPreparedListener)
    {
        // The error listener is attached only when the player is created. Returning false from
        // onError lets MediaPlayer go on to call the completion listener, per Android's contract.
        if (mMediaPlayer == null)
        {
            mMediaPlayer = new MediaPlayer();
            // set error listener
            mMediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra)
                        {
                            // 如果发生错误
                            mMediaPlayer.reset();
                            return false;
                        }
                    });
        } else
        {
            // 每次播放一个新的音频都要reset
            mMediaPlayer.reset();
        }

        // prepare() is synchronous, so the calling thread blocks until the local or remote source
        // is ready. Any failure resets the player and is reported through the completion listener.
        try
        {
            mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            // 设置播放完成的监听
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            if (onPreparedListener != null) {
                // 设置准备完成的监听
                mMediaPlayer.setOnPreparedListener(onPreparedListener);
            }

            // A copy downloaded by AudioDownload is preferred once it holds data. Otherwise (none,
            // or a download that has not written anything yet or failed) link goes to the player
            // unchanged.
            File file = AudioDownload.local(link);
            if (AudioDownload.check(file)) {
                mMediaPlayer.setDataSource(file.getAbsolutePath());
            } else {
                mMediaPlayer.setDataSource(link);
            }

            // 准备
            mMediaPlayer.prepare();
            // 播放
            mMediaPlayer.start();

        } catch (Exception e)
        {
            mMediaPlayer.reset();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    /**
     * Needs a player from playSound, because mMediaPlayer is null before the first call and after
     * release.
     */
    public static int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public static int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public static int getPlayProgress() {
        // Gives the percent played, or -1 when there is no player or it is not playing; a paused
        // player also gives -1. Example: a position of 1500 ms in a 6000 ms source gives 1500 *
        // 100 / 6000 = 25.
        return  mMediaPlayer != null && mMediaPlayer.isPlaying() ? mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration() : -1;
    }

    public static void pause()
    {
        if (mMediaPlayer != null&&mMediaPlayer.isPlaying())
        {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume()
    {
        // Restarts only after a pause made through pause. stop clears isPause, so a stopped player
        // is not restarted here.
        if (mMediaPlayer != null && isPause)
        {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release()
    {
        if (mMediaPlayer != null) {
            // isPause is not cleared here, but resume still does nothing because the player is
            // null.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public static void stop() {
        if (mMediaPlayer != null) {
            // The player stays allocated; the next playSound resets it before setting a new
            // source.
            mMediaPlayer.stop();
            isPause = false;
        }
    }

    public static boolean isPause() {
        return isPause;
    }

    public static boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
