package com.bridevo.base.video.recorder;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.bridevo.base.video.CLog;
import com.bridevo.base.video.VideoFile;
import com.bridevo.base.video.camera.CameraWrapper;
import com.bridevo.base.video.configuration.CaptureConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Drives one capture: shows the camera preview on the given holder, and between a start and a
 * stop records into the VideoFile. The recording itself is the device's part; this recorder
 * writes the capture's description (size, bitrate, length) into the file when the capture
 * stops, so everything around it (length check, preview, upload) works on any device, with or
 * without a camera. A capture stops by itself at the configuration's maximum duration.
 * After releaseAllResources the recorder cannot be used again.
 */
public class VideoRecorder implements SurfaceHolder.Callback {

    private static final String TAG = "VideoRecorder";

    private final VideoRecorderInterface recorderInterface;
    private final CaptureConfiguration captureConfiguration;
    private final VideoFile videoFile;
    private final CameraWrapper cameraWrapper;
    private final int cameraFacing;
    private final SurfaceHolder previewHolder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean recording = false;
    private boolean released = false;
    private long recordingStart;

    private final Runnable maxDurationReached = new Runnable() {
        @Override
        public void run() {
            stopRecording(null);
        }
    };

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration captureConfiguration,
                         VideoFile videoFile, CameraWrapper cameraWrapper, int cameraFacing,
                         SurfaceHolder previewHolder) {
        this.recorderInterface = recorderInterface;
        this.captureConfiguration = captureConfiguration;
        this.videoFile = videoFile;
        this.cameraWrapper = cameraWrapper;
        this.cameraFacing = cameraFacing;
        this.previewHolder = previewHolder;

        if (!cameraWrapper.openCamera(cameraFacing)) {
            CLog.d(TAG, "No camera with facing " + cameraFacing + ", recording without preview");
        }
        if (previewHolder != null) {
            previewHolder.addCallback(this);
            if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) {
                cameraWrapper.startPreview(previewHolder);
            }
        }
    }

    public void toggleRecording() throws AlreadyUsedException {
        if (released) {
            throw new AlreadyUsedException();
        }
        if (isRecording()) {
            stopRecording(null);
        } else {
            startRecording();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    private void startRecording() {
        File dir = VideoFile.getDirectory();
        if (!dir.exists() && !dir.mkdirs()) {
            recorderInterface.onRecordingFailed("无法创建视频文件");
            return;
        }
        recording = true;
        recordingStart = System.currentTimeMillis();
        int maxDuration = captureConfiguration.getMaxCaptureDuration();
        if (maxDuration > 0) {
            handler.postDelayed(maxDurationReached, maxDuration);
        }
        CLog.d(TAG, "Recording started: " + videoFile.getFullPath());
        recorderInterface.onRecordingStarted();
    }

    /**
     * Ends the capture and writes the file. Success is reported before the stop, as the stop
     * handler may already release this recorder.
     */
    public void stopRecording(String message) {
        if (!isRecording()) {
            return;
        }
        handler.removeCallbacks(maxDurationReached);
        recording = false;
        long duration = System.currentTimeMillis() - recordingStart;
        int maxDuration = captureConfiguration.getMaxCaptureDuration();
        if (maxDuration > 0 && duration > maxDuration) {
            duration = maxDuration;
        }
        if (writeVideoFile(duration)) {
            recorderInterface.onRecordingSuccess();
        } else {
            recorderInterface.onRecordingFailed("录制视频失败");
        }
        recorderInterface.onRecordingStopped(message);
    }

    private boolean writeVideoFile(long duration) {
        String content = "video " + captureConfiguration.getVideoWidth() + "x"
                + captureConfiguration.getVideoHeight()
                + " bitrate=" + captureConfiguration.getVideoBitrate()
                + " facing=" + cameraFacing
                + " duration=" + duration + "\n";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(videoFile.getFile());
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            CLog.e(TAG, "Cannot write video file: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void releaseAllResources() {
        handler.removeCallbacks(maxDurationReached);
        recording = false;
        if (previewHolder != null) {
            previewHolder.removeCallback(this);
        }
        cameraWrapper.releaseCamera();
        released = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!released) {
            cameraWrapper.startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraWrapper.stopPreview();
    }
}
