package tv.vhx.video.playback;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.libraries.mediaframework.exoplayerextensions.Video;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.vhx.api.DBManager;
import tv.vhx.model.VHXSubtitle;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.ImaPlayer;
import tv.vhx.util.LoggerHelper;

/**
 * The phone and tablet player for one TrackInfo: the track's stream with its ad tag, started at
 * the track's start position, plus a subtitle overlay that shows the cues of the selected WebVTT
 * file. Built and held by MediaPlayerService.
 */
public class MediaPlayer extends ImaPlayer {

    /**
     * How often the subtitle overlay follows the playback position, in milliseconds.
     */
    private static final int SUBTITLE_UPDATE_INTERVAL = 200;
    private static final Pattern CUE_TIMING = Pattern.compile("((?:\\d+:)?\\d{1,2}:\\d{2}[.,]\\d{3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{2}[.,]\\d{3})");

    private final TrackInfo trackInfo;
    private final TextView subtitleView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Cue> cues = new ArrayList<>();
    /**
     * Counts subtitle selections, so a file that arrives after another choice is dropped.
     */
    private int subtitleSelection;

    private final Runnable subtitleUpdate = new Runnable() {
        @Override
        public void run() {
            showCueAt(getCurrentPosition());
            handler.postDelayed(this, SUBTITLE_UPDATE_INTERVAL);
        }
    };

    MediaPlayer(Context context, ViewGroup container, TrackInfo trackInfo) {
        super(context, container, new Video(trackInfo.getTrackURI(), getVideoType(trackInfo)),
                trackInfo.getAdURI(), trackInfo.getStartPosition(), getDurationMs(trackInfo));
        this.trackInfo = trackInfo;

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setBackgroundColor(0x99000000);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setVisibility(View.GONE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        subtitleView.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = padding * 4;
        getPlayerView().addView(subtitleView, params);
        setSubtitleSize(14);
    }

    /**
     * Text size of the subtitles, in sp.
     */
    public void setSubtitleSize(int size) {
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 0 turns subtitles off; n shows the track's subtitle n - 1, read from its WebVTT file (the
     * offline copy when there is one).
     */
    public void setSelectedSubtitle(int which) {
        final int selection = ++subtitleSelection;
        cues = new ArrayList<>();
        handler.removeCallbacks(subtitleUpdate);
        subtitleView.setVisibility(View.GONE);
        List<VHXSubtitle> subtitles = trackInfo.getSubtitles();
        if (isReleased() || which <= 0 || subtitles == null || which > subtitles.size()) {
            return;
        }
        final String vttUri;
        try {
            vttUri = subtitles.get(which - 1).getURIs().second;
        } catch (Exception e) {
            // getURIs needs both the srt and the vtt URL.
            LoggerHelper.debugLog(this, "No subtitle file: " + e.getMessage());
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final List<Cue> loaded = loadCues(vttUri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selection == subtitleSelection && !isReleased()) {
                            cues = loaded;
                            subtitleUpdate.run();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void release() {
        subtitleSelection++;
        handler.removeCallbacks(subtitleUpdate);
        super.release();
    }

    TrackInfo getTrackInfo() {
        return trackInfo;
    }

    /**
     * Used by MediaPlayerService when a reused player moves to a new screen.
     */
    void moveTo(ViewGroup container) {
        attachTo(container);
    }

    private void showCueAt(long position) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (position >= cue.start && position < cue.end) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        subtitleView.setText(text);
        subtitleView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the cues of a WebVTT file (http or file URL). Tags such as <i> are dropped. An
     * unreadable file gives no cues.
     */
    private List<Cue> loadCues(String uri) {
        List<Cue> loaded = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new URL(uri).openStream(), "UTF-8"));
            Cue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = CUE_TIMING.matcher(line);
                if (matcher.find()) {
                    cue = new Cue(parseTime(matcher.group(1)), parseTime(matcher.group(2)));
                    loaded.add(cue);
                } else if (line.trim().isEmpty()) {
                    cue = null;
                } else if (cue != null) {
                    String text = line.replaceAll("<[^>]*>", "").trim();
                    cue.text = cue.text.isEmpty() ? text : cue.text + "\n" + text;
                }
            }
        } catch (Exception e) {
            LoggerHelper.debugLog(this, "Could not read subtitles " + uri + ": " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return loaded;
    }

    /**
     * "01:02:03.500" or "02:03.500" to milliseconds.
     */
    private static long parseTime(String time) {
        String[] parts = time.replace(',', '.').split(":");
        long millis = 0;
        for (int i = 0; i < parts.length - 1; i++) {
            millis = millis * 60 + Long.parseLong(parts[i]);
        }
        String[] seconds = parts[parts.length - 1].split("\\.");
        return (millis * 60 + Long.parseLong(seconds[0])) * 1000 + Long.parseLong(seconds[1]);
    }

    /**
     * HLS for m3u8 streams, DASH for mpd, anything else MP4.
     */
    private static Video.VideoType getVideoType(TrackInfo trackInfo) {
        String mimeType = trackInfo.getMimeType() != null ? trackInfo.getMimeType().toLowerCase() : "";
        String uri = trackInfo.getTrackURI() != null ? trackInfo.getTrackURI().toLowerCase() : "";
        if (mimeType.contains("mpegurl") || uri.contains(".m3u8")) {
            return Video.VideoType.HLS;
        } else if (mimeType.contains("dash") || uri.contains(".mpd")) {
            return Video.VideoType.DASH;
        }
        return Video.VideoType.MP4;
    }

    /**
     * The stand-in renderer decodes nothing, so the media's length comes from the stored video;
     * 0 when it is not known.
     */
    private static long getDurationMs(TrackInfo trackInfo) {
        VHXVideo video = DBManager.get(VHXVideo.class, trackInfo.getTrackID());
        return video != null ? video.duration_seconds * 1000L : 0;
    }

    private static class Cue {
        final long start;
        final long end;
        String text = "";

        Cue(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
