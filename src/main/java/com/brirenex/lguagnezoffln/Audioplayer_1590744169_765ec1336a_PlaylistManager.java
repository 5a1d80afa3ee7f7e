/*
 * Runs playlist requests one at a time. onHandleIntent handles LOAD, EXPAND and SAVE on the worker
 * thread, and onStartCommand handles CANCEL at once on the main thread. LOAD reads a file through
 * loadPlaylist, EXPAND builds a larger playlist from four string-array resources, and SAVE writes
 * the static loadedPlaylist through savePlaylist. Each step records a PlaylistStatus through
 * updateStatus, which the static getStatus readers can see, and ends with a local broadcast. The
 * main thread stops work on the worker through the cancelled flag and the loader and expander
 * fields.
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
 * IntentService that loads, expands and saves one playlist at a time on its worker thread.
 * Progress is stored as a status in shared preferences and announced with local broadcasts.
 */
public class Audioplayer_1590744169_765ec1336a_PlaylistManager extends IntentService {
	/**
	 * The action and broadcast names below are this prefix plus a suffix, so getPackagePrefix lets
	 * receivers match all of them; the EXTRA_ keys use a different prefix.
	 */
	private static final String PACKAGE_PREFIX= "com.example.audioplayer.Audioplayer_1590744169_765ec1336a.PlaylistManager.";
	/**
	 * Names the preferences file that holds the single STATUS entry; saveStatus writes it and
	 * getStatus reads it, so both must keep using this constant.
	 */
	private static final String PREFERENCES_NAME= "com.example.audioplayer.Audioplayer_1590744169_765ec1336a.PlaylistManager";
	private static final String ACTION_LOAD= PACKAGE_PREFIX+"action.LOAD";
	private static final String ACTION_SAVE= PACKAGE_PREFIX+"action.SAVE";
	private static final String ACTION_EXPAND= PACKAGE_PREFIX+"action.EXPAND";
	private static final String ACTION_CANCEL= PACKAGE_PREFIX+"action.CANCEL";
	/**
	 * Every broadcast sent back to the app carries Intent.CATEGORY_DEFAULT, and ERROR and
	 * PLAYLIST_NOT_LOADED also carry the status name in EXTRA_STATUS.
	 */
	private static final String RECEIVE_ERROR= PACKAGE_PREFIX+"broadcast.ERROR";
	private static final String RECEIVE_PLAYLIST_NOT_LOADED= PACKAGE_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	private static final String RECEIVE_PLAYLIST_LOADED= PACKAGE_PREFIX+"broadcast.PLAYLIST_LOADED";
	private static final String RECEIVE_PLAYLIST_SAVED= PACKAGE_PREFIX+"broadcast.PLAYLIST_SAVED";
	private static final String RECEIVE_PLAYLIST_EXPANDED= PACKAGE_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_FILENAME= "com.example.audioplayer.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS= "com.example.audioplayer.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS= "com.example.audioplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID= "com.example.audioplayer.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID= "com.example.audioplayer.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID= "com.example.audioplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID= "com.example.audioplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID= "com.example.audioplayer.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING= "com.example.audioplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * These fields are written on the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status= PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent sets this, and this class never clears it, so once it is set every
	 * later LOAD and EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * The worker replaces these for each load, save or expansion, and onStartCommand and onDestroy
	 * mark whichever one is current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned in onCreate, which runs before any intent is delivered, so the broadcast methods
	 * use it without a null check.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Static so the playlist outlives a service instance. LOAD and EXPAND replace it; SAVE and
	 * EXPAND read it.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public Audioplayer_1590744169_765ec1336a_PlaylistManager() {
		super("Audioplayer_1590744169_765ec1336a_PlaylistManager");
	}
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager= LocalBroadcastManager.getInstance(this);
	}
	/**
	 * Builds an explicit LOAD intent aimed at this class, so it reaches this service and no other
	 * component that declares the same action.
	 */
	static Intent createLoadIntent(Context packageContext,
		String filename) {
		Intent intent= new Intent(ACTION_LOAD, null, packageContext,
			Audioplayer_1590744169_765ec1336a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the freshness check. An intent without this extra falls
		// back to one day in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	/**
	 * Returns null when the file is missing, the read fails or is cancelled, or the playlist is
	 * too old; the status records which.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Stays null on every path except a successful read that passed the age test.
		Playlist playlist= null;
		loader= new Playlist.PlaylistLoader();
		if (loader!=null) {
			try {
				// Age is measured from before the header read. With a one-day limit of 86,400,000
				// ms, a timestamp 90,000,000 ms old gives STALE. A future timestamp has negative
				// age and is also STALE.
				final long now= System.currentTimeMillis();
				// load fills loader.timestamp and the failed and cancelled states that the next
				// lines test, so it must run before them.
				loader.load(this, filename);
				// A failure sets ERROR_LOADING but does not return; the next test then skips the
				// read, so null comes back with that status.
				if (loader.hasFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled load sets no status here. The status stays LOADING until
				// onHandleIntent sees loader.isCancelled and writes CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillisecs= now-loader.timestamp;
					// A non-positive maximum age accepts a playlist of any age
					if (maxAgeMillisecs<=0 ||
							(ageMillisecs>=0 && ageMillisecs<=maxAgeMillisecs)) {
						// If read throws, control goes to the catch below and FRESH is not set, so
						// FRESH is written only after read returns normally.
						playlist= loader.read(this);
						updateStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// stores it in loadedPlaylist and broadcasts PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first or a missing file would be reported as ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * A null playlist or an empty filename sends the error broadcast and writes nothing.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// With a null filename the error broadcast has no EXTRA_FILENAME, because broadcastError
		// leaves out null values.
		if (playlist==null || filename==null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// While the status is SAVING, onDestroy does not mark the loader cancelled.
		updateStatus(PlaylistStatus.SAVING);
		// The field is replaced so that cancelling and onDestroy act on the write in progress.
		loader= new Playlist.PlaylistLoader(playlist);
		if (loader!=null) {
			try {
				// SAVED is stored before the broadcast, so a receiver that calls getStatus already
				// sees it. An IOException skips both.
				loader.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	/**
	 * Every change is stored at once so the static getters see it from any component.
	 */
	private void updateStatus(PlaylistStatus status) {
		// The field feeds EXTRA_STATUS in the error and not-loaded broadcasts and the SAVING test
		// in onDestroy; the stored copy is for other components.
		this.status= status;
		saveStatus("STATUS", status);
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent intent= new Intent();
		intent.setAction(RECEIVE_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers this only to receivers registered inside this app's
		// process.
		localBroadcastManager.sendBroadcast(intent);
	}
	// The status is kept in shared preferences so that other components can query it
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences= getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (sharedPreferences!=null) {
			SharedPreferences.Editor sharedPreferencesEditor=
				sharedPreferences.edit();
			if (sharedPreferencesEditor!=null) {
				// The enum constant's name is stored and getStatus turns it back with valueOf, so
				// renaming a PlaylistStatus constant makes values stored under the old name throw
				// when read.
				sharedPreferencesEditor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made right after returns the
				// new value.
				sharedPreferencesEditor.commit();
			}
		}
	}
	private void broadcastError(String filename, String playlistId) {
		Intent intent= new Intent();
		intent.setAction(RECEIVE_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field as it stands, so callers first set the failing status with
		// updateStatus; every caller in this class does.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId!=null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}
	/**
	 * These read the stored status, not a service field, so they work without a service instance.
	 * The value is whatever was last written and remains after the service stops.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper packageContext) {
		final PlaylistStatus status= getStatus(packageContext);
		return status==PlaylistStatus.LOADING
			|| status==PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper packageContext) {
		final PlaylistStatus status= getStatus(packageContext);
		return status==PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper packageContext) {
		final PlaylistStatus status= getStatus(packageContext);
		return status==PlaylistStatus.SAVING
			|| status==PlaylistStatus.EXPANDING;
	}
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}
	/**
	 * Holds what LOAD or EXPAND last stored, or what setLoadedPlaylist set; it is null until one
	 * of them runs.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	/**
	 * A playlist set here is what the next SAVE writes and what the next EXPAND starts from.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist= playlist;
	}
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws if the stored text is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper packageContext) {
		// The default passed to getString is never used, because contains has just confirmed that
		// the key is present.
		PlaylistStatus status= PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences= packageContext.getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences!=null && sharedPreferences.contains("STATUS")) {
			final String key= sharedPreferences.getString("STATUS",
				PlaylistStatus.UNKNOWN.name());
			status= PlaylistStatus.valueOf(key);
		}
		return status;
	}
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; any other read or write is marked cancelled.
		if (status!=PlaylistStatus.SAVING && loader!=null &&
				(loader.isRunning() || loader.isPending())) {
			// The loader is stopped by writing its state field directly, as onStartCommand also
			// does.
			loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander!=null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents one at a time on its worker thread, so the branches below
		// never overlap. A null intent is ignored.
		if (intent!=null) {
			final String action= intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename check, so even a rejected request passes
				// through LOADING before ERROR_LOADING.
				updateStatus(PlaylistStatus.LOADING);
				final String filename= intent.getStringExtra(EXTRA_FILENAME);
				// 1*24*60*60*1000L is 86,400,000 ms, one day. createLoadIntent always sends 0
				// instead.
				final long maxAgeMillisecs= intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, 1*24*60*60*1000L);
				if (filename==null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist= loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading, so a load cancelled partway reports CANCELLED_LOADING
				// even if a playlist was read.
				if (cancelled || (loader!=null && loader.isCancelled()) ||
						(expander!=null && expander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist!=null) {
					if (playlist!=null) {
						Intent intent1= new Intent();
						intent1.setAction(RECEIVE_PLAYLIST_LOADED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent, so a receiver that calls
						// getLoadedPlaylist gets this playlist.
						loadedPlaylist= playlist;
						intent1.putExtra(EXTRA_FILENAME, filename);
						intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(intent1);
					}
				} else {
					Intent intent1= new Intent();
					intent1.setAction(RECEIVE_PLAYLIST_NOT_LOADED);
					intent1.addCategory(Intent.CATEGORY_DEFAULT);
					// The status lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
					intent1.putExtra(EXTRA_STATUS, status.name());
					intent1.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(intent1);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the static playlist. If no LOAD or setLoadedPlaylist has
				// filled it, ERROR_EXPANDING is reported with neither a filename nor an id.
				Playlist playlist= loadedPlaylist;
				if (playlist==null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final Playlist original= playlist;
				// Captured now so that error broadcasts name the playlist from before expansion.
				String playlistId= playlist.id;
				// All four array resources must be supplied; 0 is not a valid resource ID.
				int filesResId= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId= intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId= intent.getIntExtra(
					EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename= intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off saving. A null filename does not, and the save then
				// fails with ERROR_SAVING.
				boolean saveAfterExpanding= "".equals(filename) ? false :
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// A CANCEL already seen stops the request before any resource is read.
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist!=null) {
					Resources resources= getResources();
					if (resources!=null) {
						// A new expander is made for each request and kept in the field, so CANCEL
						// and onDestroy can reach it while addTracks runs.
						expander= new Playlist.PlaylistExpander(playlist.id,
							playlist.title);
						if (expander!=null) {
							final String[] audioFiles= resources.
								getStringArray(filesResId),
								audioFileTitles= resources.
								getStringArray(titlesResId),
								audioFileDescriptions= resources.
								getStringArray(descriptionsResId),
								audioFileTypes= resources.
								getStringArray(trackTypesResId);
							// Title, author, description and artwork are copied from the source
							// playlist, so the expanded playlist keeps the source's metadata.
							expander.title= playlist.title;
							expander.author= playlist.author;
							expander.description= playlist.description;
							expander.artwork= playlist.artwork;
							// build's result replaces the local playlist; loadedPlaylist is left
							// alone until the expansion is known not to be cancelled.
							playlist= expander.addTracks(audioFiles,
								audioFileTitles, audioFileDescriptions,
								audioFileTypes).build();
						} else {
							playlist= null;
						}
					} else {
						playlist= null;
					}
				}
				// A cancelled expansion is discarded even if build returned a playlist, so
				// loadedPlaylist keeps the original.
				if (expander!=null && expander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist!=null) {
					// The order is: status EXPANDED, AudioService told, loadedPlaylist replaced
					// and the broadcast sent, then the optional save moves the status to SAVING
					// and then SAVED or ERROR_SAVING.
					updateStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					if (playlist!=null) {
						Intent intent1= new Intent();
						intent1.setAction(RECEIVE_PLAYLIST_EXPANDED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist= playlist;
						intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(intent1);
					}
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist writes SAVING again, or replaces it with ERROR_SAVING when there is
				// no playlist or no filename.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(
					EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent would see it only after
		// the running intent finished. The worker reads these flags.
		if (intent!=null && ACTION_CANCEL.equals(intent.getAction())) {
			// The worker reads these volatile fields, so it sees the change at its next check.
			cancelled= true;
			if (loader!=null) {
				loader.state= Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander!=null) {
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which repeats the cancellation for a pending or running
			// expander, and for a loader unless a save is in progress.
			stopSelf();
		}
		// super queues the intent as usual; when CANCEL reaches onHandleIntent it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
