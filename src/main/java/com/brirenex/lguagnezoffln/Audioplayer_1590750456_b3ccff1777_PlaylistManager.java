/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * chosen by the action string of each incoming intent. Each step records a PlaylistStatus both in
 * a field and in private shared preferences, so the static queries such as isLoading can report
 * progress to other components without binding to the service. Results go out as local broadcasts.
 * The static currentPlaylist links the steps: a load or expand replaces it, and expand and save
 * read it, so those two need an earlier load or setCurrentPlaylist. A cancel intent is caught in
 * onStartCommand on the main thread before it is queued; it flags cancellation and stops the
 * loader or expander in progress.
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

public class Audioplayer_1590750456_b3ccff1777_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared by every instance of the service and by the static accessors, and it
	 * keeps its value within the process after a service instance is destroyed.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set in onCreate; every broadcast method dereferences it.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * In-memory copy of the last status; setStatus keeps it equal to the persisted value, and the
	 * broadcasts read it for their status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent in onStartCommand, and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;

	/**
	 * Doubles as the prefix for the action and broadcast strings; the extras use their own prefix
	 * instead.
	 */
	private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590750456_b3ccff1777.PlaylistManager";

	private static final String ACTION_PREFIX = PREFS_NAME + ".action.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";

	private static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	private static final String BROADCAST_PREFIX = PREFS_NAME + ".broadcast.";
	private static final String PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	private static final String ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String PLAYLIST_STATUS_KEY = "STATUS";

	/**
	 * 24 * 3600 * 1000 = 86,400,000, which fits in int arithmetic before widening to long; it is
	 * the max age used when a load intent carries none.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 3600 * 1000;

	public Audioplayer_1590750456_b3ccff1777_PlaylistManager() {
		super("Audioplayer_1590750456_b3ccff1777_PlaylistManager");
	}

	/**
	 * The name passed to getSharedPreferences.
	 */
	public static String getPrefsName() {
		return PREFS_NAME;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1590750456_b3ccff1777_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An explicit 0 replaces the one-day default read in onHandleIntent, so loads started from
		// this intent never end as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, cancelled or failed. The cancelled
	 * case leaves the status unchanged; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		PlaylistStatus newStatus;
		Playlist playlist = null;

		// Kept in the field so a cancel or onDestroy on the main thread can mark this loader
		// cancelled mid-load.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {

			try {

				// Taken before loading, so the age is measured from when the request started.
				long now = System.currentTimeMillis();

				loader.load(this, filename);
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				if (loader.isCancelled() || loader.hasFailed()) {
					return playlist;
				}

				// Example: with the one-day default of 86,400,000 ms, a file stamped 90,000,000 ms
				// ago is stale; a timestamp in the future gives a negative age and is stale as
				// well.
				long ageMillisecs = now - loader.timestamp;

				// A max age of zero or less accepts any saved playlist
				if ((maxAgeMillisecs > 0L)
						&& ((ageMillisecs < 0L) || (ageMillisecs > maxAgeMillisecs))) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				// Read only after the age check, so a stale file never becomes a playlist.
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);

				// AudioService is told about the playlist here, before onHandleIntent sends the
				// PLAYLIST_LOADED broadcast.
				AudioService.onPlaylistLoaded(playlist);
			}
			catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
				setStatus(newStatus);
			}
			catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(newStatus);
			}
		}

		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);

		if ((sharedPreferences != null)
				&& sharedPreferences.contains(PLAYLIST_STATUS_KEY)) {
			// Stored in shared preferences, so the value reflects the last write by any instance;
			// Enum.valueOf throws IllegalArgumentException if the string names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(sharedPreferences.getString(
					PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		// Null or empty input fails at once; with a null filename the error broadcast carries no
		// filename extra.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {

			setStatus(PlaylistStatus.SAVING);

			// Replaces the shared loader, and while the status is SAVING, onDestroy leaves this
			// one running instead of cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader != null) {

				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Sent only after save returns without an IOException.
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		// Field first, then preferences; broadcastError reads the field, so callers set the status
		// before broadcasting.
		this.status = status;
		writeStatus(PLAYLIST_STATUS_KEY, this.status);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus status) {

		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the caller goes on
				// to broadcast.
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A loader in the middle of a save is not cancelled, so destroying the service does not
		// cut off a save.
		if ((status != PlaylistStatus.SAVING) && (loader != null)
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// Stored before the filename is checked, so even an invalid request passes through
				// LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Without this extra the age limit is one day; createLoadIntent overrides it with
				// 0.
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					Playlist playlist = loadPlaylist(filename,
							maxAgeMillisecs);

					// Cancellation wins over a result: a playlist that finished loading before the
					// check is still discarded.
					if (cancelled || ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending, so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}

					} else {
						Intent i = new Intent();
						i.setAction(PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status left by loadPlaylist, such as NOT_FOUND, STALE or
						// ERROR_LOADING, tells receivers why nothing loaded.
						i.putExtra(EXTRA_STATUS, this.status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(i);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Works on whatever the last load, expand or setCurrentPlaylist stored.
				Playlist sourcePlaylist = currentPlaylist;

				String playlistId = null;

				Playlist expandedPlaylist = null;

				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {

					playlistId = sourcePlaylist.id;
					// Each missing resource-id extra reads as 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;

					// A null filename passes this test, and if the save flag is set, savePlaylist
					// then ends in ERROR_SAVING; only an empty string turns saving off.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {

						Resources r = getResources();

						if (r != null) {

							expander = new Playlist.PlaylistExpander(
									sourcePlaylist.id, sourcePlaylist.title);

							if (expander != null) {

								String[] trackTypes = r
										.getStringArray(trackTypesResId);

								String[] trackFiles = r
										.getStringArray(filesResId);

								String[] trackTitles = r
										.getStringArray(titlesResId);

								String[] trackDescriptions = r
										.getStringArray(descriptionsResId);

								// The expander gets the source playlist's metadata before the
								// resource tracks are added and the playlist is built.
								expander.title = sourcePlaylist.title;
								expander.author = sourcePlaylist.author;
								expander.description = sourcePlaylist.description;
								expander.artwork = sourcePlaylist.artwork;

								expandedPlaylist = expander.addTracks(trackFiles,
										trackTitles, trackDescriptions,
										trackTypes).build();
							}
						}
					}

					// A cancel that arrives during addTracks or build shows up here through the
					// expander and is reported in place of the result.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {

						// Order: status, AudioService, broadcast, then an optional save that moves
						// the status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(i);
						}

						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

			} else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);

				// Saves the shared current playlist; when none is set, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Audioplayer_1590750456_b3ccff1777_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread before the intent is queued, so a cancel reaches work the worker
		// thread is still busy with.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {

			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// Ending the service leads to onDestroy and its own cancel checks.
			stopSelf();
		}
		
		// The cancel intent is still queued and reaches onHandleIntent, where the CANCEL branch
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
