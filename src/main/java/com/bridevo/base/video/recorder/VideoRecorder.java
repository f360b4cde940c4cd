/*
 * Two fields carry the state: mediaRecorder is non-null exactly while a capture runs, which is all
 * isRecording checks, and released is set once by releaseAllResources. The constructor opens the
 * camera and starts the preview, or leaves the preview to surfaceCreated. After that,
 * toggleRecording alternates between startRecording and stopRecording, and onInfo also ends a
 * capture at a configured limit. Each start reports either started or failed, and each stop
 * reports success or failed, followed by stopped. The expected order of calls is: construct,
 * toggle as often as needed, then releaseAllResources.
 */
package com.bridevo.base.video.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.bridevo.base.video.CLog;
import com.bridevo.base.video.VideoFile;
import com.bridevo.base.video.camera.CameraWrapper;
import com.bridevo.base.video.configuration.CaptureConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Drives one capture: shows the camera preview on the given holder, and between a start and a
 * stop records the camera into the VideoFile with a MediaRecorder (MPEG-4, the configuration's
 * size, bitrate, maximum duration and file size). A capture stops by itself at the maximum.
 * Without a camera nothing is recorded and the failure is reported.
 * After releaseAllResources the recorder cannot be used again.
 */
public class VideoRecorder implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    private static final String TAG = "VideoRecorder";

    private final VideoRecorderInterface recorderInterface;
    private final CaptureConfiguration captureConfiguration;
    private final VideoFile videoFile;
    private final CameraWrapper cameraWrapper;
    private final SurfaceHolder previewHolder;

    private MediaRecorder mediaRecorder;
    private boolean released = false;

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration captureConfiguration,
                         VideoFile videoFile, CameraWrapper cameraWrapper, int cameraFacing,
                         SurfaceHolder previewHolder) {
        this.recorderInterface = recorderInterface;
        this.captureConfiguration = captureConfiguration;
        this.videoFile = videoFile;
        this.cameraWrapper = cameraWrapper;
        this.previewHolder = previewHolder;

        // A missing camera is only logged here; startRecording reports it later, when getCamera
        // gives null.
        if (!cameraWrapper.openCamera(cameraFacing)) {
            CLog.d(TAG, "No camera with facing " + cameraFacing + ", nothing can be recorded");
        }
        if (previewHolder != null) {
            previewHolder.addCallback(this);
            // A surface that already exists does not raise surfaceCreated for a callback added
            // now, so in that case the preview is started directly.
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
        return mediaRecorder != null;
    }

    private void startRecording() {
        File dir = VideoFile.getDirectory();
        // mkdirs is tried only when the directory is missing, and failing there ends the start
        // before any MediaRecorder is created.
        if (!dir.exists() && !dir.mkdirs()) {
            recorderInterface.onRecordingFailed("无法创建视频文件");
            return;
        }
        Camera camera = cameraWrapper.getCamera();
        if (camera == null) {
            recorderInterface.onRecordingFailed("无法打开摄像头");
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can take it over; releaseRecorder
            // locks it again on every path.
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then size, bitrate
            // and encoders, then output file and limits, with prepare before start. A setter
            // called out of order throws, and the catch below handles it.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoSize(captureConfiguration.getVideoWidth(), captureConfiguration.getVideoHeight());
            recorder.setVideoEncodingBitRate(captureConfiguration.getVideoBitrate());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(videoFile.getFullPath());
            recorder.setMaxDuration(captureConfiguration.getMaxCaptureDuration());
            recorder.setMaxFileSize(captureConfiguration.getMaxCaptureFileSize());
            recorder.setOnInfoListener(this);
            if (previewHolder != null) {
                recorder.setPreviewDisplay(previewHolder.getSurface());
            }
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            CLog.e(TAG, "Cannot start recording: " + e.getMessage());
            releaseRecorder(recorder);
            recorderInterface.onRecordingFailed("录制视频失败");
            return;
        }
        // Assigned only after start succeeded, so isRecording never reports a recorder that failed
        // to start.
        mediaRecorder = recorder;
        CLog.d(TAG, "Recording started: " + videoFile.getFullPath());
        recorderInterface.onRecordingStarted();
    }

    /**
     * Ends the capture. Success is reported before the stop, as the stop handler may already
     * release this recorder.
     */
    public void stopRecording(String message) {
        if (!isRecording()) {
            return;
        }
        MediaRecorder recorder = mediaRecorder;
        // Cleared before stop and the callbacks run. A second stopRecording, from onInfo or from a
        // callback, then returns at once, and releaseAllResources finds no recorder to release a
        // second time.
        mediaRecorder = null;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid data was recorded; the file is then no video
            CLog.e(TAG, "Cannot stop recording: " + e.getMessage());
            videoFile.getFile().delete();
            recorded = false;
        }
        // Runs on both outcomes, so the camera is relocked even when stop threw.
        releaseRecorder(recorder);
        if (recorded) {
            recorderInterface.onRecordingSuccess();
        } else {
            recorderInterface.onRecordingFailed("录制视频失败");
        }
        recorderInterface.onRecordingStopped(message);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the two limit events end the capture, and they pass a null message; other info
        // codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording(null);
        }
    }

    private void releaseRecorder(MediaRecorder recorder) {
        // reset before release returns the recorder to its idle state. A failure to relock the
        // camera is only logged, so releasing still completes.
        recorder.reset();
        recorder.release();
        Camera camera = cameraWrapper.getCamera();
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                CLog.e(TAG, "Cannot lock camera: " + e.getMessage());
            }
        }
    }

    public void releaseAllResources() {
        if (mediaRecorder != null) {
            releaseRecorder(mediaRecorder);
            mediaRecorder = null;
        }
        if (previewHolder != null) {
            previewHolder.removeCallback(this);
        }
        cameraWrapper.releaseCamera();
        // Set last; from here on toggleRecording throws and surfaceCreated no longer starts the
        // preview.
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
        // The preview cannot outlive its surface; surfaceCreated starts it again if the surface
        // comes back before release.
        cameraWrapper.stopPreview();
    }
}
