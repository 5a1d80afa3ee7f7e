/*
 * Loads, expands and saves playlists for another player screen on the IntentService worker thread,
 * one request at a time in arrival order, while a CANCEL intent is intercepted on the main thread.
 * A LOAD fills the static currentPlaylist, a later EXPAND uses it as its base and replaces it with
 * the built playlist, and a SAVE writes out whatever it holds. Each step records a PlaylistStatus
 * in a field for the broadcasts and in a private preferences file for readStatus and the is*
 * helpers. AudioService learns of loaded and expanded playlists before their local broadcast is
 * sent.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving Playlists
 * asynchronously off UI thread.
 * 
 * The PlaylistManager broadcasts its progress and the final result to any
 * registered BroadcastReceiver. Other methods allow to set and read the status
 * from SharedPreferences.
 */
public class Audioplayer_1590740772_2f2f4b2786_PlaylistManager extends IntentService {

	// Defining some actions

	// LOAD
	private static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.action.LOAD";

	// EXPAND
	private static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.action.EXPAND";

	// SAVE
	private static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.action.SAVE";

	// CANCEL
	private static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.action.CANCEL";

	// Broadcast actions

	// LOAD BROADCASTS
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Carries the current status name in EXTRA_STATUS, plus the filename and playlist id when
	 * known.
	 */
	private static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.broadcast.ERROR";
	/**
	 * Sent after an uncancelled LOAD that produced no playlist, with the status and the file name
	 * as extras.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	// SAVE BROADCAST
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// EXPAND BROADCAST
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	// Parameters for LOAD Action
	private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
	/**
	 * Must be put as a long, as newLoadIntent does with 0L. getLongExtra ignores a value stored as
	 * an int and falls back to its default.
	 */
	private static final String EXTRA_MAXAGE = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Parameters for EXPAND Action
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Like FILES_RES_ID, each of these must name a string-array resource, which EXPAND reads with
	 * getStringArray.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Honoured only when the same intent has a non-empty file name. It defaults to false.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Broadcast extras
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * These keys are private here, so receivers must match the same key strings to read the
	 * extras.
	 */
	private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
	
	/**
	 * Every ACTION_ and BROADCAST_ name in this class starts with this prefix; the EXTRA_ names do
	 * not.
	 */
	public static String getActionPrefix() {
	  return "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager.";
	}

	// Preferences file and keys for its entries
	private static final String PREF_FILENAME = "com.brirenex.lguagnezoffln.Audioplayer_1590740772_2f2f4b2786.PlaylistManager";
	/**
	 * This is the only key stored in PREF_FILENAME. putStatus writes it and readStatus reads it.
	 */
	private static final String PREF_STATUS_KEY = "STATUS";

	/**
	 * Set in onCreate, before any onHandleIntent, so every broadcast from the worker thread can
	 * use it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Static because IntentService stops itself once its queue is empty, so this field is what
	 * carries a loaded playlist to a later EXPAND or SAVE.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * After each setStatus this mirrors the stored entry. onDestroy reads it to spare a save in
	 * progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in fields so that a CANCEL in onStartCommand, or onDestroy, can reach the loader or
	 * expander of the request being handled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1590740772_2f2f4b2786_PlaylistManager() {
		  // The name is given to the worker thread.
		  super("Audioplayer_1590740772_2f2f4b2786_PlaylistManager");
	}

	/**
	 * Creates a new Intent for the ACTION_LOAD action with the given filename
	 * and no age limit.
	 * 
	 * @see Context
	 */
	static Intent newLoadIntent(Context context, String filename) {
		// Returns an explicit intent for this service, and nothing runs until it is passed to
		// startService.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590740772_2f2f4b2786_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns the age check in loadPlaylist off; leaving the extra out would apply the 24 h
		// default instead.
		intent.putExtra(EXTRA_MAXAGE, 0L);
		return intent;
	}

	/**
	 * Does the actual playlist loading <br />
	 * Set status accordingly.
	 * 
	 * @param [in]filename
	 *            Filename to load Playlist from
	 * @param [in]maxAgeMillis
	 *            Limit to playlist age (0 for none)
	 * @return Loaded playlist if succeeded, else null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		// savePlaylist reuses this field, so after a save it holds the save's loader instead.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}

		try {
			// Taken before open(), so the time open() itself needs does not count towards the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			// ERROR_LOADING is set here, and the next check then returns null with that status.
			if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

			// A cancelled open leaves status untouched and null is returned; a failed one is
			// ERROR_LOADING.
			if (loader.isCancelled() || loader.hasFailed()) {
				return playlist;
			}

			long age = now - loader.timestamp;
			// A timestamp in the future (age < 0) is stale too. With a limit of 86400000 and a
			// file written 25 h ago, age is 90000000, so STALE and null.
			if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			// Reached only for a load that was not cancelled, did not fail and is not stale.
			playlist = loader.read(this);

			setStatus(PlaylistStatus.FRESH);
			// AudioService hears of the playlist before onHandleIntent broadcasts PLAYLIST_LOADED.
			AudioService.onPlaylistLoaded(playlist);

		} catch (FileNotFoundException e) {
			// Caught before IOException, its superclass; the reverse order does not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Reads current status from SharedPreferences.
	 * 
	 * @see Context
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_STATUS_KEY)) {
			// A stored name that is no PlaylistStatus constant makes valueOf throw
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Sets the base for a later EXPAND or SAVE without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Does the actual playlist saving <br />
	 * Set status accordingly.
	 * 
	 * @param [in]playlist
	 *            Playlist to save
	 * @param [in]filename
	 *            Filename to save Playlist to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Neither invalid-input path sets SAVING or touches loader.
		if (null == playlist) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		if ((filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Stored in the shared loader field where onDestroy finds it. With the status at SAVING,
		// onDestroy leaves it running.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		
	    try {
	      loader.save(this, filename);
	      setStatus(PlaylistStatus.SAVED);
	      // Only the success path broadcasts PLAYLIST_SAVED. Every failure goes through
	      // broadcastError instead.
	      broadcastSaved(filename);
	    } catch (IOException e) {
	      e.printStackTrace();
	      setStatus(PlaylistStatus.ERROR_SAVING);
	      broadcastError(filename, null);
	    }
	    
	}

	private void setStatus(PlaylistStatus status) {
		// The field feeds this instance's broadcasts; the preference feeds the static is* checks.
		this.status = status;
		putStatus(PREF_STATUS_KEY, status);
	}

	/**
	 * Overwrites the single entry under key. A null preferences object or editor skips the write.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);

		if (prefs == null) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, status.name());
			// commit() writes synchronously, so a readStatus right after sees the new status.
			editor.commit();
		}
	}

	/**
	 * 
	 * Broadcast playlist saved with filename
	 */
	private void broadcastSaved(String filename) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);
	}

	/**
	 * 
	 * Broadcast an error with the current status, and the filename and
	 * playlist id when given
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the stored status, so the result reflects the last status any instance of this service
	 * wrote.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSavingOrExpanding.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/***
	 * Cancel any active operation before exiting
	 */
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone; otherwise a running or pending loader is marked
		// CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			// Setting the state field is how this class cancels a loader, here and in
			// onStartCommand.
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled whatever the status, including during a save that follows an
		// expand.
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * There are 4 possible tasks: LOAD, EXPAND, SAVE and CANCEL. Depending on
	 * the intent action received, the service performs the appropriate action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent, such as one delivered on a restart after the process went away, is
		// ignored.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// Set before the file-name check, so isLoading is true even for a request that fails
			// at once.
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Applies only when the extra is absent: 86400000 ms = 24 h × 60 min × 60 s × 1000 ms.
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAXAGE, 86400000L);

			// An empty name counts as missing. The error broadcast then carries the name only if
			// it is non-null.
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

			// If cancelled, there is nothing else to do...
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				// Reached even when a playlist was read; currentPlaylist then keeps its old value
				// and no NOT_LOADED broadcast follows.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// The NOT_LOADED and LOADED branches exclude each other, and currentPlaylist changes
			// only in the second.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Here status is STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}

			if (null != playlist) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				// Set before sending, so a receiver calling getCurrentPlaylist sees this playlist.
				currentPlaylist = playlist;
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
						playlist.id);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Set before the base check, so even a request with no base briefly reports as both
			// loading and saving.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlistToExpand = currentPlaylist;
			// Without an earlier load, expand or setCurrentPlaylist there is no base, and the
			// error carries neither a file name nor an id.
			if (null == playlistToExpand) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// Kept in a local for the broadcasts below, which run after currentPlaylist may have
			// been replaced.
			String playlistToExpandId = playlistToExpand.id;

			// 0 is the default for a missing extra, and getStringArray(0) throws
			// Resources.NotFoundException, so all four ids must be supplied.
			int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
			boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist newPlaylist = null;

			// Checked before any resource is read, so a cancelled request builds nothing.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpand.id);
				return;
			} else if (playlistToExpand != null) {
				Resources resources = getResources();
				if (resources != null) {
					// Kept in the field so onStartCommand and onDestroy can cancel it while it
					// builds.
					expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesId);
						String[] titles = resources.getStringArray(titlesId);
						String[] descriptions = resources.getStringArray(descriptionsId);
						String[] trackTypes = resources.getStringArray(trackTypesId);

						// Title, author and description carry over from the base playlist. Artwork
						// is not copied here.
						expander.title = playlistToExpand.title;
						expander.author = playlistToExpand.author;
						expander.description = playlistToExpand.description;

						newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// A cancellation during the build wins over a playlist that was built anyway.
			if ((expander != null) && (expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistToExpandId);
			} else {
				// Success
				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is told before the EXPANDED broadcast is sent.
					AudioService.onPlaylistExpanded(newPlaylist);

					if (null != newPlaylist) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// From here on, a SAVE or the next EXPAND starts from the expanded
						// playlist.
						currentPlaylist = newPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								newPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					}

					if (saveAfter) {
						// Status then moves from EXPANDED to SAVING, then SAVED or ERROR_SAVING.
						savePlaylist(newPlaylist, filename);
					}
				} else {
					// A null build result without cancellation ends as ERROR_EXPANDING, with the
					// base playlist's id in the broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistToExpandId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			// Set before savePlaylist's checks, so isSavingOrExpanding is true from the moment the
			// intent is handled.
			setStatus(PlaylistStatus.SAVING);

			// Null when nothing was loaded, expanded or set, and savePlaylist then reports
			// ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);

		} else if (ACTION_CANCEL.equals(action)) {
			// nothing to do
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Handled here on the main thread because onHandleIntent runs intents one at a time and
		// would see CANCEL only after the running task ends.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// Stays true for the rest of this instance, so any later LOAD or EXPAND it handles
			// ends as cancelled.
			cancelled = true;
			// Marking the state is the only cancel applied to the loader. The field is never
			// cleared, so it may still hold a loader from an earlier request.
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf asks the service to stop, which leads to onDestroy and its own cancel pass.
			stopSelf();
		}

		// The CANCEL intent is still queued; onHandleIntent does nothing for it.
		return (super.onStartCommand(intent, flags, startId));
	}

}
