/*
 * Runs playlist work in the background as an IntentService: LOAD, EXPAND and SAVE intents are
 * handled one at a time in onHandleIntent, while a CANCEL intent is caught earlier in
 * onStartCommand so it can stop work already under way. Each step records a PlaylistStatus in the
 * status field and in shared preferences, so the static is…/readStatus helpers can query it from
 * any ContextWrapper. Results go out as local broadcasts carrying the PARAM_ extras. The most
 * recently loaded or expanded playlist is kept in a static field, and EXPAND and SAVE act on
 * whatever an earlier LOAD or EXPAND left there.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590745926_7bab128b3f_PlaylistManager extends IntentService {



    private LocalBroadcastManager broadcastManager;

    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile; broadcasts report this in-memory value rather than rereading preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the current load, or during a save the one savePlaylist created;
     * onStartCommand and onDestroy reach it from the main thread to mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it after a load and
     * before an expansion.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives a single service instance: broadcastPlaylistLoaded and a successful
     * expansion store into it, and EXPAND and SAVE read it.
     */
    private static Playlist loadedPlaylist;


    
	/**
	 * Returns the prefix that every ACTION_ constant and BROADCAST_ACTION_PREFIX here begin with;
	 * PARAM_PREFIX does not share it.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.";
	}

    // Name of the shared preferences file holding the status.
    private static final String PREFERENCES_NAME =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager";
    /**
     * Key under which setStatus stores the enum constant's name and readStatus reads it back.
     */
    private static final String STATUS_KEY = "STATUS";
    
    public static final String BROADCAST_ACTION_PREFIX =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.broadcast.";
    public static final String ACTION_PLAYLIST_LOADED =
            BROADCAST_ACTION_PREFIX +"PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_ACTION_PREFIX +"PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            BROADCAST_ACTION_PREFIX +"PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            BROADCAST_ACTION_PREFIX +"PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            BROADCAST_ACTION_PREFIX +"ERROR";

    public static final String PARAM_PREFIX =
            "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    public static final String PARAM_STATUS =
            PARAM_PREFIX + "STATUS";
    public static final String PARAM_FILENAME =
            PARAM_PREFIX + "FILENAME";
    public static final String PARAM_PLAYLIST_ID =
            PARAM_PREFIX + "PLAYLIST_ID";

	public static final String PARAM_FILES_RES_ID =
            PARAM_PREFIX + "FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID =
            PARAM_PREFIX + "TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID =
            PARAM_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID =
            PARAM_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String PARAM_SAVE_AFTER_EXPANDING =
            PARAM_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * A value of 0 or less turns the staleness check off; onHandleIntent uses one day when this
	 * extra is absent.
	 */
	public static final String PARAM_MAX_AGE_MILLISECS =
            PARAM_PREFIX + "MAX_AGE_MILLISECS";

    private final static String ACTION_LOAD =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.action.CANCEL";

	public Audioplayer_1590745926_7bab128b3f_PlaylistManager() {
        super("Audioplayer_1590745926_7bab128b3f_PlaylistManager");
    }

    /**
     * Sets a max age of 0L, so a load started with this intent never ends as STALE, however old
     * the saved playlist is.
     */
    static Intent createLoadIntent(Context context,
                            String loadFromFile) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1590745926_7bab128b3f_PlaylistManager.class);
        intent.putExtra(PARAM_FILENAME, loadFromFile);
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }
	
	/**
	 * EXPANDING counts as loading here and also as saving in isSaving, so an expansion reads as
	 * busy to both checks.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return
				status == PlaylistStatus.LOADING ||
						status == PlaylistStatus.EXPANDING;	
	}

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return
                status == PlaylistStatus.SAVING ||
                        status == PlaylistStatus.EXPANDING;
    }

							
    /**
     * Reads the persisted status, so it works from any component, not only the running service;
     * UNKNOWN when nothing has been stored. A stored string that is not a constant name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
                PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains(STATUS_KEY))
				status = PlaylistStatus.valueOf(
						sharedPref.getString(STATUS_KEY,
								PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
    public void onCreate() {
        super.onCreate();

        // Get a helper for sending and receiving broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /**
     * During a save the loader field holds the saver made in savePlaylist, which is why a SAVING
     * status keeps it from being marked cancelled; the expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {

        // Cancel any current load, unless a save is in progress.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isRunning() ||
                 loader.isPending()))
            loader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (expander != null &&
				(expander.isPending() ||
                 expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Updates the in-memory status first, then persists it; commit writes synchronously, so
     * readStatus elsewhere sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
        saveStatus(STATUS_KEY, status);
	}

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref =
                getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast is sent whichever of the two optional extras are present; PARAM_STATUS carries
     * the status set just before the call, for example CANCELLED_LOADING.
     */
    private void broadcastError(String loadedFilename, String loadedPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PARAM_STATUS,
                status.name());
        if (loadedFilename != null)
            broadcastIntent.putExtra(PARAM_FILENAME,
                    loadedFilename);
            if (loadedPlaylistId != null)
                broadcastIntent.putExtra(PARAM_PLAYLIST_ID,
                        loadedPlaylistId);
            broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String loadedFilename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PARAM_FILENAME,
                loadedFilename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sets SAVING, saves through a PlaylistLoader built around the playlist, then sets SAVED and
     * broadcasts PLAYLIST_SAVED; a null playlist, a null or empty filename, or an IOException ends
     * in ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist,
                              String filename) {
        String loadedFilename = null;
        if ((playlist == null) ||
                (filename == null) ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename,null);
            return;
        }
        try {
            loadedFilename = filename;
            setStatus(PlaylistStatus.SAVING);
            // Kept in the loader field so onStartCommand can mark it cancelled, while onDestroy
            // spares it because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            loader.save(this,filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(loadedFilename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(loadedFilename,null);
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an IOException. After cancel
     * the status stays as the caller left it (LOADING); failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename,
								  long maxAgeInMilliseconds) {
        loader = new Playlist.PlaylistLoader();

        if (loader == null) return null;

        try {
            // Taken before load so the time spent loading does not count toward the age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (loader.isCancelled() ||
                loader.hasFailed()) return null;
			// Example: with the one-day default of 86,400,000 ms and a timestamp saved two days
			// earlier, age is about 172,800,000, above the limit, so the result is STALE; a
			// negative age, from a timestamp later than now, is stale too. Neither applies when
			// the limit is 0 or less.
			long age = now - loader.timestamp;
			if ((maxAgeInMilliseconds > 0) &&
				(age < 0 ||
				 age > maxAgeInMilliseconds)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
            // This local shadows the static field; the static one is set later by
            // broadcastPlaylistLoaded, not here.
            Playlist loadedPlaylist = loader.read(this);

			setStatus(PlaylistStatus.FRESH);
			
			// AudioService hears about the playlist before onHandleIntent sends the
			// PLAYLIST_LOADED broadcast.
			AudioService.onPlaylistLoaded(loadedPlaylist);

            return loadedPlaylist;
        }
		catch(FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e) {
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return null;
    }

    /**
     * IntentService delivers each intent here on its single worker thread, so only one LOAD,
     * EXPAND or SAVE runs at a time and later intents wait in the queue.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                // Marked LOADING before the filename is checked, so readStatus reports loading
                // even for an intent that is about to fail.
                setStatus(PlaylistStatus.LOADING);

                // Get info about what to load from the
                // intent's extras.
                final String loadFilename =
                        intent.getStringExtra(PARAM_FILENAME);
				// When PARAM_MAX_AGE_MILLISECS is absent the limit is one day; createLoadIntent
				// always sets 0 to skip the check.
				final long maxAgeInMilliseconds =
                        intent.getLongExtra(PARAM_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                // A null or empty filename skips loading and ends in ERROR_LOADING.
                if (loadFilename != null &&
                    !"".equals(loadFilename)) {
                    final Playlist loadedPlaylist =
                            loadPlaylist(loadFilename,
										maxAgeInMilliseconds);
                    // A cancel from onStartCommand can show up as the flag, a cancelled loader or
                    // a cancelled expander; any one of them turns the outcome into
                    // CANCELLED_LOADING even when a playlist was read.
                    if (!cancelled &&
                        (loader == null ||
                         !loader.isCancelled()) &&
                        (expander == null ||
                         !expander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            // Broadcast info about the playlist's contents.
                            broadcastPlaylistLoaded(loadFilename, loadedPlaylist);
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This status is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra(PARAM_STATUS,
                                    status.name());
                            broadcastIntent.putExtra(PARAM_FILENAME,
                                    loadFilename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(loadFilename,null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFilename,null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Starts from the static playlist left by a previous LOAD or EXPAND; without one
                // the intent ends in ERROR_EXPANDING with no ids in the error broadcast.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist toExpand = loadedPlaylist;
                if (toExpand != null) {
                    String loadedPlaylistId = toExpand.id;
                    Playlist newPlaylist = null;
                    // Each of the four IDs must name a string-array resource, since getStringArray
                    // is called with whatever is supplied, the default 0 included.
                    final int tracksResId =
                            intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                    final String saveFilename =
                            intent.getStringExtra(PARAM_FILENAME);
                    // An empty filename always disables the save; a null one leaves the choice to
                    // PARAM_SAVE_AFTER_EXPANDING. Example: flag true and filename "" gives no
                    // save; flag true and filename null reaches savePlaylist, which sends an
                    // ERROR_SAVING broadcast after the EXPANDED one.
                    final boolean saveAfterExpanding =
                            "".equals(saveFilename) ?
                                    false :
                                    intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toExpand.id);
                        return;
                    } else if (toExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the loaded playlist's id and title and
                            // copies its basePath, description, author and artwork; addTracks then
                            // takes the four resource arrays and build returns the new playlist.
                            this.expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(tracksResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.basePath = toExpand.basePath;
                                this.expander.description = toExpand.description;
                                this.expander.author = toExpand.author;
                                this.expander.artwork = toExpand.artwork;
                                newPlaylist =
                                        this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that reached the expander while it ran wins over a built playlist
                    // and is reported as CANCELLED_EXPANDING under the original id.
                    if (this.expander != null &&
                            this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Tell the audio service which playlist has been expanded.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            // Broadcast info about the playlist's contents.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist makes a following EXPAND or SAVE work
                            // on the expanded version.
                            loadedPlaylist = newPlaylist;
                            broadcastIntent.putExtra(PARAM_PLAYLIST_ID,
                                    newPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The chained save runs in this same worker call after the EXPANDED
                        // broadcast, so listeners see EXPANDED before SAVED or the save error.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,loadedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist; with no loaded playlist savePlaylist
                // turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist toSave = loadedPlaylist;
                final String filename =
                        intent.getStringExtra(PARAM_FILENAME);
                savePlaylist(toSave,filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancels are handled in onStartCommand().
            }
        }
    }
	
    /**
     * Runs on the main thread for every start, before super queues the intent, which is how a
     * cancel reaches a load or expansion already running on the worker thread. The CANCEL intent
     * is still passed to super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand is called every time the service
        // is started.
        // Here we check whether a cancel is being delivered.
        // If so set 'cancelled' to true.
        if ((intent != null) &&
            (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            // Cancel any ongoing load.
            if (loader != null)
                loader.state =
                  Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent,flags,startId);
    }
	
	// Helper method to broadcast info about the playlist's contents.
    private void broadcastPlaylistLoaded(String loadFilename,
										Playlist loadedPlaylist) {
		if (loadedPlaylist != null) {

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1590745926_7bab128b3f_PlaylistManager.loadedPlaylist = loadedPlaylist;
			broadcastIntent.putExtra(PARAM_FILENAME,
					loadFilename);
			broadcastIntent.putExtra(PARAM_PLAYLIST_ID,
					loadedPlaylist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
    }
	
}
