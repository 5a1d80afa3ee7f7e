/*
 * Keeps one playlist for the player across service requests. A load reads a file into the static
 * currentPlaylist, an expand builds a larger playlist from it out of string-array resources, and a
 * save writes whichever playlist is current, so EXPAND and SAVE need a prior LOAD, EXPAND or
 * setCurrentPlaylist in the same process. Every step records a PlaylistStatus both in a field and
 * in a private preferences file, and the static readStoredStatus and is* helpers read that file
 * from any component. Successful loads and expands reach AudioService first and are then announced
 * as local broadcasts.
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
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread and reports
 * each outcome as a local broadcast. CANCEL is acted on in onStartCommand on the main thread, so
 * it can reach a request that is still running.
 */
public class Audioplayer_1590740625_a925402d90_PlaylistManager extends IntentService {
	/**
	 * All four action names begin with getPrefix(). Only the intent action decides which branch of
	 * onHandleIntent runs, and CANCEL is also caught earlier in onStartCommand.
	 */
	private static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.action.CANCEL";

	/**
	 * The EXTRA_ names share a prefix that is not tied to this manager. It is the same prefix the
	 * player screen returns from playlistExtraPrefix.
	 */
	private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Public so that receivers can read the status name carried by not-loaded and error
	 * broadcasts, and the playlist id carried by loaded, expanded and expand-error broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * When a LOAD intent lacks this extra, onHandleIntent uses one day. createLoadIntent always
	 * sets it to 0, which turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * for a matching action see them. Each one also carries CATEGORY_DEFAULT.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.broadcast.ERROR";

	/**
	 * This private preferences file holds only the STATUS entry. The entry outlives the service
	 * instance, so the last stored status can still be read after the service stops.
	 */
	private static final String PREFERENCES_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager";

	/**
	 * Shared across the process. It holds the playlist from the last successful load or expand,
	 * and EXPAND and SAVE both start from it.
	 */
	private static Playlist currentPlaylist;
	private static final String STATUS = "STATUS";

	/**
	 * Matches the prefix of every ACTION_ and broadcast name here, and the value the player screen
	 * returns from playlistActionPrefix.
	 */
	public static String getPrefix() {
		return "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.";
	}

	/**
	 * Obtained in onCreate, which runs before any onHandleIntent, so every broadcast helper can
	 * use it.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * After each setStatus this holds the same value as the stored entry. onDestroy reads it to
	 * decide whether to leave a save running.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStoredStatus (ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets other code supply the base playlist for a later EXPAND or SAVE without a LOAD, since
	 * both read currentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns an explicit intent for this service, and nothing runs until it is passed to
	 * startService. A null or empty file name is answered in the LOAD branch with ERROR_LOADING
	 * and an error broadcast.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1590740625_a925402d90_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, playlistFileName);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}

    /**
     * Loads a playlist from a file
     */
	private Playlist loadPlaylist (String fileName, long maxAgeInMilliSecs) {
		// The loader is kept in the volatile field rather than a local so that CANCEL in
		// onStartCommand, or onDestroy, can mark it cancelled while load runs.
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;

		if (playlistFile != null) {
			try {
				// The time is taken before the load, so the age is measured from when the load
				// started.
				long time = System.currentTimeMillis();
				playlistFile.load(Audioplayer_1590740625_a925402d90_PlaylistManager.this, fileName);
				// A failed load leaves the result null, so onHandleIntent later sends
				// PLAYLIST_NOT_LOADED with ERROR_LOADING as its status.
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled load neither reads the file nor changes the status. The status stays
				// LOADING until onHandleIntent sets CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// A negative age means the file's timestamp is later than now, and it counts
					// as stale. For example, with a limit of 86400000 and a timestamp 90000000 ms
					// old, the age exceeds the limit and the status becomes STALE.
					long age = time - playlistFile.timestamp;
					// NB A maximum age that is not positive means no age limit
					if (maxAgeInMilliSecs > 0 && (age < 0 || age > maxAgeInMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// If read throws an IOException, FRESH is never set, and the catch below
						// sets ERROR_LOADING and returns a null result.
						playlist = playlistFile.read(Audioplayer_1590740625_a925402d90_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is an IOException, so this clause must come first for a
				// missing file to report NOT_FOUND rather than ERROR_LOADING.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			// errorStatus is still UNKNOWN only when neither catch ran, so a successful, stale or
			// cancelled load keeps the status set above.
			if (errorStatus != PlaylistStatus.UNKNOWN) {
				setStatus(errorStatus);
			}
		}
		return playlist;
	}

    /**
     * Saves the given playlist to the specified file
     */
	private void savePlaylist (Playlist playlist, String fileName) {
		// A null playlist, or a null or empty name, skips the save and falls through to
		// ERROR_SAVING without setting SAVING here.
		if (playlist != null && fileName != null &&  !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(Audioplayer_1590740625_a925402d90_PlaylistManager.this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached both for invalid input and for an IOException during the save. The error
		// broadcast carries the name as given, which may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}


	public Audioplayer_1590740625_a925402d90_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audioplayer_1590740625_a925402d90_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, but a load is cancelled. A started or running
		// expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			// Setting the state field directly is how this class cancels a loader, both here and
			// in onStartCommand.
			if (playlistFile != null) {
				if (playlistFile.isRunning() || playlistFile.isPending()) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status, even during the save that follows an
		// expand.
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

    /**
     * @param intent the Intent supplied to Context.startService(Intent). This may be null.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and leaves the status unchanged.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so that isLoading is true for the whole request, including the
				// file-name check below.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// 24 * 3600 * 1000 = 86400000 ms, which is one day and fits in int arithmetic. It
				// applies only when the intent has no EXTRA_MAX_AGE_MILLISECS.
				long oneDay = 24 * 3600 * 1000;
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, oneDay);
				// An empty name is treated like a missing one, and loadPlaylist is never called.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked after loading because CANCEL can arrive through
					// onStartCommand while loadPlaylist runs. A cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if (!cancelled && ((playlistFile == null || !playlistFile.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled()))) {
						// broadcastPlaylistLoaded also makes this playlist the currentPlaylist
						// that later EXPAND and SAVE requests use.
						if (playlist != null) {
							broadcastPlaylistLoaded(fileName, playlist);
						} else {
							// The broadcast carries the current status, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing loaded.
							broadcastPlaylistNotLoaded(fileName);
						}
					} else {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;
				// Expansion starts from currentPlaylist. Without an earlier load or expand, it
				// ends in ERROR_EXPANDING.
				Playlist basePlaylist = currentPlaylist;
				// This id stays null when there is no base playlist, so that error broadcast
				// carries only the status.
				String basePlaylistId = null;
				if (basePlaylist != null) {
					basePlaylistId = basePlaylist.id;
					// Each id must name a string-array resource. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, including the
					// default 0.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only "" disables saving here. A null file name still allows it, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = (!"".equals(fileName) ?
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
					Playlist playlist = null;
					// Once a CANCEL arrives, cancelled stays true for the rest of this instance,
					// so an EXPAND queued after it ends here without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the volatile field so that a CANCEL arriving while tracks
							// are added can call cancel on it.
							playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								// The base playlist's metadata is copied so the built playlist
								// keeps it.
								playlistExpander.description = basePlaylist.description;
								playlistExpander.artwork = basePlaylist.artwork;
								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build wins over a playlist that was built anyway, and
					// currentPlaylist then keeps the base playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the EXPANDED broadcast goes out.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							// This replaces currentPlaylist with the expanded playlist, so a later
							// SAVE writes the expanded one.
							broadcastPlaylistExpanded(playlist);
						}
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// before SAVING and SAVED.
						if (saveAfterExpanding) {
							// If this save fails, an error broadcast with ERROR_SAVING follows the
							// EXPANDED one, while currentPlaylist already holds the expanded
							// playlist.
							savePlaylist(playlist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				} else {
					// With no base playlist, the request ends with only the status in the error
					// broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set before savePlaylist checks its input, so isSaving is true even for a request
				// that then fails with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				// This is whatever the last successful load or expand left, or what
				// setCurrentPlaylist set. If it is null, the save ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Actions are performed in onStartCommand(Intent, int, int)
			}
		}
	}

	/**
	 * @param intent The Intent supplied to Context.startService(Intent), as given.  This
     * 				 may be null if the service is being restarted after
     *         		 its process has gone away, and it had previously returned anything
     *          	 except START_STICKY_COMPATIBILITY.
     * @param flags Additional data about this start request.  Currently either
     *  			0 or {@link #START_FLAG_REDELIVERY} or {@link #START_FLAG_RETRY}.
     * @param startId A unique integer representing this specific request to
     *  			  start.  Use with stopSelfResult(int).
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The loader and expander of the running request are reached through the volatile
				// fields. super.onStartCommand below still queues this intent, and onHandleIntent
				// ignores it.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf asks the service to stop, which leads to onDestroy and another cancel
				// of whatever is still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * All status changes go through here, so the field and the stored entry move together.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The status is also persisted so readStoredStatus can see it from other components.
		status = newStatus;
		saveStatus(STATUS, status);
	}

	/**
	 * Each call overwrites the single entry under the given name. A null preferences object or
	 * editor skips the write without error.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously on the worker thread, so the stored status is in
				// place before the broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Nothing is sent for a null playlist. Otherwise currentPlaylist is replaced even when no
	 * receiver is registered.
	 */
	private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so receivers can read it through
			// getCurrentPlaylist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Unlike the loaded broadcast, this one leaves currentPlaylist unchanged.
	 */
	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();

			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Carries only the file name. In both the SAVE branch and the save after an expand, the
	 * playlist written is currentPlaylist.
	 */
	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();

		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Both values are optional. Load errors carry the file name and expand errors carry the
	 * playlist id.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// The status extra is always present and tells failures apart: ERROR_LOADING,
		// CANCELLED_LOADING, ERROR_EXPANDING, CANCELLED_EXPANDING or ERROR_SAVING.
		Intent intent = new Intent();

		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
        if (playlistId != null) {
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

		broadcastManager.sendBroadcast(intent);
	}
}
