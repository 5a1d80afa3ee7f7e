/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a LocalBroadcastManager broadcast. Each step is also stored as a
 * PlaylistStatus in private shared preferences, so other components can poll progress through
 * readStatus and the is* helpers without binding to the service. A successful load or expansion
 * replaces the static currentPlaylist, which is what ACTION_SAVE writes and ACTION_EXPAND starts
 * from. Cancel intents are caught in onStartCommand on the main thread, where they set a flag and
 * stop the running loader or expander.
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
 * Loads, expands and saves playlists using a background service to do the work.
 * 
 * 
 */
public class Audioplayer_1590746038_563cec6bc9_PlaylistManager extends IntentService {

    /** All intents must contain a status code. One is provided when broadcasting errors. */
	public static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";

    /** Actions for intents sent to this service. */
    public static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.action.LOAD";
    /**
     * Expansion reads the current playlist, so it only succeeds after a load has set one or
     * setCurrentPlaylist was called.
     */
    public static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.action.CANCEL";

    /** Actions for intents broadcasted by this service. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist; EXTRA_STATUS then tells NOT_FOUND, STALE and
     * ERROR_LOADING apart.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Carries only EXTRA_PLAYLIST_ID; receivers get the playlist itself from getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS plus whichever of EXTRA_FILENAME and EXTRA_PLAYLIST_ID is known;
     * expansion errors send the id but no filename.
     */
    public static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.broadcast.ERROR";

    /** Intent parameters/extras (aka extras) for ACTION_LOAD, ACTION_EXPAND, and BROADCAST_ERROR. */
    public static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    /**
     * Also put on the loaded and expanded broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Zero or negative disables the age check; when the extra is absent, onHandleIntent uses
     * 86400000 ms (24 hours).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three are string-array resource ids read as parallel arrays; a missing
     * extra becomes 0, which getStringArray rejects with Resources.NotFoundException.
     */
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread; it
     * mirrors the value persisted by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save, and kept in a field so onStartCommand and onDestroy can mark
     * it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent and not reset in this class, so it stays true for the rest of
     * this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Null until onCreate runs, so all broadcast code depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1590746038_563cec6bc9_PlaylistManager() {
        super(Audioplayer_1590746038_563cec6bc9_PlaylistManager.class.getSimpleName());
    }

    /**
     * Create an intent to be used for loading a playlist.
     * 
     * @param context
     *            The context.
     * @param filename
     *            The filename of the playlist to be loaded.
     * @return The intent created.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent, so it reaches this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context,
        		Audioplayer_1590746038_563cec6bc9_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero max age makes loadPlaylist accept the file however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns a playlist only if the load neither failed nor was cancelled and the file passes the
     * age check; otherwise it returns null and leaves the reason in status. When the loader is
     * cancelled, status stays LOADING and onHandleIntent sets the cancelled status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        // A new loader per call, stored in the field so a cancel can reach it while load runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before load, so age is measured from the start of the request.
                long now = System.currentTimeMillis();

                loader.load(this, filename);
                // On failure the freshness block below is skipped, so ERROR_LOADING is the final
                // status and null is returned.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // Ignore the contents of the playlist if the maximum age is positive and the
                // playlist is older than the maximum age.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with a max age of 86400000, a timestamp 7200000 ms old passes and
                    // is FRESH, while 108000000 ms is STALE; a negative age, from a timestamp
                    // later than now, also counts as stale when the limit is positive.
                    long age = now - loader.timestamp;

                    if ((maxAgeMilliseconds <= 0)
                            || ((age >= 0) && (age <= maxAgeMilliseconds))) {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before the manager sets currentPlaylist and
                        // broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, not as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the current playlist status.
     * 
     * @param context
     *            The Context for reading the shared preferences.
     * @return The playlist status or UNKNOWN if the status cannot be read.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the same preferences file and "STATUS" key that storeStatus writes; enum valueOf
        // throws if the stored text is not a PlaylistStatus name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN
                        .name()));
            }
        }

        return status;
    }

    /**
     * @return The prefix of this service's action and broadcast names.
     */
    public static String getPrefsName() {
        // Includes the trailing dot shared by the ACTION_ and BROADCAST_ constants.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.";
    }

    /**
     * Allows caller to set the current playlist.
     * 
     * @param playlist
     *            The playlist to use as the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	Audioplayer_1590746038_563cec6bc9_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Invalid input and IOException both end in ERROR_SAVING and an error broadcast, while success
     * gives SAVED and a saved broadcast. A null playlist happens when ACTION_SAVE arrives before
     * anything set currentPlaylist.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = true;

        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            success = false;
        }

        if (success) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds the saving loader, which onDestroy leaves running while
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the field before persisting; broadcastError reads the field, so callers set the status
     * before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        // LocalBroadcastManager matches only filters that list every category on the intent, so
        // receivers must include CATEGORY_DEFAULT.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously, so a readStatus call right after sees the new value.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status last set, which is why every error path calls setStatus first.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * @return The current playlist if there is one, otherwise null.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Determines if there is currently a playlist being expanded.
     * 
     * @param context
     *            The Context for reading the shared preferences.
     * @return True if a playlist is being expanded and not yet complete, otherwise false.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Goes by the persisted status, so it works from any component without a reference to the
        // service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determines if there is currently a playlist in the process of being loaded.
     * 
     * @param context
     *            The Context for reading the shared preferences.
     * @return True if a playlist is in the process of being loaded, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if there is currently a playlist in the process of being saved.
     * 
     * @param context
     *            The Context for reading the shared preferences.
     * @return True if a playlist is in the process of being saved, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        // EXPANDING counts here as well, because an expansion can end in a save.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
	public void onCreate() {
		super.onCreate();

		// Every broadcast method uses this instance.
		broadcastManager =  LocalBroadcastManager.getInstance(this);
	}

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, so the file is not cut off, while loads and
        // expansions are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before validation, so isLoadingOrExpanding is true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // Checked after loading, so a cancel that arrived meanwhile replaces the
                    // status set by loadPlaylist.
                    if (cancelled || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // Status here is NOT_FOUND, STALE or ERROR_LOADING, as left by loadPlaylist.
                    if (playlist == null) {
                        Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else {
                        if (playlist != null) {
                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers calling getCurrentPlaylist
                            // see the new playlist.
                            Audioplayer_1590746038_563cec6bc9_PlaylistManager.currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The expansion starts from whatever playlist the last successful load or
                // expansion left.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audioplayer_1590746038_563cec6bc9_PlaylistManager.currentPlaylist;
                Playlist expandedPlaylist = null;

                if (playlist != null) {
                    String playlistId = playlist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false; with the
                    // flag set, savePlaylist then rejects the null name and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) ? intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    // Checked before the resource arrays are read, so a prior cancel skips all the
                    // work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();

                            if (res != null) {
                                // The new playlist keeps the current id and title, and the next
                                // lines copy description, artwork and author.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res
                                            .getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    expander.description = playlist.description;
                                    expander.artwork = playlist.artwork;
                                    expander.author = playlist.author;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions,
                                            trackTypes).build();
                                }
                            }
                        }
                    }

                    // Catches a cancel that arrived while tracks were being added or built.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist before it becomes current
                        // and is broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // After this a later ACTION_SAVE writes the expanded playlist, not the
                            // loaded one.
                            Audioplayer_1590746038_563cec6bc9_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Status then moves from EXPANDED to SAVING and on to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist the error broadcast carries neither a filename
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again only when its input is valid; otherwise it moves
				// straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(Audioplayer_1590746038_563cec6bc9_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
                // This action is handled in onStartCommand.
            }
        }
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel takes effect while an
		// earlier intent is still being handled on the worker thread.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// The cancel intent is still passed to super and queued, and onHandleIntent then
			// ignores it.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
