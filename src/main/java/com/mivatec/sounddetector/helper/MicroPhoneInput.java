package com.mivatec.sounddetector.helper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands each frame to the
 * listener; stop() ends the thread and releases the recorder, and start() may be called again.
 */
public class MicroPhoneInput implements Runnable {
    private static final int SAMPLE_RATE = 44100;
    /** About 23 ms of sound a frame. */
    private static final int FRAME_SIZE = 1024;
    private final MicroPhoneInputListener listener;
    private AudioRecord recorder;
    private Thread thread;
    private volatile boolean running;

    public MicroPhoneInput(MicroPhoneInputListener listener) {
        this.listener = listener;
    }

    public void start() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(bufferSize, 4 * FRAME_SIZE * 2));
        recorder.startRecording();
        running = true;
        thread = new Thread(this, "MicroPhoneInput");
        thread.start();
    }

    @Override
    public void run() {
        short[] frame = new short[FRAME_SIZE];
        while (running) {
            int read = recorder.read(frame, 0, frame.length);
            // A frame read after stop() has begun is dropped. A short read is passed on trimmed to
            // the samples actually read.
            if (running && read > 0) {
                // A full frame is the same array on every read, so a listener that keeps it must
                // copy it.
                listener.processAudioFrame(read == frame.length ? frame : Arrays.copyOf(frame, read));
            }
        }
    }

    public void stop() {
        // Clear the flag and stop the recorder first, then join. That way the thread has left
        // read() before release().
        running = false;
        recorder.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.release();
    }
}
