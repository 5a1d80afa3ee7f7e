/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * playlist file and can reject it as stale. EXPAND builds a larger playlist from the current one
 * plus string-array resources, and SAVE writes the current playlist to a file. The loaded or
 * expanded result goes into the static currentPlaylist, so a LOAD or a setCurrentPlaylist call
 * must come before EXPAND or SAVE has anything to work on. Each step records a PlaylistStatus in
 * SharedPreferences, where other components query it through readStatus and the is* helpers, and
 * outcomes are reported as local broadcasts. CANCEL is acted on in onStartCommand on the main
 * thread, so it can interrupt a running load or expansion.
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

public class Audioplayer_1590754043_87a71af897_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives each service instance; LOAD and EXPAND replace it, while EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; also
     * supplies the STATUS extra of every broadcast.
     */
    private volatile PlaylistStatus status;
    
    /**
     * Holds the loader for the current load or save, so that onStartCommand and onDestroy can mark
     * it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader storage;
    
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
     * instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    
    /**
     * Assigned in onCreate; all broadcast paths rely on onCreate having run first.
     */
    private LocalBroadcastManager broadcaster;
    
    public Audioplayer_1590754043_87a71af897_PlaylistManager() {
        super("Audioplayer_1590754043_87a71af897_PlaylistManager");
        // Only the in-memory copy starts at UNKNOWN; the preferences keep the last value an
        // earlier instance wrote until setStatus is called.
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * maxAge is the maximum age in milliseconds; zero or less turns the age check off. Returns null
     * when the header read fails or is cancelled, or when the file is stale, not found or
     * unreadable.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        this.storage = new Playlist.PlaylistLoader();
        if (this.storage == null) {
            playlist = null;
        }
        else {
            try {
                // The clock is read before the load, so the age is measured from when loading
                // began.
                final long currentTimeMillis = System.currentTimeMillis();
                this.storage.load(this, fileName);
                if (this.storage.hasFailed()) {
                    // A cancelled load that did not fail leaves the status at LOADING;
                    // onHandleIntent then reports CANCELLED_LOADING through storage.isCancelled().
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (this.storage.isCancelled() || this.storage.hasFailed()) {
                    return playlist;
                }
                // timestamp is filled in by the load call above and is compared with the start
                // time.
                final long lastModifiedDate = this.storage.timestamp;
                if (maxAge > 0L) {
                    final long age = currentTimeMillis - lastModifiedDate;
                    // A negative age means the file claims a time later than now. Example: with
                    // maxAge = 86400000 (one day), a file modified 25 hours ago gives age =
                    // 90000000 > maxAge, so it is STALE.
                    if (age < 0L || age > maxAge) {
                        this.setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }
                playlist = this.storage.read(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService is notified before onHandleIntent swaps currentPlaylist and sends
                // PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            }
            catch (FileNotFoundException ex) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass of IOException.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * EXPAND calls this directly, so it sets SAVING itself. A null playlist, a null or empty
     * fileName, or an IOException all end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing storage with a saving loader means onDestroy sees it; onDestroy leaves it
            // alone while the status is SAVING.
            this.storage = new Playlist.PlaylistLoader(playlist);
            if (this.storage == null) {
                return;
            }
            try {
                this.storage.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }
    
    /**
     * Keeps the in-memory field, which feeds the broadcast extras, and the persisted copy for
     * other components in step.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.putStatus("STATUS", playlistStatus);
    }
    
    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * The STATUS extra is taken from the current status, so callers set the status before calling
     * this; fileName and playlistId are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.broadcast.ERROR");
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
    
    /**
     * commit() writes synchronously, so readStatus in another component sees the new value once
     * this returns.
     */
    private void putStatus(final String key, final PlaylistStatus playlistStatus) {
        // The preferences name must match the one in readStatus, or other components would never
        // see these values.
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }
    
    /**
     * A max age of 0 turns the staleness check off. An intent built without this extra gets the
     * one-day default (86400000 ms) in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.LOAD", null, context, Audioplayer_1590754043_87a71af897_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Missing preferences or a missing STATUS key both give UNKNOWN; a stored string that names no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus playlistStatus;
        if (sharedPreferences == null) {
            playlistStatus = PlaylistStatus.UNKNOWN;
        }
        else if (sharedPreferences.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        else {
            playlistStatus = PlaylistStatus.UNKNOWN;
        }
        return playlistStatus;
    }
    
    /**
     * EXPANDING counts as loading here, and isBusy counts SAVING and EXPANDING but not LOADING.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isBusy(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1590754043_87a71af897_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Lets a caller supply the playlist that a later EXPAND or SAVE works on without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1590754043_87a71af897_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Every action and broadcast string above starts with this prefix. For example, prefix +
     * "broadcast.PLAYLIST_LOADED" gives the loaded-broadcast action.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.";
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not marked cancelled; a pending or running
        // expander is cancelled regardless of the status.
        if (this.status != PlaylistStatus.SAVING && this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
            this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted first, so isLoading reports true for the whole read.
            this.setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
            // Without the extra, files older than one day (86400000 ms) are treated as STALE.
            final long maxAge = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (fileName == null || "".equals(fileName)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(fileName, null);
            }
            else {
                final Playlist loadPlaylist = this.loadPlaylist(fileName, maxAge);
                // Cancellation is checked before the result, because a cancelled load returns null
                // and would otherwise be reported as PLAYLIST_NOT_LOADED. A cancelled expander
                // left over from an earlier EXPAND in this instance also counts.
                if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                }
                else if (loadPlaylist != null) {
                    if (loadPlaylist != null) {
                        final Intent intent2 = new Intent();
                        intent2.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // currentPlaylist is replaced before sending, so receivers that call
                        // getCurrentPlaylist see the new playlist.
                        setCurrentPlaylist(loadPlaylist);
                        intent2.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
                        intent2.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
                        this.broadcaster.sendBroadcast(intent2);
                    }
                }
                else {
                    // The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                    final Intent intent3 = new Intent();
                    intent3.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    intent3.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", this.status.name());
                    intent3.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcaster.sendBroadcast(intent3);
                }
            }
        }
        else if ("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            final Playlist currentPlaylist = getCurrentPlaylist();
            if (currentPlaylist == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            }
            else {
                // The id is captured up front for the error broadcasts sent after expansion.
                final String playlistId = currentPlaylist.id;
                // Each of the four IDs defaults to 0 when absent, which getStringArray cannot
                // resolve (it throws Resources.NotFoundException), so callers must supply all
                // four.
                final int filesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
                // False when fileName is empty or the flag is absent. A null fileName passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expandedPlaylist;
                // A CANCEL that arrived before this point skips building entirely.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist == null) {
                    expandedPlaylist = null;
                }
                else {
                    final Resources resources = this.getResources();
                    if (resources == null) {
                        expandedPlaylist = null;
                    }
                    else {
                        this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (this.expander == null) {
                            expandedPlaylist = null;
                        }
                        else {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Description, artwork and author are copied so the expanded playlist
                            // keeps the current playlist's metadata.
                            this.expander.description = currentPlaylist.description;
                            this.expander.artwork = currentPlaylist.artwork;
                            this.expander.author = currentPlaylist.author;
                            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during expansion takes precedence over any result that was built.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // After the notification, currentPlaylist is replaced and PLAYLIST_EXPANDED is
                    // sent; an optional save then overwrites EXPANDED with SAVED or ERROR_SAVING.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent intent4 = new Intent();
                        intent4.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent4.addCategory("android.intent.category.DEFAULT");
                        setCurrentPlaylist(expandedPlaylist);
                        intent4.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        this.broadcaster.sendBroadcast(intent4);
                    }
                    if (saveAfterExpanding) {
                        this.savePlaylist(expandedPlaylist, fileName);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            }
        }
        else {
            if ("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist reports ERROR_SAVING and sends an error
                // broadcast.
                this.savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME"));
                return;
            }
            // Cancelling is handled in onStartCommand
            if ("com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.CANCEL".equals(action)) {}
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "com.brirenex.lguagnezoffln.Audioplayer_1590754043_87a71af897.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // After stopSelf, onDestroy repeats the cancellation for any loader or expander still
            // pending or running.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
