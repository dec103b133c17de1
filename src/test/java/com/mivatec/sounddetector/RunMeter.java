/*
 * Runs the real app under Robolectric, with a 16-bit mono PCM WAV file as the microphone. main
 * checks that a file was named and then runs the single test. It exits with 2 when no file was
 * named, 1 when the run failed (printing the first failure), and 0 on success. The test feeds the
 * file's samples at the file's own rate and prints the reading and red-line category each second.
 * When the file ends, it draws the window to a PNG and destroys the activity.
 */
package com.mivatec.sounddetector;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The start: runs the app as Android would, under Robolectric, with a 16-bit mono PCM WAV file as
 * its microphone, played in real time: mvn -q test-compile exec:java -Dmic=FILE.wav
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class RunMeter {
    private short[] samples;
    private int sampleRate;
    /**
     * Written by the recording thread in feed. startNanos is also read by the test thread to learn
     * when playback began.
     */
    private volatile int position;
    private volatile long startNanos;

    public static void main(String[] args) {
        String mic = System.getProperty("mic");
        if (mic == null) {
            System.out.println("Name the microphone's WAV file: -Dmic=FILE.wav");
            System.exit(2);
        }
        Result result = JUnitCore.runClasses(RunMeter.class);
        if (!result.wasSuccessful()) {
            System.out.println("Cannot run with microphone file " + mic + ": "
                    + result.getFailures().get(0).getException());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        readWav(new File(System.getProperty("mic")));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                return feed(buffer, offset, size);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // For example, 88 200 samples at 44 100 Hz last 2000 ms.
        long durationMs = samples.length * 1000L / sampleRate;
        // Waits for the first read, so that the per-second clock counts from the first sample.
        while (startNanos == 0) {
            Thread.sleep(1);
        }
        // Makes one line per started second. A 2500 ms file prints at 1 s, 2 s and 2.5 s, because
        // Math.min caps the last wait at the file's end.
        for (long second = 1; second * 1000 <= durationMs + 999; second++) {
            while ((System.nanoTime() - startNanos) / 1_000_000 < Math.min(second * 1000, durationMs)) {
                // Runs the UI updates that the recording thread posted to the main looper.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            System.out.println(second + " s: " + activity.textViewDBVal.getText() + "   red line: "
                    + redLine(activity.textViewDBCateg.getText()));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/meter-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        controller.pause().stop().destroy();
    }

    /** Hands the microphone the file's samples, as fast as the file's rate plays them. */
    private int feed(short[] buffer, int offset, int size) {
        int start = position;
        // The first read starts the clock that all later reads are paced against.
        if (start == 0) {
            startNanos = System.nanoTime();
        }
        for (int i = 0; i < size; i++) {
            // Reads past the end of the file get silence, so the meter can keep reading until the
            // loop stops.
            buffer[offset + i] = start + i < samples.length ? samples[start + i] : 0;
        }
        position = start + size;
        // The time at which the samples handed out so far would have finished playing. After 1024
        // samples at 44 100 Hz, that is startNanos plus 23 219 954 ns. The read sleeps for
        // whatever of that time is still left, so the app gets sound no faster than real time.
        long dueNanos = startNanos + position * 1_000_000_000L / sampleRate;
        long waitMs = (dueNanos - System.nanoTime()) / 1_000_000;
        if (waitMs > 0) {
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }

    static String redLine(CharSequence text) {
        // The category text must be a Spanned; plain text makes this cast throw. With no red span,
        // the result is "none".
        Spanned spanned = (Spanned) text;
        for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.RED) {
                return text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim();
            }
        }
        return "none";
    }

    /** Reads a RIFF WAV file of 16-bit mono PCM. */
    private void readWav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] header = new byte[12];
            in.readFully(header);
            // Bytes 4 to 7 hold the RIFF size, which is not checked.
            if (!new String(header, 0, 4, "US-ASCII").equals("RIFF") || !new String(header, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new IOException("not a WAV file");
            }
            while (true) {
                byte[] chunkHeader = new byte[8];
                in.readFully(chunkHeader);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                int length = ByteBuffer.wrap(chunkHeader, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                // RIFF chunks are padded to an even length. The pad byte is read so the next chunk
                // header lines up, and is then left out of data.
                byte[] body = new byte[length + (length & 1)];
                in.readFully(body);
                ByteBuffer data = ByteBuffer.wrap(body, 0, length).order(ByteOrder.LITTLE_ENDIAN);
                if (id.equals("fmt ")) {
                    int format = data.getShort();
                    int channels = data.getShort();
                    sampleRate = data.getInt();
                    // Skips the byte rate (4 bytes) and block align (2 bytes), which sit after
                    // format, channels and rate. Offset 14 is the bits per sample.
                    data.position(14);
                    if (format != 1 || channels != 1 || data.getShort() != 16) {
                        throw new IOException("not 16-bit mono PCM");
                    }
                } else if (id.equals("data")) {
                    // A data chunk that comes before any fmt chunk is rejected. Other chunk types
                    // are skipped. A file without a data chunk ends in an EOFException from
                    // readFully.
                    if (sampleRate == 0) {
                        throw new IOException("no format chunk before the samples");
                    }
                    // Two bytes per sample; an odd last byte is dropped.
                    samples = new short[length / 2];
                    data.asShortBuffer().get(samples);
                    return;
                }
            }
        }
    }
}
