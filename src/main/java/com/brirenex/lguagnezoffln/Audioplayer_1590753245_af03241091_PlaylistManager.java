/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * with onHandleIntent choosing the work by intent action. Each step records a PlaylistStatus both
 * in a field and in shared preferences, so the static helpers can report progress, and results go
 * out as local broadcasts carrying the file name, playlist ID or status. A loaded or expanded
 * playlist becomes the static current playlist, which later expand and save requests read, so one
 * of those must come first. Cancel requests skip the queue: onStartCommand flags the live loader
 * and expander from the main thread.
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

public class Audioplayer_1590753245_af03241091_PlaylistManager extends IntentService {
    /**
     * Doubles as the shared-preferences file name for the status and as the prefix of every
     * ACTION_ and BROADCAST_ string; the EXTRA_ keys use a different prefix.
     */
    private static final String KEY = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.action.CANCEL";

    static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPAND = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // one day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile; savePlaylist replaces loader with a saving instance.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; the broadcast helpers copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by a cancel request and never cleared in this class, so it stays true for the rest
     * of this service instance's life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives a single service instance; set by the loaded and expanded broadcasts
     * or setCurrentPlaylist, and read by expand and save requests.
     */
    private static Playlist currentPlaylist;


    /**
     * The name given to super names the worker thread; the UNKNOWN status here is in memory only,
     * and preferences keep the last saved value until setStatus runs.
     */
    public Audioplayer_1590753245_af03241091_PlaylistManager() {
        super("Audioplayer_1590753245_af03241091_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is, unlike the one-day
     * default used when the extra is absent.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590753245_af03241091_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, fileName);
        loadIntent.putExtra(EXTRA_MAX_AGE, 0L);
        return loadIntent;
    }

    /**
     * Returns the read playlist only when the loader neither failed nor was cancelled and the file
     * is young enough; otherwise it returns null with the reason left in the status
     * (ERROR_LOADING, STALE or NOT_FOUND), or with the status untouched on cancel.
     */
    private Playlist loadPlaylist(final String fileName, final long maxLoadedFileAge) {
        Playlist loaded = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading so the file's age is measured from when the request began,
                // not after a slow read.
                final long loadStartTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with a limit of 86400000 and a file stamped 3600000 ms before the
                    // start, fileAge is 3600000 and the playlist is FRESH; a stamp after the start
                    // gives a negative age, which counts as STALE unless the limit is 0 or less.
                    long fileAge = loadStartTime - loader.timestamp;
                    if ((maxLoadedFileAge <= 0) || ((fileAge >= 0) && (fileAge <= maxLoadedFileAge))) {
                        loaded = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loaded);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Reads the status persisted by setStatus, so callers outside the running service instance can
     * check progress; UNKNOWN if nothing was saved, and Enum.valueOf throws if the stored name
     * matches no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Each of these checks reads the persisted status afresh, so it reflects the latest commit
     * from the worker thread.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1590753245_af03241091_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Every ACTION_ and BROADCAST_ constant starts with this string.
     */
    public static String getActionPrefix() {
        return KEY + ".";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because the service has no usable context in its constructor; every
        // broadcast helper relies on this being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, since savePlaylist reuses the loader field; only
        // a pending or running load is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent after another, so load, expand and save never
     * overlap; cancel is acted on in onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is missing.
                final long maxLoadedFileAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLISECS);
                if ((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist playlist = loadPlaylist(fileName, maxLoadedFileAge);
                    // The cancel check comes before the null check, so a cancelled request reports
                    // an error even if a playlist was read.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(fileName, playlist);
                    } else {
                        broadcastPlaylistNotLoaded(fileName);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so it needs an earlier
                // successful load or a setCurrentPlaylist call; without one, ERROR_EXPANDING is
                // broadcast with no IDs.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // All four resource IDs must name string arrays; 0, the default when an extra
                    // is missing, names no resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off; a null one passes this check and makes
                    // savePlaylist report ERROR_SAVING.
                    final boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false);
                    Playlist expanded = null;
                    // The flag is checked only once here; a cancel arriving during expansion is
                    // seen through expander.isCancelled() below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before work starts so onStartCommand and
                            // onDestroy can cancel it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titleNames = resources.getStringArray(titles);
                                String[] descriptionNames = resources.getStringArray(descriptions);
                                String[] trackTypeValues = resources.getStringArray(types);
                                // The PlaylistExpander constructor takes only id and title, so the rest of
                                // the metadata is copied over here.
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.description = playlist.description;
                                expanded = expander.addTracks(files, titleNames, descriptionNames, trackTypeValues).build();
                            }
                        }
                    }
                    // Cancel wins over a built result, so an expansion cancelled late is still
                    // reported as an error.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        // The expanded broadcast replaces the current playlist before any save
                        // runs, and the save writes this expanded playlist.
                        broadcastPlaylistExpanded(expanded);
                        if (save) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saving writes whatever playlist is current; savePlaylist then sets the final
                // status, SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand still running on the worker thread; the cancel intent itself is still queued and
        // ignored by onHandleIntent.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the service to stop, and its onDestroy repeats the cancel for anything
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A missing playlist or file name fails up front with ERROR_SAVING and an error broadcast
        // carrying the file name if there is one.
        if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a later cancel acts on this saving loader, while
            // onDestroy skips it because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Updates the field before persisting, so a broadcast sent right after reports the new status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers set the failing status before calling
     * this; the file name and playlist ID extras are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(final String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Also makes this the current playlist, which later expand and save requests depend on; unlike
     * the error broadcast it carries no status.
     */
    private void broadcastPlaylistLoaded(final String fileName, final Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_FILENAME, fileName);
            broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1590753245_af03241091_PlaylistManager.EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so the new status is stored before setStatus returns and
     * readStatus sees it from any thread.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            //noinspection ConstantConditions
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
}
