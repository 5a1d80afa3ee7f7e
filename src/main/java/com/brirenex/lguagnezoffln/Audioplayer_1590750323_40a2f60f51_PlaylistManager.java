/*
 * Runs playlist LOAD, SAVE and EXPAND requests sent as explicit intents to this service and
 * reports each outcome through local broadcasts. The playlist these requests work on is held in
 * the static currentPlaylist: a successful load or expand replaces it, and SAVE and EXPAND read
 * it, so an EXPAND or SAVE needs a prior LOAD or a call to setCurrentPlaylist. Every status change
 * goes through setStatus, which also writes it to shared preferences. This lets the static query
 * helpers read the last status from any context. CANCEL is handled on the main thread by flagging
 * the loader and expander held in fields, which the worker thread checks after its work returns.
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

/**
 * Runs load, save and expand requests one at a time on the IntentService worker thread. Results go
 * out as local broadcasts, and the status is kept in shared preferences so other components can
 * query it.
 */
public class Audioplayer_1590750323_40a2f60f51_PlaylistManager extends IntentService {

	/**
	 * Actions for intents and broadcasts are built from this prefix. getActionPrefix() exposes it
	 * so receivers can match the broadcast names.
	 */
	private static final String ACTION_PREFIX = 
			"com.brirenex.lguagnezoffln.Audioplayer_1590750323_40a2f60f51" + ".PlaylistManager.";

	/**
	 * Keys built from this prefix are used both on incoming request intents and on outgoing
	 * broadcasts. For example, FILENAME is read from LOAD intents and also put on LOADED,
	 * NOT_LOADED, SAVED and ERROR broadcasts.
	 */
	private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";

	/**
	 * There is a single preference key, so each setStatus overwrites it and only the latest status
	 * is kept.
	 */
	private static final String STATUS_KEY = "STATUS";

	// Status values.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Data.
	private volatile boolean cancelled = false; 	// Cancelled flag.
	/**
	 * Static, so it outlives each intent and service instance. SAVE and EXPAND read it, and only a
	 * successful load or expand replaces it.
	 */
	private    static Playlist currentPlaylist;
	/**
	 * Assigned in onCreate. Every broadcast method depends on it, so it must be set before
	 * onHandleIntent runs.
	 */
	private    LocalBroadcastManager broadcastManager;

	// Sub-tasks.
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Only EXPAND assigns this. onStartCommand, onDestroy and the LOAD cancellation check also
	 * read it.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/* Intent actions. */
	private static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/* Intent data keys. */
	private static final String EXTRA_FILENAME            = EXTRA_PREFIX +     "FILENAME";
	private static final String EXTRA_STATUS              = EXTRA_PREFIX +     "STATUS";
	private static final String EXTRA_PLAYLIST_ID         = EXTRA_PREFIX +     "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID        = EXTRA_PREFIX +     "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID       = EXTRA_PREFIX +     "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +     "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX +     "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +    "SAVE_AFTER_EXPANDING";
	/**
	 * Read with getLongExtra, so an intent without this extra gets the one-day default in
	 * onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS   = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	/* Activity actions. */
	private static final String ACTION_PLAYLIST_SAVED    = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED   = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR             = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Creates an Intent configured to LOAD a playlist from a file.
	 * 
	 */
	static Intent createLoadIntent(Context c, String fileName) {
		// The explicit component makes the intent go to this service, and the action selects the
		// LOAD branch in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null, c,
				Audioplayer_1590750323_40a2f60f51_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of zero skips the age check in load(). Without this extra, onHandleIntent
		// would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1590750323_40a2f60f51_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1590750323_40a2f60f51_PlaylistManager");
	}

	/**
	 * Loads a playlist from a file.
	 * 
	 * @param fileName
	 *            The name of the playlist file to be loaded.
	 * @param maxAgeMillisecs
	 *            The maximum age of the playlist file in milliseconds. A
	 *            playlist older than this will not be loaded and the status
	 *            is set to {@link PlaylistStatus#STALE}. If
	 *            {@code <= 0}, the age is not taken into account.
	 * 
	 * @return The loaded {@link Playlist} instance, or {@code null}.
	 */
	private Playlist load(String fileName, long maxAgeMillisecs) {

		// Stays null on every path except a successful read, so a null result covers failed,
		// stale, missing and cancelled loads alike.
		Playlist playlist = null;

		// Kept in a field so onStartCommand and onDestroy can mark it cancelled while load runs on
		// the worker thread.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {

			try {

				// Taken before opening, so the age is measured from when the load began.
				long now = System.currentTimeMillis();
				// The age check below reads loader.timestamp only after this call returns. A
				// failure can show up either through hasFailed or as a thrown IOException.
				loader.load(this, fileName);
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				// Return immediately for cancelled or failed loaders.
				if (loader.isCancelled() || loader.hasFailed()) {
					// Returns null without changing the status further.
					return playlist;
				}

				// Example: with maxAge 86400000 (one day), a file stamped 90000000 ms before now
				// is STALE. A negative age, from a timestamp in the future, is STALE too.
				long loaderAgeMillisecs = now - loader.timestamp;

				// Check file age.
				if (maxAgeMillisecs > 0) {
					if (loaderAgeMillisecs < 0
							|| loaderAgeMillisecs > maxAgeMillisecs) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}

				// FRESH is set only if read returns without throwing. If read throws, the catch
				// blocks set the status instead.
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);

				// AudioService is notified here, before onHandleIntent checks for cancellation and
				// before the LOADED broadcast is sent.
				AudioService.onPlaylistLoaded(playlist);

			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must stay first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		// This preferences name must match the one in saveStatus.
		SharedPreferences prefs = 
				context.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590750323_40a2f60f51" + ".PlaylistManager", Context.MODE_PRIVATE);
		// The contains check keeps UNKNOWN when nothing was stored, so the getString default is
		// only a formality.
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				String statusString = prefs.getString(STATUS_KEY,
						PlaylistStatus.UNKNOWN.name());
				s = PlaylistStatus.valueOf(statusString);
			}
		}

		return s;
	}

	/**
	 * Receivers use this prefix to build the broadcast action names they filter for.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Lets other code set the playlist that a later SAVE or EXPAND works on, without going through
	 * a LOAD intent.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name fails with ERROR_SAVING and an error broadcast,
	 * without writing anything.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {

		if (playlist == null ||
				fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// SAVE already set SAVING, but the EXPAND path arrives here with EXPANDED, so it is set
		// again.
		setStatus(PlaylistStatus.SAVING);

		// Stored in the shared field, so onDestroy sees SAVING and leaves this write running.
		loader = new Playlist.PlaylistLoader(playlist);

		if (loader == null) {
			return;
		}

		try {
			// A thrown IOException falls through to the ERROR_SAVING path below. On success the
			// method returns before reaching it.
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(fileName);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If we're still here it means some error has occurred.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit() writes synchronously, so the static status queries see the change at once.
	 * broadcastError reads this field, so set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	saveStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String fileName) {
		// Sent through LocalBroadcastManager, so only receivers registered in this app's process
		// get it. CATEGORY_DEFAULT is added to every broadcast here.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broadcastIntent);		
	}

    /**
     * Uses the same preference file name as getStatus, so the static helpers read what this
     * writes.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs = 
    			getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590750323_40a2f60f51" + ".PlaylistManager", Context.MODE_PRIVATE);

    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			// Stores the enum name, which is the form getStatus passes to valueOf when reading
    			// it back.
    			editor.putString(key, status.name());
    			editor.commit();
    		}
    	}

    }

	/**
	 * The broadcast carries the current status name. The file name and playlist id are added only
	 * when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);		
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status rather than the instance field. They need no reference
	 * to the service and return the last stored value even after it has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.LOADING   ||
			   s == PlaylistStatus.EXPANDING ;
    }

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING   ||
			   s == PlaylistStatus.EXPANDING;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any intent reaches onHandleIntent, so broadcasts from the worker thread
		// always have a manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is cancelled unless a save is in progress. The expander is cancelled whenever it is
	 * pending or running.
	 */
	@Override
	public void onDestroy() {

		// Cancel any work in progress.
		if (status != PlaylistStatus.SAVING) {
			// A running save is left alone here, so the file write can finish.
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					// The state is set directly. The worker thread sees it through isCancelled
					// after load returns.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * CANCEL is acted on in onStartCommand on the main thread, so it can interrupt the intent
	 * running here instead of waiting in the queue.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent is ignored without touching the status.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {

			// Set status.
			setStatus(PlaylistStatus.LOADING);

			// Get intent data.
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is missing. createLoadIntent always passes 0.
			long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 
					DateUtils.DAY_IN_MILLIS);

			// An empty or missing name is rejected after LOADING is set. The status therefore goes
			// LOADING then ERROR_LOADING, and an error broadcast is sent.
			if (fileName == null || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
				return;
			}

			// Load the playlist, then send a broadcast with the result.
			Playlist playlist = load(fileName, maxAgeMillisecs);

			// Checked after load, because onStartCommand may set these flags from the main thread
			// meanwhile. Cancellation wins even when a playlist was read.
			if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}

			if (playlist != null) {

				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist already see the loaded playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

			} else {
				// The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				broadcastManager.sendBroadcast(broadcastIntent);
			}

		} else if (ACTION_SAVE.equals(action)) {

			// Set status.
			setStatus(PlaylistStatus.SAVING);

			// A missing file name is passed through as null. savePlaylist then reports
			// ERROR_SAVING with an error broadcast.
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);

			// Saves whatever currentPlaylist holds when this intent runs, not when it was queued.
			savePlaylist(currentPlaylist, fileName);


		} else if (ACTION_EXPAND.equals(action)) {

			// Set status.
			setStatus(PlaylistStatus.EXPANDING);

			// A snapshot, so a change to currentPlaylist during expansion does not affect this
			// run.
			final Playlist sourcePlaylist = currentPlaylist;

			if (sourcePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// Kept in a local so the cancellation and failure broadcasts below can carry the
			// source playlist's id.
			String playlistId = sourcePlaylist.id;

			// 0 is used when an extra is missing. getStringArray throws
			// Resources.NotFoundException for id 0, so all four ids must be supplied.
			int filesResId        = 0;
			int titlesResId       = 0;
			int descriptionsResId = 0;
			int trackTypesResId   = 0;

			filesResId           = intent.getIntExtra(EXTRA_FILES_RES_ID, filesResId);
			titlesResId          = intent.getIntExtra(EXTRA_TITLES_RES_ID, titlesResId);
			descriptionsResId    = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, descriptionsResId);
			trackTypesResId      = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, trackTypesResId);

			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// A null file name passes this check. savePlaylist then rejects it with ERROR_SAVING.
			final boolean saveAfter = !"".equals(fileName) 
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// Expand what we've got.
			Playlist playlist = null;
			// Checked before any resource arrays are read. Once a CANCEL has reached this
			// instance, every later EXPAND it handles ends here with CANCELLED_EXPANDING.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sourcePlaylist.id);
				return;
			} else if (sourcePlaylist != null) {

				Resources res = getResources();

				if (res != null) {

					// Built from the source playlist's id and title. Author and artwork are copied
					// onto it below, before build.
					expander = new Playlist.PlaylistExpander(
							sourcePlaylist.id, sourcePlaylist.title);

					if (expander != null) {

						// An unknown id makes any of these calls throw
						// Resources.NotFoundException, which this method does not catch. In that
						// case the status stays EXPANDING and no broadcast is sent.
						String [] filesArray        = res.getStringArray(filesResId);
						String [] titlesArray       = res.getStringArray(titlesResId);
						String [] descriptionsArray = res.getStringArray(descriptionsResId);
						String [] trackTypesArray   = res.getStringArray(trackTypesResId);

						expander.author = sourcePlaylist.author;
						expander.artwork = sourcePlaylist.artwork;
						playlist = expander
								.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
								.build();

					}

				}

			}

			// The expander may have been cancelled from onStartCommand or onDestroy while
			// addTracks and build ran. A cancelled expander wins even if a playlist was built.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}


			if (playlist != null) {

				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told before currentPlaylist is replaced and before the EXPANDED
				// broadcast goes out.
				AudioService.onPlaylistExpanded(playlist);

				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaced before the broadcast, so receivers and a following SAVE see the
					// expanded playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

				// Runs after the expanded broadcast, so the status goes EXPANDED, then SAVING,
				// then SAVED or ERROR_SAVING.
				if (saveAfter) {
					// Save the expanded playlist if requested.
					savePlaylist(playlist, fileName);
				}

			} else {
				// Reached when getResources returned null, so no playlist was built.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}

		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand().
			;
		}

	}

	/**
	 * Sets the volatile flags that the worker thread polls, then stops the service. The cancelled
	 * flag stays set for the life of this instance. The CANCEL intent is still queued, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {

				// This runs on the main thread while the worker may be inside load or expansion.
				// The worker sees these flags only in the checks made after that work returns.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// IntentService quits its worker looper when the service is destroyed. Intents
				// still queued behind the running one are then not handled.
				stopSelf();

			}

		}

		// Every intent, CANCEL included, is still handed to super, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}	

}
