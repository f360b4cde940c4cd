package com.bridevo.base.video.recorder;

/**
 * Thrown when a recorder is used again after its resources were released.
 */
public class AlreadyUsedException extends Exception {

    public AlreadyUsedException() {
        super("This VideoRecorder has already been used and its resources released");
    }
}
