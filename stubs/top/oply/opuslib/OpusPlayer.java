/*
 * Stands in for the Opus library's player, which no registry serves here: a small working
 * replacement with only the members this app calls. It reads the Ogg pages of an Ogg Opus file,
 * decodes its packets with Concentus and writes the PCM to an AudioTrack on its own thread.
 * Duration and position are in seconds.
 */
package top.oply.opuslib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OpusPlayer {
    private static final String TAG = "OpusPlayer";
    private static final int RATE = 48000;
    private static final int MAX_FRAME = 5760;
    private static OpusPlayer instance;

    private String path;
    private Thread thread;
    private boolean paused;
    private volatile long playedSamples;
    private long durationSamples;

    public static synchronized OpusPlayer getInstance() {
        if (instance == null) {
            instance = new OpusPlayer();
        }
        return instance;
    }

    /** Starts the file, or resumes it when it is the one already loaded and not yet finished. */
    public synchronized void play(String path) {
        if (thread != null && path.equals(this.path)) {
            paused = false;
            notifyAll();
            return;
        }
        stop();
        final List<byte[]> packets = new ArrayList<>();
        long lastGranule;
        try {
            lastGranule = readPackets(Files.readAllBytes(new File(path).toPath()), packets);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + path, e);
            return;
        }
        byte[] head = packets.isEmpty() ? new byte[0] : packets.get(0);
        if (head.length < 19 || !new String(head, 0, 8, StandardCharsets.US_ASCII).equals("OpusHead")) {
            Log.e(TAG, "Not an Ogg Opus file: " + path);
            return;
        }
        final int channels = head[9] & 0xff;
        final int preSkip = (head[10] & 0xff) | (head[11] & 0xff) << 8;
        this.path = path;
        durationSamples = Math.max(0, lastGranule - preSkip);
        playedSamples = 0;
        thread = new Thread("OpusPlayer") {
            @Override
            public void run() {
                decodeAndPlay(this, packets, channels, preSkip);
            }
        };
        thread.start();
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void stop() {
        thread = null;
        paused = false;
        notifyAll();
    }

    public long getDuration() {
        return durationSamples / RATE;
    }

    public long getPosition() {
        return Math.min(playedSamples, durationSamples) / RATE;
    }

    public synchronized boolean isWorking() {
        return thread != null;
    }

    /** Splits the Ogg pages into packets and returns the last granule position given. */
    private static long readPackets(byte[] data, List<byte[]> packets) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        long lastGranule = 0;
        int pos = 0;
        while (pos + 27 <= data.length && new String(data, pos, 4, StandardCharsets.US_ASCII).equals("OggS")) {
            long granule = 0;
            for (int b = 7; b >= 0; b--) {
                granule = granule << 8 | (data[pos + 6 + b] & 0xff);
            }
            if (granule != -1) {
                lastGranule = granule;
            }
            int segments = data[pos + 26] & 0xff;
            int body = pos + 27 + segments;
            for (int s = 0; s < segments && body <= data.length; s++) {
                int lace = Math.min(data[pos + 27 + s] & 0xff, data.length - body);
                packet.write(data, body, lace);
                body += lace;
                if (lace < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            pos = body;
        }
        return lastGranule;
    }

    /** Waits while paused; false once another file or stop has replaced this playback. */
    private synchronized boolean carryOn(Thread self, AudioTrack track) throws InterruptedException {
        if (paused && thread == self) {
            track.pause();
            while (paused && thread == self) {
                wait();
            }
            track.play();
        }
        return thread == self;
    }

    private void decodeAndPlay(Thread self, List<byte[]> packets, int channels, int preSkip) {
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(RATE, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, MAX_FRAME * 2 * channels), AudioTrack.MODE_STREAM);
        short[] pcm = new short[MAX_FRAME * channels];
        long skip = preSkip;
        try {
            OpusDecoder decoder = new OpusDecoder(RATE, channels);
            track.play();
            // Packets 0 and 1 are the OpusHead and OpusTags headers.
            for (int i = 2; i < packets.size() && carryOn(self, track); i++) {
                byte[] packet = packets.get(i);
                int samples = decoder.decode(packet, 0, packet.length, pcm, 0, MAX_FRAME, false);
                int from = (int) Math.min(skip, samples);
                skip -= from;
                track.write(pcm, from * channels, (samples - from) * channels);
                playedSamples += samples - from;
            }
        } catch (OpusException | InterruptedException e) {
            Log.e(TAG, "Playback stopped", e);
        } finally {
            track.release();
            synchronized (this) {
                if (thread == self) {
                    thread = null;
                }
            }
        }
    }
}
