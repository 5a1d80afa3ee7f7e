/*
 * An IntentService that loads, expands and saves playlists on its single worker thread.
 * onHandleIntent picks the work from the intent action. Each step records a PlaylistStatus in the
 * volatile field and in private SharedPreferences, so the static getStatus helpers can read it
 * from any context. Results go out as local broadcasts. A successful load or expansion also
 * replaces the static loadedPlaylist, which later EXPAND and SAVE requests read. A CANCEL intent
 * is caught in onStartCommand before it joins the queue: it raises the cancelled flag and cancels
 * the current loader and expander, and onHandleIntent checks these after the work.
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

public class Audioplayer_1590741137_732269ac2e_PlaylistManager extends IntentService {

	/**
	 * Set in onCreate, which runs before any intent is handled, so every send helper can rely on
	 * it being non-null.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Replaced on every load and every save. It is volatile because onStartCommand and onDestroy
	 * read it on the main thread while the worker thread uses it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand. Once true, every later LOAD in this instance
	 * reports CANCELLED_LOADING, and every EXPAND stops before expanding.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives a single service instance between intents. It is written by
	 * setLoadedPlaylist, which the load and expand broadcasts call.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Mirrors the stored status. The error and not-loaded broadcasts send its name, so it must be
	 * set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Creates a PlaylistManager with a default name for its worker thread.
	 */
	public Audioplayer_1590741137_732269ac2e_PlaylistManager() {
		super("Audioplayer_1590741137_732269ac2e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Builds an Intent that loads a playlist regardless of its age.
	 *
	 * @param filename (including path) of playlist to be loaded
	 *
	 * @return Intent to be passed to startService() to load playlist indicated by filename
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 makes loadPlaylist skip the age check, so the file is used however old it
		// is.
		Intent retval = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1590741137_732269ac2e_PlaylistManager.class);
		retval.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		// This must be a long literal because onHandleIntent reads it with getLongExtra. An int
		// extra would not be read as a long, and the one-day default would apply instead.
		retval.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return retval;
	}

	/**
	 * Prefix shared by the names of this service's actions and broadcasts.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.";
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A null intent is ignored, and the stored status stays unchanged.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		Playlist playlist = null;
		String playlistFile = null;

		if ("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			playlistFile = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
			// 86400000 ms is 24 hours. This default applies when the extra is absent, as on load
			// intents not built by createLoadIntent.
			long maxAge = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
			// A null or empty filename fails at once. The filename extra is left out of the error
			// broadcast when it is null.
			if (playlistFile == null || "".equals(playlistFile)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(playlistFile, null);
				return;
			}
			playlist = loadPlaylist(playlistFile, maxAge);
			// Cancellation wins over any result. A playlist returned here is not broadcast, and
			// loadedPlaylist keeps its previous value.
			if (cancelled ||
					(loader != null && loader.isCancelled()) ||
					(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(playlistFile, null);
			} else if (playlist != null) {
				sendLoadBroadcast(playlist, playlistFile);
			} else {
				// The null result carries the status that loadPlaylist left behind, such as STALE,
				// NOT_FOUND or ERROR_LOADING.
				sendNotLoadBroadcast(playlistFile);
			}
		// When we are called to expand the playlist
		} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Get the loaded playlist (and hope it is not reloaded
			// asynchronously before the expansion is complete)
			playlist = loadedPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			// The id is taken now so that every later error broadcast on this path can name the
			// playlist.
			String playlistId = playlist.id;
			// Read where to find the playlist resources from the Intent
			int filesResource = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
			int titlesResource = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
			int descriptionsResource = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int trackTypesResource = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String persistFile = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
			boolean persistChanges = false;
			// A null persistFile passes this test. If SAVE_AFTER_EXPANDING is true, savePlaylist
			// then rejects the null name with ERROR_SAVING after EXPANDED.
			if (!"".equals(persistFile)) {
				persistChanges = intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			}
			Playlist newList = null;

			// Expand it unless the service has been cancelled
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
				return;
			} else 	if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// The expander is stored in the field before addTracks runs, so a CANCEL
						// arriving on the main thread can reach it mid-expansion.
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResource);
							String[] titles = resources.getStringArray(titlesResource);
							String[] descriptions = resources.getStringArray(descriptionsResource);
							String[] trackTypes = resources.getStringArray(trackTypesResource);
							expander.author = playlist.author;
									newList = expander.addTracks(files, titles, descriptions, trackTypes).
									build();
						}
					}
			}
			// This check comes before newList, so a cancel during addTracks discards a list that
			// was already built.
			if ((expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			} else if (newList != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told first. sendExpandBroadcast then makes newList the loaded
				// playlist.
				AudioService.onPlaylistExpanded(newList);
				sendExpandBroadcast(newList);
				if (persistChanges) {
					// The save runs after the expansion broadcast, so listeners learn of the
					// expansion even if saving fails. The save reports its own outcome with SAVED
					// or ERROR_SAVING.
					savePlaylist(newList, persistFile);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			}
			// When we are called to save the playlist
		} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Save the loaded playlist under the requested file name
			playlistFile = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
			// Saves whatever loadedPlaylist holds at this moment. If nothing has been loaded,
			// savePlaylist ends with ERROR_SAVING.
			playlist = loadedPlaylist;
			savePlaylist(playlist, playlistFile);
		} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Returns a playlist only when the load neither fails nor is cancelled and the file is young
	 * enough. In that case it sets FRESH and passes the playlist to AudioService.onPlaylistLoaded.
	 * Otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING as the status; a
	 * cancelled load leaves LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAge) {
		Playlist playlist = null;
		// A new loader is created for every load
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}

		long timeNow = 0;
		long fileAge = 0;

		try {
			// The clock is read before the load starts, so the age is measured from the start of
			// the request.
			timeNow = System.currentTimeMillis();
			// Try to load the file
			loader.load(this, filename);
			if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (loader.isCancelled() || loader.hasFailed()) {
				// Cancelled or failed: there is no playlist to return
			} else {
				
				// Example: with maxAge 86400000 and a timestamp 90000000 ms before timeNow,
				// fileAge is 90000000, which exceeds maxAge, so the result is STALE. A timestamp
				// later than timeNow gives a negative age and is also STALE.
				fileAge = timeNow - loader.timestamp;
				// A maxAge of 0 or less disables the age check
				if (maxAge > 0) {
					if ((fileAge < 0) || (fileAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
				}
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);

				AudioService.onPlaylistLoaded(playlist);
			}
		// If the playlist file is not present we have a clear case, no need
		// to dump the exception in logcat
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			// Other I/O errors are printed, unlike a missing file.
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/*
	 * Saves playlistToSave under filename. If the playlist is null, the file
	 * name is null or empty, or an IOException occurs, the status becomes
	 * ERROR_SAVING and an error broadcast is sent.
	 * 
	 * @param playlistToSave
	 * @param filename
	 */

	private void savePlaylist (Playlist playlistToSave, String filename) {
		// Handles a SAVE request made while no playlist is loaded, and persist names that are
		// absent or empty.
		if (playlistToSave == null ||
				filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);

		// A new loader is created for every save
		loader = new Playlist.PlaylistLoader(playlistToSave);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			sendSavedBroadcast(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}

    private void setStatus(PlaylistStatus newStatus) {
		// Updating the field and the stored copy together keeps the broadcasts and getStatus in
		// agreement.
		this.status = newStatus;
		storeStatus("STATUS", newStatus);
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored string is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        SharedPreferences shared = context.getSharedPreferences(
			"com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager", Context.MODE_PRIVATE);
        if (shared != null) {
            if (shared.contains("STATUS")) {
                retval = PlaylistStatus.valueOf(
					shared.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return retval;
	}

	static boolean isLoading (ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving (ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving here, so during an expansion isLoading, isSaving and
		// isExpanding all return true.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding (ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static void setLoadedPlaylist(Playlist newPlaylist) {
		loadedPlaylist = newPlaylist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

private void storeStatus(String key, PlaylistStatus status) {
	SharedPreferences shared = this.getSharedPreferences(
		"com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager", Context.MODE_PRIVATE);
	if (shared == null) {
		return;
	}
	SharedPreferences.Editor editor = shared.edit();
	if (editor == null) {
		return;
	}

	editor.putString(key, status.name());
	// commit writes synchronously on the worker thread, so a getStatus call made right after this
	// returns the new value. Its boolean result is ignored.
	editor.commit();
	return;
}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}

	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the current status, which is why every caller sets the status before
		// calling this.
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(intent);

	}

	private void sendLoadBroadcast(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// loadedPlaylist is updated before the broadcast goes out, so receivers calling
			// getLoadedPlaylist see the new playlist.
			setLoadedPlaylist(playlist);
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void sendNotLoadBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(intent);
	}

	private void sendExpandBroadcast(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setLoadedPlaylist(playlist);
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Stop a running load, but never interrupt a save
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread as soon as the intent arrives, while
		// onHandleIntent waits behind queued work. Cancelling here can therefore reach an
		// operation already in progress.
		if (intent != null && "com.brirenex.lguagnezoffln.Audioplayer_1590741137_732269ac2e.PlaylistManager.action.CANCEL"
				.equals(intent.getAction())) {
			// Flag the service as cancelled so that running operations report it
			cancelled = true;
			// Stop the work currently running inside the loader and the expander
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// Cancel execution of this Service altogether
			stopSelf();
		}

		// The CANCEL intent still goes to super and is queued, and its branch in onHandleIntent
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
