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
    private final MicroPhoneInputListener listener;
    private AudioRecord recorder;
    private Thread thread;
    private volatile boolean running;
    private int frameSize;

    public MicroPhoneInput(MicroPhoneInputListener listener) {
        this.listener = listener;
    }

    public void start() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        frameSize = bufferSize / 2;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
        running = true;
        thread = new Thread(this, "MicroPhoneInput");
        thread.start();
    }

    @Override
    public void run() {
        short[] frame = new short[frameSize];
        while (running) {
            int read = recorder.read(frame, 0, frame.length);
            if (running && read > 0) {
                listener.processAudioFrame(read == frame.length ? frame : Arrays.copyOf(frame, read));
            }
        }
    }

    public void stop() {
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
