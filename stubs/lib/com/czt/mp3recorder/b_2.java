// Stand-in for czt MP3Recorder (com.czt.mp3recorder.MP3Recorder, obfuscated b): a recorder that
// writes an MP3 file. There is no microphone here, so it records silence: from a() (start) to c()
// (stop) it writes one silent MPEG-1 Layer III frame (mono, 44.1 kHz, 32 kbit/s, 1152 samples,
// about 26 ms) per elapsed frame time, so the file is a valid MP3 as long as the recording lasted.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class b_2 {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    /** 144 * 32000 / 44100, no padding. */
    private static final int FRAME_BYTES = 104;
    private static final byte[] SILENT_FRAME = new byte[FRAME_BYTES];

    static {
        // sync, MPEG-1, Layer III, no CRC; 32 kbit/s, 44.1 kHz, no padding; mono.
        // The side information and main data stay zero: every granule decodes to silence.
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final File file;
    private OutputStream out;
    private long startNanos;
    private volatile boolean recording;

    public b_2(File mp3File) {
        this.file = mp3File;
    }

    /** start(): opens (truncates) the file and starts recording. */
    public synchronized void a() throws IOException {
        if (recording) {
            return;
        }
        out = new FileOutputStream(file);
        startNanos = System.nanoTime();
        recording = true;
    }

    /** Current input volume; the input is silence, so 0. */
    public int b() {
        return 0;
    }

    /** stop(): writes the frames for the time recorded (at least one) and closes the file. */
    public synchronized void c() {
        if (!recording) {
            return;
        }
        recording = false;
        long elapsedMs = (System.nanoTime() - startNanos) / 1000000L;
        long frames = Math.max(1, elapsedMs * SAMPLE_RATE / (1000L * SAMPLES_PER_FRAME));
        try {
            for (long i = 0; i < frames; i++) {
                out.write(SILENT_FRAME);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly();
        }
    }

    /** isRecording(). */
    public boolean d() {
        return recording;
    }

    /** Releases the recorder: stops a recording still running. */
    public synchronized void e() {
        if (recording) {
            c();
        }
        closeQuietly();
    }

    private void closeQuietly() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
            out = null;
        }
    }
}
