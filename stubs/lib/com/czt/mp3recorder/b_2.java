// Stand-in for czt MP3Recorder (com.czt.mp3recorder.MP3Recorder, obfuscated b): a recorder that
// writes an MP3 file. There is no microphone here, so it records silence. As the library does, it
// records on a thread of its own: a() starts that thread, which reports recording (d()) once its
// input is open, a short start-up later; c() ends the take and returns when the file is written,
// one silent MPEG-1 Layer III frame (mono, 44.1 kHz, 32 kbit/s, 1152 samples, about 26 ms) per
// frame time recorded, so the file is a valid MP3 as long as the recording lasted.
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
    /** Time the input takes to open before the take starts. */
    private static final long START_UP_MS = 50;

    static {
        // sync, MPEG-1, Layer III, no CRC; 32 kbit/s, 44.1 kHz, no padding; mono.
        // The side information and main data stay zero: every granule decodes to silence.
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final File file;
    private Thread thread;
    private boolean stopRequested;
    private volatile boolean recording;

    public b_2(File mp3File) {
        this.file = mp3File;
    }

    /** start(): opens (truncates) the file and starts the recording thread. */
    public synchronized void a() throws IOException {
        if (thread != null) {
            return;
        }
        final OutputStream out = new FileOutputStream(file);
        stopRequested = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(out);
            }
        }, "mp3-recorder");
        thread.start();
    }

    private void record(OutputStream out) {
        long start;
        synchronized (this) {
            try {
                wait(START_UP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            start = System.nanoTime();
            recording = !stopRequested;
            while (!stopRequested) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            recording = false;
        }
        long elapsedMs = (System.nanoTime() - start) / 1000000L;
        long frames = Math.max(1, elapsedMs * SAMPLE_RATE / (1000L * SAMPLES_PER_FRAME));
        try {
            for (long i = 0; i < frames; i++) {
                out.write(SILENT_FRAME);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    /** Current input volume; the input is silence, so 0. */
    public int b() {
        return 0;
    }

    /** stop(): ends the take and waits until its file is written. */
    public void c() {
        Thread recorder;
        synchronized (this) {
            recorder = thread;
            thread = null;
            stopRequested = true;
            notifyAll();
        }
        if (recorder != null) {
            try {
                recorder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** isRecording(). */
    public boolean d() {
        return recording;
    }

    /** Releases the recorder: stops a recording still running. */
    public void e() {
        c();
    }
}
