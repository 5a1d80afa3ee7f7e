/*
 * Runs playlist work on an IntentService worker thread: load intents read a saved playlist through
 * Playlist.PlaylistLoader and judge its age, expand intents rebuild the current playlist with
 * tracks from four string-array resources via Playlist.PlaylistExpander, and save intents write
 * the current playlist to a file. Each step goes through setStatus, which keeps the status both in
 * a field and in shared preferences, so static helpers such as isLoadingOrExpanding can answer
 * from any component without a running service. The static currentPlaylist links the actions: a
 * successful load or expand replaces it, and expand and save read it, so a load, an expand or
 * setCurrentPlaylist must come first. Outcomes reach listeners as local broadcasts, and a cancel
 * intent is caught in onStartCommand on the main thread while the work runs on the worker.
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

public class Audioplayer_1590752792_c242464e3d_PlaylistManager
        extends IntentService
{
    /**
     * Actions are this prefix plus a suffix; the literals in createLoadIntent and getActionPrefix
     * repeat it and must stay equal to it, or intents built there match no branch of
     * onHandleIntent.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class sets it back to false, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the value last written to shared preferences; sendErrorBroadcast and the not-loaded
     * broadcast report its name, so it must be set before those are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Replaced on each load and save; onStartCommand and onDestroy mark it CANCELLED from the main
     * thread so a load in progress can be seen as cancelled.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it is shared by every instance of the service and outlives onDestroy for as long
     * as the process lives.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1590752792_c242464e3d_PlaylistManager() {
        super("Audioplayer_1590752792_c242464e3d_PlaylistManager");
    }

    /**
     * Builds a load request with a maximum age of 0, which loadPlaylist treats as accepting a
     * saved playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.action.LOAD", null, context, Audioplayer_1590752792_c242464e3d_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the read playlist only when the file loaded, was not cancelled and is young enough,
     * setting FRESH and telling AudioService; otherwise it returns null with status ERROR_LOADING,
     * STALE or NOT_FOUND, or unchanged when cancelled. Example: a file saved 1000 ms before the
     * load with maxAgeMillis 500 gives age 1000 > 500, so STALE and null; with maxAgeMillis
     * 86400000 it is read and FRESH.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        this.fileHandler = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.fileHandler != null) {
            try {
                // Taken before load so the age is measured from the moment the load began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.fileHandler.load(this, fileName);
                if (this.fileHandler.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A failed load is ERROR_LOADING; a cancelled one leaves the status to the
                // caller's cancel check.
                if (this.fileHandler.isCancelled() || this.fileHandler.hasFailed()) {
                    return playlist;
                }
                // A timestamp later than now gives a negative age, which counts as stale whenever
                // a positive maximum is set.
                final long age = currentTimeMillis - this.fileHandler.timestamp;
                // a non-positive maximum age accepts a saved playlist of any age
                if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                    playlist = this.fileHandler.read(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                this.setStatus(PlaylistStatus.STALE);
                return playlist;
            } catch (FileNotFoundException ex) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return playlist;
            } catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
        }

        return playlist;
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet. The stored value is an enum name written by
     * writeStatus.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The preference file name must match the one in writeStatus, or readers would always see
        // UNKNOWN.
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
            return playlistStatus;
        }
        // A stored string that is not an exact constant name makes valueOf throw
        // IllegalArgumentException; the default given here is never used because contains was
        // checked first.
        return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    public static String getActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist=currentPlaylist;
    }

    /**
     * Saves only with a non-null playlist and a non-empty name; otherwise, or when save throws
     * IOException, the status becomes ERROR_SAVING and an error broadcast carries the file name,
     * which may be null. Success sets SAVED and sends PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.fileHandler = new Playlist.PlaylistLoader(playlist);
            if (this.fileHandler == null) {
                return;
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                this.fileHandler.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(fileName);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(fileName, null);
    }

    /**
     * The one place the status changes; writing through to shared preferences lets readStatus and
     * the is* helpers see the new state.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }

    private void sendSavedBroadcast(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }

    private void writeStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return;
        }
        edit.putString(key, playlistStatus.name());
        // commit writes synchronously, so the new status is stored before setStatus returns and
        // before any broadcast that follows it; its boolean result is not checked.
        edit.commit();
    }

    /**
     * The status name is what tells receivers which failure this is, for example CANCELLED_LOADING
     * or ERROR_SAVING, so callers set the status first; file name and playlist id are added only
     * when non-null.
     */
    private void sendErrorBroadcast(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other components ask whether the worker is busy without binding to the service; the
     * answer is only as current as the last setStatus.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus current = readStatus(contextWrapper);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so every broadcast sender in this class can use it; the broadcasts stay
        // inside this app's process.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; a running or pending load is only flagged
        // CANCELLED, which the isCancelled checks in loadPlaylist and onHandleIntent then see.
        if (this.status != PlaylistStatus.SAVING && this.fileHandler != null && (this.fileHandler.isRunning() || this.fileHandler.isPending())) {
            this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1590752792_c242464e3d_PlaylistManager.ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
                // Intents without this extra accept a saved playlist up to 86400000 ms, that is 24
                // hours, old.
                final long maxAgeMillis = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked after the load, so a result read before the cancel
                    // arrived is dropped and reported as CANCELLED_LOADING in place of the status
                    // loadPlaylist set.
                    if (this.cancelled || (this.fileHandler != null && this.fileHandler.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.sendErrorBroadcast(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist == null) {
                            return;
                        }
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Stored before the broadcast so receivers that call getCurrentPlaylist
                        // get this playlist; the broadcast itself carries only the file name and
                        // id.
                        Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist = playlist;
                        loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcaster.sendBroadcast(loadedIntent);
                        return;
                    }
                    else {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers know why nothing was loaded.
                        notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcaster.sendBroadcast(notLoadedIntent);
                        return;
                    }
                }
                else {
                    // An empty or missing file name never reaches loadPlaylist.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.sendErrorBroadcast(fileName, null);
                    return;
                }
            }
            if (Audioplayer_1590752792_c242464e3d_PlaylistManager.ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist the branch ends at ERROR_EXPANDING with an error
                // broadcast that has neither file name nor id.
                final Playlist currentPlaylist = Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    boolean saveAfterExpanding = false;
                    // Each id defaults to 0 when absent; getStringArray throws
                    // Resources.NotFoundException for an id that names no string array, so callers
                    // must supply all four.
                    final int filesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing file name still turns saving on;
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(fileName) && intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist expanded;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and title, and
                            // the lines below copy its author, artwork and description.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                expander.description = currentPlaylist.description;
                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                            else {
                                expanded = null;
                            }
                        }
                        else {
                            expanded = null;
                        }
                    }
                    else {
                        expanded = null;
                    }
                    // Checked after build so a cancel that arrived during expansion takes
                    // precedence over its result.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast(null, playlistId);
                        return;
                    }
                    if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before currentPlaylist is replaced and before the
                        // broadcast goes out.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist = expanded;
                            expandedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving uses the expanded playlist directly; the status moves on from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING, and a second
                        // broadcast reports that.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, fileName);
                            return;
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.sendErrorBroadcast(null, playlistId);
                    }
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.sendErrorBroadcast(null, null);
                return;
            }
            if (Audioplayer_1590752792_c242464e3d_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; when it is null, savePlaylist reports
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1590752792_c242464e3d_PlaylistManager.currentPlaylist, intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME"));
                return;
            }
            // cancel requests are handled in onStartCommand
            Audioplayer_1590752792_c242464e3d_PlaylistManager
                    .ACTION_CANCEL
                    .equals(action);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier intent rather than waiting behind it.
        if (intent != null && Audioplayer_1590752792_c242464e3d_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.fileHandler != null) {
                this.fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf ends the service and leads to onDestroy; the cancel intent is still passed
            // on to super.onStartCommand below.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
