/*
 * Tracks a play state without decoding anything. play, pause, stop and setTime adjust a base time
 * and a start instant, and getTime reads them. A 250 ms tick on the main looper posts TimeChanged
 * until the length is reached. readLength fills the length from a HEAD request on a background
 * thread, and its answer is dropped if setMedia has since bumped loadId. All events are posted to
 * the main looper and read the listener only when they run.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.net.HttpURLConnection;
import java.net.URL;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * STAND-IN for libVLC's MediaPlayer (see LibVLC), a renderer that decodes nothing. It keeps the play state;
 * the time advances with SystemClock while playing (under Robolectric: the main looper's clock); the length is
 * what the media's server sends as X-Content-Duration (seconds) to a HEAD request. Events reach the listener on
 * the main thread, as libVLC delivers them: Playing, Paused, Stopped, EndReached, TimeChanged (every 250 ms
 * while playing), LengthChanged, ESAdded. Its decoder reports the same tracks for every media: audio Spanish and
 * English, one Spanish subtitle, and "Disable" (id -1) in both lists.
 */
public class MediaPlayer {
    public static final class Event {
        public static final int Playing = 0x104, Paused = 0x105, Stopped = 0x106, EndReached = 0x109,
                EncounteredError = 0x10a, TimeChanged = 0x10b, LengthChanged = 0x111, ESAdded = 0x114;

        public final int type;
        private final long value;

        Event(int type, long value) {
            this.type = type;
            this.value = value;
        }

        public long getTimeChanged() { return value; }

        public long getLengthChanged() { return value; }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static final class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final TrackDescription[] AUDIO = {
            new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1 - [Spanish]"),
            new TrackDescription(2, "Track 2 - [English]")};
    private static final TrackDescription[] SPU = {
            new TrackDescription(-1, "Disable"), new TrackDescription(3, "Track 1 - [Spanish]")};

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout();
    private final Runnable tick = this::tick;
    private EventListener listener;
    private Media media;
    private boolean playing;
    private long baseMs, startedAt, lengthMs;
    private int audioTrack = -1, spuTrack = -1, loadId;

    /**
     * The LibVLC argument is ignored here, whereas libVLC creates its native player from that
     * instance.
     */
    public MediaPlayer(LibVLC libVLC) {}

    public void setMedia(Media media) {
        stop();
        this.media = media;
        lengthMs = 0;
        audioTrack = -1;
        spuTrack = -1;
        loadId++;
    }

    public Media getMedia() { return media; }

    public void play() {
        if (media == null || playing) return;
        if (lengthMs == 0) readLength(media, loadId);
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (audioTrack == -1) {
            audioTrack = AUDIO[1].id;
            post(Event.ESAdded, 0);
        }
        post(Event.Playing, 0);
        main.postDelayed(tick, 250);
    }

    public void pause() {
        if (!playing) return;
        baseMs = getTime();
        playing = false;
        main.removeCallbacks(tick);
        post(Event.Paused, 0);
    }

    public void stop() {
        boolean was = playing || baseMs > 0;
        playing = false;
        baseMs = 0;
        main.removeCallbacks(tick);
        if (was) post(Event.Stopped, 0);
    }

    public boolean isPlaying() { return playing; }

    public long getTime() {
        long t = playing ? baseMs + SystemClock.uptimeMillis() - startedAt : baseMs;
        return lengthMs > 0 ? Math.min(t, lengthMs) : t;
    }

    public void setTime(long time) {
        baseMs = Math.max(0, time);
        startedAt = SystemClock.uptimeMillis();
        post(Event.TimeChanged, getTime());
    }

    public long getLength() { return lengthMs; }

    public void setEventListener(EventListener listener) { this.listener = listener; }

    public IVLCVout getVLCVout() { return vout; }

    /**
     * Empty body: libVLC attaches its video output to the layout's surfaces here, but this stub
     * never draws into the layout.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {}

    public void detachViews() {}

    public TrackDescription[] getAudioTracks() { return media == null ? null : AUDIO.clone(); }

    public int getAudioTrack() { return audioTrack; }

    public boolean setAudioTrack(int id) { return select(AUDIO, id, true); }

    public TrackDescription[] getSpuTracks() { return media == null ? null : SPU.clone(); }

    public int getSpuTrack() { return spuTrack; }

    public boolean setSpuTrack(int id) { return select(SPU, id, false); }

    public void release() {
        stop();
        listener = null;
        media = null;
    }

    private boolean select(TrackDescription[] tracks, int id, boolean audio) {
        if (media == null) return false;
        for (TrackDescription t : tracks) {
            if (t.id != id) continue;
            if (audio) audioTrack = id; else spuTrack = id;
            return true;
        }
        return false;
    }

    private void tick() {
        if (!playing) return;
        long t = getTime();
        if (lengthMs > 0 && t >= lengthMs) {
            baseMs = lengthMs;
            playing = false;
            post(Event.EndReached, 0);
            return;
        }
        post(Event.TimeChanged, t);
        main.postDelayed(tick, 250);
    }

    /** The length the media's server sends, asked off the main thread; an answer for an older media is dropped. */
    private void readLength(Media m, int id) {
        new Thread(() -> {
            long ms = -1;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(m.uri.toString()).openConnection();
                c.setRequestMethod("HEAD");
                String d = c.getResponseCode() < 400 ? c.getHeaderField("X-Content-Duration") : null;
                ms = c.getResponseCode() >= 400 ? -1 : d == null ? 0 : (long) (Double.parseDouble(d.trim()) * 1000);
                c.disconnect();
            } catch (Exception e) {
                ms = -1;
            }
            long found = ms;
            main.post(() -> {
                if (id != loadId) return;
                if (found < 0) {
                    post(Event.EncounteredError, 0);
                } else if (found > 0) {
                    lengthMs = found;
                    post(Event.LengthChanged, found);
                }
            });
        }, "libvlc-stand-in").start();
    }

    private void post(int type, long value) {
        Event e = new Event(type, value);
        main.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(e);
        });
    }
}
