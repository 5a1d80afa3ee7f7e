/*
 * Drives one player screen from creation to teardown. onCreate builds a list UI, registers for the
 * playlist manager's broadcasts and asks it to LOAD this screen's saved playlist. A NOT_LOADED
 * answer leads to expandPlaylist, which resets the manager's playlist and starts EXPAND from
 * shipped resource arrays; LOADED or EXPANDED lead to listTracks. Manager state is read and
 * written by reflection through invokeManager. A tap plays a track through trackLoader. A long
 * press starts a timed info request, and a token compared on the main thread makes only the newest
 * request's first outcome get delivered.
 */
package com.brirenex.lguagnezoffln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player screen: plays its playlist and shows a track's info. The other player screens extend
 * it and hand it their own callbacks, playlist manager and info fields.
 */
public class Audioplayer extends Activity {

    /** How long a track info request may take before the info dialog shows blank tags. */
    static final long TRACK_INFO_TIMEOUT_MILLIS = 5000L;

    /**
     * The default lines of the info dialog, read by infoFields each time the text is built.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoGenre;
    String infoFileName;
    boolean trackInfoLoaded;
    String lastErrorMessage;

    /** The tracks of the playlist, in the order listed. */
    final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Reads track tags off the main thread. */
    Handler infoHandler;

    /**
     * Runs timeouts and answers on the main thread, the only thread that reads or writes
     * infoRequest and infoTimeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HandlerThread infoThread;
    private ArrayAdapter<String> trackTitles;
    /**
     * One loader for playback and one for info reads; both are released in onDestroy.
     */
    private TrackLoader trackLoader;
    private TrackLoader infoLoader;
    /** The info request whose answer is awaited, and its timeout; null when none is. */
    private Object infoRequest;
    private Runnable infoTimeout;
    /** The text of the info dialog once it exists. */
    private TextView infoText;

    /**
     * The filter in onCreate admits only LOADED, NOT_LOADED and EXPANDED, so every action but
     * NOT_LOADED lists the tracks.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((playlistActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandPlaylist();
            } else {
                listTracks();
            }
        }
    };

    /** Plays the track that item resolved to. */
    static void access$3300(Audioplayer owner, AudioItem item, TrackResult trackResult) {
        // Only trackResult.path is used; the item is not consulted.
        AudioService.play(owner, trackResult.path);
    }

    /** Fills the info dialog's fields from the info values. */
    static void access$5100(Audioplayer owner) {
        // infoText is null until dialog 2 is first created, and onCreateDialog sets the text
        // itself at that point.
        if (owner.infoText != null) {
            owner.infoText.setText(owner.infoLines());
        }
    }

    /** Cancels the pending track info request. */
    static void access$5300(Audioplayer owner) {
        // With nothing pending, infoTimeout is null and removeCallbacks removes nothing. Clearing
        // infoRequest makes answer drop any outcome still on its way for the old request.
        owner.handler.removeCallbacks(owner.infoTimeout);
        owner.infoTimeout = null;
        owner.infoRequest = null;
    }

    /** Pauses playback while the info dialog covers the screen. */
    static void access$5500(Audioplayer owner) {
        AudioService.pause(owner);
    }

    /**
     * Subclasses override these four factories; each call makes fresh instances for one play or
     * info request.
     */
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer$16(this, item);
    }

    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer$17(this, item);
    }

    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer$18(this, item);
    }

    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer$19(this);
    }

    /** The playlist manager service of this screen. */
    protected Class<?> playlistManager() {
        // The class must declare a static no-argument method returning Playlist and a static void
        // method taking one Playlist, because invokeManager looks them up by those forms.
        return PlaylistManager.class;
    }

    /** What the manager's action and broadcast names start with ("…action.LOAD", "…broadcast.ERROR"). */
    protected String playlistActionPrefix() {
        return "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.";
    }

    /** What the manager's extra names start with ("…FILENAME"). */
    protected String playlistExtraPrefix() {
        return "com.example.lguagnezoffln.PlaylistManager.extra.";
    }

    /** The lines that the info dialog (dialog 2) shows. */
    protected String[] infoFields() {
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoGenre, infoFileName};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.playlist_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView artwork = new ImageView(this);
        artwork.setAdjustViewBounds(true);
        layout.addView(artwork);
        // Glide loads the artwork asynchronously and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(R.drawable.playlist_artwork).into(artwork);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        trackTitles = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(trackTitles);
        // position indexes tracks, which listTracks keeps in the same order as the adapter's
        // titles.
        list.setOnItemClickListener((parent, view, position, id) -> playTrack(tracks.get(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            requestTrackInfo(tracks.get(position));
            // Returning true consumes the long press, so no click, and no playback, follows it.
            return true;
        });
        layout.addView(list);
        setContentView(layout);

        trackLoader = new TrackLoader(this);
        infoLoader = new TrackLoader(this);
        infoThread = new HandlerThread("TrackInfo");
        // The thread must be started before getLooper, which otherwise returns null.
        infoThread.start();
        infoHandler = new Handler(infoThread.getLooper());

        IntentFilter filter = new IntentFilter(playlistActionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(playlistActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(playlistActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before LOAD is started, so the manager's answer cannot arrive unheard.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(new Intent(playlistActionPrefix() + "action.LOAD", null, this, playlistManager())
                .putExtra(playlistExtraPrefix() + "FILENAME", playlistFilename())
                .putExtra(playlistExtraPrefix() + "MAX_AGE_MILLISECS", 0L));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        // Cancels a pending info request, so its timeout never fires and an answer posted later by
        // the info thread is ignored.
        access$5300(this);
        trackLoader.release();
        infoLoader.release();
        // quit drops tag reads still queued on the info thread.
        infoThread.quit();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is created once and reused by showDialog; onPrepareDialog refreshes its text
        // each time it is shown.
        if (id == 2) {
            infoText = new TextView(this);
            infoText.setPadding(32, 32, 32, 32);
            infoText.setText(infoLines());
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setView(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.reading_track_info));
            progress.setIndeterminate(true);
            return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            access$5100(this);
        }
    }

    /** The saved playlist of this screen, in the app's files. */
    private String playlistFilename() {
        // Named by the runtime class, e.g. "playlist_AudioPlayer.json" for AudioPlayer, so each
        // screen keeps its own file.
        return "playlist_" + getClass().getSimpleName() + ".json";
    }

    /** Expands the playlist from the shipped arrays into the manager's current playlist and saves it. */
    private void expandPlaylist() {
        // Sets the manager's current playlist to a new one named after this class before EXPAND
        // fills it.
        invokeManager(Void.TYPE, new Class<?>[] {Playlist.class},
                new Playlist(getClass().getSimpleName(), getString(R.string.playlist_title)));
        // Saving after expanding writes to the same file that LOAD reads in onCreate.
        startService(new Intent(playlistActionPrefix() + "action.EXPAND", null, this, playlistManager())
                .putExtra(playlistExtraPrefix() + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(playlistExtraPrefix() + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(playlistExtraPrefix() + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(playlistExtraPrefix() + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(playlistExtraPrefix() + "SAVE_AFTER_EXPANDING", true)
                .putExtra(playlistExtraPrefix() + "FILENAME", playlistFilename()));
    }

    /** Lists the tracks of the manager's current playlist. */
    private void listTracks() {
        Playlist playlist = (Playlist) invokeManager(Playlist.class, new Class<?>[0]);
        // With no current playlist, the list keeps what it already shows.
        if (playlist == null) {
            return;
        }
        // tracks and the adapter are rebuilt together, so list positions map straight onto tracks.
        tracks.clear();
        tracks.addAll(playlist.tracks);
        trackTitles.clear();
        for (AudioItem item : tracks) {
            trackTitles.add(item.title);
        }
    }

    /**
     * Calls the manager's static method of that form: each manager keeps its current playlist
     * under its own names, with one static getter and one static setter.
     */
    private Object invokeManager(Class<?> returnType, Class<?>[] parameterTypes, Object... arguments) {
        // Calls the first static declared method with exactly this return type and these parameter
        // types; void methods match Void.TYPE. getDeclaredMethods has no fixed order, so the
        // choice is determined only when one method has each form.
        for (Method method : playlistManager().getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returnType
                    && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                try {
                    // Lets private manager methods be called.
                    method.setAccessible(true);
                    return method.invoke(null, arguments);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures, and exceptions thrown by the method itself, surface as
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(playlistManager().getName() + " keeps no current playlist");
    }

    private void playTrack(AudioItem item) {
        trackLoader.load(item, newDownloadListener(item));
    }

    /**
     * Shows dialog 3 while the track's tags are read from its file; answers with the tags, with
     * blank tags once the timeout passes, or with the error when the file cannot be read.
     */
    private void requestTrackInfo(AudioItem item) {
        // Dropping the previous request first means its timeout and any late answer are ignored.
        // For example, long-pressing A and then B before A's tags arrive leaves infoRequest at B,
        // so A's answer fails the comparison in answer.
        access$5300(this);
        showDialog(3);
        // A new object serves as an identity token; only reference equality with infoRequest is
        // ever checked.
        final Object request = new Object();
        final TrackInfoCallback callback = newTrackInfoCallback(item);
        final Runnable fallback = newTrackInfoFallback(item);
        final Runnable error = newTrackInfoError(item);
        infoRequest = request;
        // After 5000 ms without an answer, the fallback runs.
        infoTimeout = () -> answer(request, fallback);
        handler.postDelayed(infoTimeout, TRACK_INFO_TIMEOUT_MILLIS);
        infoLoader.load(item, new TrackLoader.DownloadListener() {
            @Override
            public void onResult(TrackResult trackResult) {
                // Tag reading runs on the info thread, and each outcome is posted back to the main
                // thread before answer compares tokens.
                infoHandler.post(() -> {
                    try {
                        TrackInfo info = readTags(trackResult.path);
                        // info is null when the file has none of the five tags; the callback
                        // receives it as is.
                        handler.post(() -> answer(request, () -> callback.onTrackInfo(info)));
                    } catch (RuntimeException e) {
                        handler.post(() -> answer(request, error));
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                answer(request, error);
            }
        });
    }

    /** Runs the answer if request is still the one awaited. */
    private void answer(Object request, Runnable answer) {
        // Whichever outcome arrives first wins. If tags come back after 3 s, the timeout is
        // removed. If they come after 6 s, the fallback already ran at 5 s, infoRequest is null
        // and the tags are dropped.
        if (request == infoRequest) {
            // Clearing before running means that an answer which starts a new request keeps that
            // new request pending.
            access$5300(this);
            answer.run();
        }
    }

    /** Reads the tags of a track file; null when it has none. */
    private static TrackInfo readTags(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // extractMetadata returns null for a missing tag; the result is null only when all
            // five are missing.
            if (info.title == null && info.artist == null && info.album == null
                    && info.genre == null && info.year == null) {
                return null;
            }
            return info;
        } finally {
            try {
                // release runs even when setDataSource throws.
                retriever.release();
            } catch (Exception ignored) {
                // Nothing is left to free.
            }
        }
    }

    /** The info fields, one a line; a missing value is a blank line. */
    private String infoLines() {
        StringBuilder lines = new StringBuilder();
        for (String field : infoFields()) {
            if (lines.length() > 0) {
                lines.append('\n');
            }
            // For fields {"Song", null, "Album"} this builds "Song\n\nAlbum".
            lines.append(field != null ? field : "");
        }
        return lines.toString();
    }
}
