package com.bridevo.base.video.recorder;

/**
 * What a VideoRecorder reports to its screen.
 */
public interface VideoRecorderInterface {

    void onRecordingStarted();

    void onRecordingStopped(String message);

    void onRecordingSuccess();

    void onRecordingFailed(String message);
}
