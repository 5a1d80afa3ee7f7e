/*
 * Runs playlist load, expand and save jobs for the player off the main thread, reporting each
 * outcome through local broadcasts and a status stored in shared preferences. The action of the
 * starting intent selects a branch of onHandleIntent. Load reads a file through
 * Playlist.PlaylistLoader and applies an age limit. Expand builds a larger playlist from
 * string-array resources on top of the current one, and save writes the current or expanded
 * playlist to a file. A successful load or expand replaces the static current playlist before its
 * broadcast goes out, while cancel intents are handled on the main thread by flagging the running
 * job, which the worker checks after loading or building.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs load, expand and save requests one at a time on its worker thread. Each
 * status change is also written to shared preferences, so the static
 * isLoading/isSaving/isExpanding checks can read it without a live instance.
 */
public class Audioplayer_1590740917_cbeb0c570e_PlaylistManager extends IntentService {
    /**
     * Static so it outlives the service instance and is shared with callers through
     * getCurrentPlaylist(). It is replaced after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    /**
     * The volatile fields are written on the worker thread and read on the main thread by
     * onStartCommand() and onDestroy().
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Created for each expand and kept afterwards, so onStartCommand and onDestroy can cancel the
     * one that is running.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only onStartCommand sets this, on a CANCEL intent, and nothing resets it, so any later load
     * or expand on the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value setStatus persisted; broadcastError and the not-loaded broadcast copy
     * its name into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate; every broadcast helper uses it, so they rely on onCreate having run.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The same string the player screen returns from playlistActionPrefix, so the actions it
     * builds match these constants.
     */
    private static final String PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590740917_cbeb0c570e.PlaylistManager.";
    /**
     * One private preferences file holds just the STATUS key, which saveStatus writes and
     * readStatus reads.
     */
    private static final String PREFERENCES_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590740917_cbeb0c570e.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Extra keys below come out as this prefix plus "extra.NAME".
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.";
    private static final String action_LOAD =  PREFIX + "action.LOAD";
    private static final String action_SAVE =  PREFIX + "action.SAVE";
    private static final String action_EXPAND =  PREFIX + "action.EXPAND";
    private static final String action_CANCEL =  PREFIX + "action.CANCEL";
    private static final String broadcast_PLAYLIST_LOADED =  PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String broadcast_PLAYLIST_NOT_LOADED =  PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String broadcast_PLAYLIST_SAVED =  PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String broadcast_PLAYLIST_EXPANDED =  PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String broadcast_ERROR =  PREFIX + "broadcast.ERROR";
    private static final String extra_FILENAME = EXTRA_PREFIX +  "extra.FILENAME";
    private static final String extra_PLAYLIST_ID = EXTRA_PREFIX +  "extra.PLAYLIST_ID";
    private static final String extra_STATUS = EXTRA_PREFIX +  "extra.STATUS";
    private static final String extra_FILES_RES_ID = EXTRA_PREFIX +  "extra.FILES_RES_ID";
    private static final String extra_TITLES_RES_ID = EXTRA_PREFIX +  "extra.TITLES_RES_ID";
    private static final String extra_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +  "extra.DESCRIPTIONS_RES_ID";
    private static final String extra_TRACK_TYPES_RES_ID = EXTRA_PREFIX +  "extra.TRACK_TYPES_RES_ID";
    private static final String extra_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +  "extra.SAVE_AFTER_EXPANDING";
    private static final String extra_MAX_AGE_MILLISECS = EXTRA_PREFIX +  "extra.MAX_AGE_MILLISECS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long DAY_IN_MILLISECS = 24L * 60L * 60L * 1000L;

    /**
     * A max age of 0 switches off the staleness check in loadPlaylist, so a playlist from this
     * intent is used however old it is. The one-day default applies only when the extra is absent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent;

        // The explicit component sends the intent to this service, and the action picks the load
        // branch in onHandleIntent.
        intent = new Intent(action_LOAD, null, context, Audioplayer_1590740917_cbeb0c570e_PlaylistManager.class);
        intent.putExtra(extra_FILENAME, filename);
        intent.putExtra(extra_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Returns null when the stored playlist is stale, missing, unreadable, cancelled or failed. A
     * cancel leaves the status unchanged; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist        playlist;

        playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The timestamp is taken before loading, so the age is measured from when the load
                // started.
                long timestamp = System.currentTimeMillis();
                // Failures inside load are reported through hasFailed() or thrown as an
                // IOException, which is handled below.
                playlistStore.load(this, filename);
                if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = timestamp - playlistStore.timestamp;
                    // Example: with a one-day limit, a playlist stored 25 hours earlier has age
                    // 90,000,000 > 86,400,000 and is STALE. A negative age (stored timestamp in
                    // the future) is also STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The file is read only when it is fresh or the age check is off;
                        // AudioService gets the playlist before onHandleIntent broadcasts it.
                        playlist = playlistStore.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Returns UNKNOWN when nothing has been stored yet. The stored text always comes from name()
     * in saveStatus, so valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus  status;
        SharedPreferences sharedPreferences;

        status = PlaylistStatus.UNKNOWN;
        // MODE_PRIVATE keeps the file to this app, and the same name is used in saveStatus so both
        // read one store.
        sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    public static String getPrefix() {
        return PREFIX;
    }
    /**
     * Called just before the loaded and expanded broadcasts, so receivers see the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING and sends an error broadcast.
     * The filename in that broadcast may be null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // "".equals(filename) is safe on null, so a null filename falls into this branch rather
        // than throwing.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // While the status is SAVING, onDestroy leaves playlistStore alone, so this save is
            // not cancelled when the service is destroyed.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader from an earlier load, so a later cancel acts on this saver.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    /**
     * Every transition is persisted at once, so other components polling readStatus see the
     * current state.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field is set before persisting, so a broadcastError right after reads the same value
        // that was stored.
        this.status = status;
        saveStatus(STATUS, this.status);
    }
    /**
     * The only key passed here is STATUS, which is the key readStatus checks.
     */
    private void saveStatus(final String preferenceKey, final PlaylistStatus status) {
        SharedPreferences           sharedPreferences;
        SharedPreferences.Editor    editor;

        sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(preferenceKey, status.name());
                // commit() writes synchronously on this worker thread, so the value is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }
    /**
     * Only called after savePlaylist has checked the filename, so the extra is never null or
     * empty.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent;

        intent = new Intent();
        intent.setAction(broadcast_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * The STATUS extra is read from the current status, so callers must call setStatus before
     * this. Null filename or id extras are left out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction(broadcast_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extra_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(extra_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(extra_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Null until a load or expand in this process succeeds.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Reads preferences on every call, so it works from any component with a context, even if the
     * service has stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        PlaylistStatus status;

        status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(final ContextWrapper contextWrapper) {
        PlaylistStatus status;

        status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1590740917_cbeb0c570e_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audioplayer_1590740917_cbeb0c570e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        // Intents are only handled after onCreate returns, so broadcastManager is set before any
        // broadcast is sent.
        super.onCreate();
        // Obtain the singleton instance of the local broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // While the status is SAVING the store is not cancelled, so an in-progress save is left to
        // run.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
            // Ask a running load or save to stop.
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Unlike the loader, the expander is cancelled whatever the status is.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        // Called last so the cancels above happen before the superclass stops the worker looper.
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(final Intent intent) {
        String      action;
        String      filename;
        Playlist    playlist;

        // A null intent does nothing.
        if (intent != null) {
            action = intent.getAction();
            if (action_LOAD.equals(action)) {
                // Set first so isLoading reports true for the whole time the job runs.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(extra_FILENAME);
                // Intents from createLoadIntent carry 0. Only intents without the extra get the
                // one-day limit.
                long maxAgeMillis = intent.getLongExtra(extra_MAX_AGE_MILLISECS, DAY_IN_MILLISECS);
                // A missing filename is reported as broadcast_ERROR, not as PLAYLIST_NOT_LOADED.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load because onStartCommand may set these flags from the
                    // main thread while loading runs. Once set, cancelled stays true for this
                    // instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast that the playlist has been loaded and that it is now the current playlist.
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(broadcast_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getCurrentPlaylist() see the
                            // new playlist.
                            setCurrentPlaylist(playlist);
                            playlistLoadedIntent.putExtra(extra_FILENAME, filename);
                            // Receivers get the loaded playlist's id along with the filename.
                            playlistLoadedIntent.putExtra(extra_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(broadcast_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(extra_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(extra_FILENAME, filename);
                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (action_EXPAND.equals(action)) {
                // EXPANDING makes isLoading, isSaving and isExpanding all return true while this
                // branch runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static field, so later steps work on one playlist even if it is
                // replaced meanwhile.
                Playlist originalCurrentPlaylist = currentPlaylist;
                if (originalCurrentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Kept in a local variable so the error broadcasts can still name the source
                    // playlist.
                    String originalCurrentPlaylistId = originalCurrentPlaylist.id;
                    // getStringArray is called with each of the four ids, so all must name
                    // string-array resources.
                    int filesResId = intent.getIntExtra(extra_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(extra_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(extra_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(extra_TRACK_TYPES_RES_ID, 0);
                    String destinationPlaylistFilename = intent.getStringExtra(extra_FILENAME);
                    // An empty filename disables saving. A null filename gets through here and is
                    // rejected by savePlaylist as ERROR_SAVING.
                    boolean saveAfterExpand = ! "".equals(destinationPlaylistFilename) && intent.getBooleanExtra(extra_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalCurrentPlaylist.id);
                        return;
                    } else if (originalCurrentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, then
                            // gets its description and artwork before the four resource arrays are
                            // added.
                            this.playlistExpander = new Playlist.PlaylistExpander(originalCurrentPlaylist.id, originalCurrentPlaylist.title);
                            if (this.playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.title = originalCurrentPlaylist.title;
                                playlistExpander.description = originalCurrentPlaylist.description;
                                playlistExpander.artwork = originalCurrentPlaylist.artwork;
                                expandedPlaylist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build() because a cancel from the main thread can arrive
                    // during expansion.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalCurrentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first; the current playlist is replaced and the
                        // broadcast sent after that.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Announce via a local broadcast that the expanded playlist is now the current playlist.
                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(broadcast_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so receivers
                            // read the expanded one.
                            setCurrentPlaylist(expandedPlaylist);
                            playlistExpandedIntent.putExtra(extra_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }
                        if (saveAfterExpand) {
                            // The status moves on from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(expandedPlaylist, destinationPlaylistFilename);
                        }
                    } else {
                        // Reached when getResources() returned null or build() produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalCurrentPlaylistId);
                    }
                }
            } else if (action_SAVE.equals(action)) {
                // Set here and again inside savePlaylist; if no playlist is current, it goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String destinationPlaylistFilename = intent.getStringExtra(extra_FILENAME);
                // Saves whatever playlist is current. If none has been loaded, this ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, destinationPlaylistFilename);
            } else if (action_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }
    /**
     * Runs on the main thread before the intent is queued, so a cancel acts immediately on a
     * running job. The intent is still passed to super, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread while the worker may be busy, so the flags below reach a job
        // that is already running.
        if (intent != null && action_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                // The same cancel as in onDestroy, but without the SAVING exception, so a CANCEL
                // also stops a running save.
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // After the cancels, the service stops, so onDestroy runs and cancels again.
            this.stopSelf();
        }
        // The superclass still queues the intent, including a CANCEL, and onHandleIntent ignores
        // the CANCEL action.
        return super.onStartCommand(intent, flags, startId);
    }
}
