/*
 * Wraps a single MediaPlayer whose picture goes to a Surface built from this view's
 * SurfaceTexture, and keeps a centre-crop transform on the view. The player and the surface can
 * appear in either order, and whichever comes second joins them, in initializeMediaPlayer or in
 * onSurfaceTextureAvailable. The last reported video size is kept so that a new surface or a
 * resize can recompute the transform. The player is released when the view leaves the window.
 * Calls must follow the MediaPlayer order: setDataSource, then prepareAsync, then start once
 * prepared.
 */
package com.bridevo.base.widget.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video into a TextureView, scaled to cover the whole view (centre crop). The owner
 * sets the source, prepares, and starts playback from its prepared listener; complete() and
 * error() register the completion and error listeners.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null until the first setDataSource and again after release(); every control method checks
     * it, so calls made before a source is set do nothing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the current SurfaceTexture; null before the texture is available and after it is
     * destroyed.
     */
    private Surface surface;
    /**
     * The listeners are kept here as well as on the player, so a player created or reset later
     * gets them again in initializeMediaPlayer.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Last size reported by the player, 0 until then; it is reused when the view or its surface
     * changes.
     */
    private int lastVideoWidth;
    private int lastVideoHeight;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is its own surface listener, which is how the player learns where to draw.
        setSurfaceTextureListener(this);
    }

    /** A player is created on first use and reset on every later source. */
    private void initializeMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // If the surface arrived first, it is connected now; otherwise
            // onSurfaceTextureAvailable connects it.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            // reset returns a reused player to its idle state so that a new data source can be
            // set.
            mediaPlayer.reset();
        }
        // Set after both creation and reset, so the listeners given through complete() and error()
        // apply to the new source.
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
    }

    public void setDataSource(String path) throws IOException {
        initializeMediaPlayer();
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        prepareAsync(null);
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        if (mediaPlayer == null) {
            return;
        }
        // The prepared listener is replaced on each call; the no-argument overload passes null,
        // and then nothing starts playback when preparation ends.
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some player states; those states
        // are reported as not playing.
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Called when playback reaches the end. */
    public void complete(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    /** Called when the source cannot be played. */
    public void error(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            // The field is cleared after release, so the next setDataSource builds a fresh player
            // with the stored listeners and surface.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        lastVideoWidth = width;
        lastVideoHeight = height;
        scaleVideoSize(width, height);
    }

    /** Centre crop: the video is enlarged until it covers the view on both axes. */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Before layout the view size is 0, and before the first size report the video size is 0;
        // either way nothing changes and a later callback tries again.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float sx = viewWidth / videoWidth;
        float sy = viewHeight / videoHeight;
        // The larger ratio makes the video cover both axes. The TextureView already stretches the
        // frame to fill the view, so the matrix factors undo that stretch and apply the uniform
        // scale about the view's centre. Example: a 1080x1920 view and a 1920x1080 video give sx
        // 0.5625, sy 1.778 and scale 1.778. The factors are 1920*1.778/1080 ≈ 3.16 and
        // 1080*1.778/1920 = 1.0, so the picture is widened and its sides are cut off.
        float scale = Math.max(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        // The view may have been sized after the video size arrived, so the transform is
        // recomputed from the stored size.
        scaleVideoSize(lastVideoWidth, lastVideoHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        scaleVideoSize(lastVideoWidth, lastVideoHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching frees the player; a later setDataSource creates a new one.
        release();
    }
}
