/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus twice: in a
 * volatile field and in private SharedPreferences under the key "STATUS". The static helpers such
 * as getStatus and isLoadingOrExpanding read the stored copy, so they work from any ContextWrapper
 * without binding to the service. A successful load or expand replaces the static currentPlaylist,
 * which later expand and save requests work on, so one of them must come first. Cancel requests
 * are caught in onStartCommand, which runs before the intent is queued, and they flag whatever
 * loader or expander is active.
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
 * An {@link IntentService} subclass for handling asynchronous Playlist loading,
 * saving and expanding requests in a service on a separate handler thread.
 * 
 */
public class Audioplayer_1590749985_bdeca0534c_PlaylistManager extends IntentService {

	// ACTION constants

	private static final String ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590749985_bdeca0534c.PlaylistManager.";

	/**
	 * Intent actions this service accepts; all of them share ACTION_PREFIX.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Result actions are sent through LocalBroadcastManager, so only receivers registered with it
	 * in this process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	/**
	 * The preferences file name is ACTION_PREFIX without its trailing dot.
	 */
	private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
			ACTION_PREFIX.length() - 1);

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used only when a load intent carries no
	 * max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	// EXTRA constants

	private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.";

	/**
	 * Extra keys use their own prefix, which differs from ACTION_PREFIX.
	 */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	/**
	 * Read only when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX 
			+ "extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Carried by the result broadcasts so that receivers can tell why a request failed and which
	 * playlist it concerned.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "extra.PLAYLIST_ID";
	
	/**
	 * These are volatile because onStartCommand and onDestroy read and flag them on the main
	 * thread while onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives each service instance; an IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1590749985_bdeca0534c_PlaylistManager() {
		super("Audioplayer_1590749985_bdeca0534c_PlaylistManager");
	}

	/**
	 * A max age of 0 accepts a playlist of any age, so the one-day default only applies to load
	 * intents built elsewhere.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1590749985_bdeca0534c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, finds no file or finds a stale file; only a
	 * fresh read sets FRESH and notifies AudioService.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled loader leaves the status at LOADING here; onHandleIntent then
				// switches it to CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: a timestamp 90,000,000 ms old with the one-day default gives age >
					// 86,400,000, so the result is STALE and null; a timestamp in the future gives
					// a negative age, which is also STALE.
					long age = now - loader.timestamp;
					// A max age of zero or less accepts a playlist of any age
					if (maxAge > 0L) {
						if (age < 0L || age > maxAge) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separate from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the stored status, so the result is available even when no service instance exists; it
	 * returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String name = prefs.getString("STATUS",
						PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(name);
			}
		}
		return result;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Lets other code set the playlist that a later save or expand request will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name fails at once with ERROR_SAVING. Otherwise the
	 * status goes SAVING, then SAVED or ERROR_SAVING, and the matching broadcast follows.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		boolean saved = false;
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, fileName);
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Keeps the field and the stored copy in step; broadcasts read status.name(), so they carry
	 * the most recent value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS",status);
	}

	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit() writes synchronously, so the new status is stored before the broadcast that
	 * follows, and a receiver calling getStatus sees it.
	 */
	private void saveStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name,status.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS holds the status set just before this call, which tells the reason; the file
	 * name and id are added only when they are not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These checks rely only on the stored status, not on whether the service is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, and onCreate runs before any onHandleIntent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is running, the loader is not marked cancelled, so the save is not
		// interrupted; a running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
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
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding is
				// already true while the request is still being validated.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the one-day default applies.
				final long maxAge = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								DEFAULT_MAX_AGE_MILLISECS);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName,maxAge);
					// A cancellation wins even when a playlist was read, so no LOADED broadcast is
					// sent after a cancel.
					if (cancelled || (loader !=null && loader.isCancelled())
							|| (expander !=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName,null);
					} else {
						// A null playlist here means stale, not found or a loader error; the
						// NOT_LOADED broadcast carries that status.
						if (playlist != null) {
							if (playlist != null) {
								Intent intent2 = new Intent();
								intent2.setAction(BROADCAST_PLAYLIST_LOADED);
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								intent2.putExtra(EXTRA_FILENAME, fileName);
								intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(intent2);
							}
						} else {
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, fileName);
							broadcaster.sendBroadcast(intent2);
						}
					}
				} else {
					// Reached for a null or empty file name.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so a concurrent setCurrentPlaylist cannot swap the playlist during
				// the expansion.
				Playlist current = currentPlaylist;
				Playlist pl = null;
				if (current != null) {
					String playlistId = current.id;
					int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null file name passes this check because "".equals(null) is false;
					// savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(fileName)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// The cancelled flag is set only by onStartCommand and is never cleared, so
					// every later expand handled by this instance stops here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} else {
						if (current != null) {
							Resources r = getResources();
							if (r != null) {
								expander = new Playlist.PlaylistExpander(
										current.id,
										current.title);
								if (expander != null) {
									String[] files = r
											.getStringArray(filesResId);
									String[] titles = r
											.getStringArray(titlesResId);
									String[] descs = r
											.getStringArray(descriptionsResId);
									String[] ttypes = r
											.getStringArray(trackTypesResId);
									// Copies the playlist metadata so that the expanded playlist
									// keeps the author, base path and description of the current
									// one.
									expander.author = current.author;
									expander.basePath = current.basePath;
									expander.description = current.description;
									pl = expander.addTracks(files, titles,descs,
											ttypes).build();
								}
							}
						}
					}
					// A cancel can reach the expander while build runs, so a built playlist is
					// discarded if the expander reports cancelled.
					if (expander != null) {
						if (expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
							return;
						}
					}
					if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified before currentPlaylist is replaced and the
						// broadcast goes out.
						AudioService.onPlaylistExpanded(pl);
						if (pl != null) {
							Intent intent3 = new Intent();
							intent3.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent3.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							intent3.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							broadcaster.sendBroadcast(intent3);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(pl, fileName);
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
				// savePlaylist sets SAVING again once it has validated its input.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a loader or
	 * expander that is busy on the worker thread. stopSelf then leads to onDestroy, which cancels
	 * them again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
