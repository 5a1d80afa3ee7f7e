/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Cancel requests are caught on the main thread in onStartCommand and set volatile flags that the
 * worker checks between steps. Each step records a PlaylistStatus in the status field and in
 * private SharedPreferences under "STATUS", so other components can poll it through readStatus and
 * its helpers. Results go out as local broadcasts whose actions start with getPrefix(). A loaded
 * or expanded playlist is handed over through the static sharedPlaylist, which expand and save
 * then read as their input.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1590750147_f1c4102e12_PlaylistManager extends IntentService {
	/**
	 * These fields are written on the worker thread and read from onStartCommand and onDestroy on
	 * the main thread, which is why they are volatile; a cancel acts on whichever loader or
	 * expander is current.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Holds the result of the latest successful load or expand; ACTION_EXPAND and ACTION_SAVE take
	 * their input from here rather than from intent extras, so a load or setSharedPlaylist must
	 * come first.
	 */
	private static Playlist sharedPlaylist;
	private static final String
		ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.action.LOAD",
		ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.action.SAVE",
		ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.action.CANCEL",
		ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.action.EXPAND";
	private static final String
		BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_ERROR = "broadcast.ERROR";
	private static final String
		EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME",
		EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS",
		EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public Audioplayer_1590750147_f1c4102e12_PlaylistManager() {
		super(Audioplayer_1590750147_f1c4102e12_PlaylistManager.class.getSimpleName());
	}
	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, so any readable file is
	 * accepted; without this extra, onHandleIntent would fall back to one day.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1590750147_f1c4102e12_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, filename);
		load.putExtra(EXTRA_MAX_AGE_MILLISECS,(long)0);
		return load;
	}
	/**
	 * Receivers must register for this prefix plus a broadcast suffix, for example the prefix
	 * followed by "broadcast.PLAYLIST_LOADED".
	 */
	public static String getPrefix() {
		return "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.";
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * Returns UNKNOWN when no status has been stored yet; stored values come from
	 * PlaylistStatus.name() in saveStatus, so valueOf maps them back to the same constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
			"com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null) {
			if(preferences.contains("STATUS")) {
				String persistedValue = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(persistedValue);
			}
		}
		return status;
	}
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}
	static void setSharedPlaylist(Playlist playlist) {
		Audioplayer_1590750147_f1c4102e12_PlaylistManager.sharedPlaylist = playlist;
	}
	/**
	 * Returns a playlist only when the file loaded without failure or cancellation and passed the
	 * age check. Otherwise it returns null and leaves the reason in status as NOT_FOUND,
	 * ERROR_LOADING or STALE, or leaves LOADING untouched when the loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if(playlistFile != null) {
			try {
				long timeLoad = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if(playlistFile.isCancelled() || playlistFile.hasFailed()) {
				}else {
				    // The age is the load start time minus the file's timestamp. With a max age of
				    // 86,400,000 and a timestamp 90,000,000 ms old, the playlist is STALE. A
				    // timestamp in the future gives a negative age and is also STALE.
				    if(maxAgeMillisecs <= 0 || (timeLoad - playlistFile.timestamp >= 0 && timeLoad - playlistFile.timestamp <= maxAgeMillisecs)) {
                        playlist = playlistFile.read(this);
                        // FRESH is stored before AudioService is told, so status reads made from
                        // that callback already see the finished load.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }else {
				        // Stale
                        setStatus(PlaylistStatus.STALE);
                    }
				}
			}catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * A null playlist or a null or empty filename skips the write and falls through to
	 * ERROR_SAVING with an error broadcast, the same outcome as an IOException; only a completed
	 * save returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		// There was an error.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * commit() writes synchronously, so a readStatus call made right after this returns sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	private void saveStatus(String extra, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
			"com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(extra, status.name());
				editor.commit();
			}
		}
	}
	/**
	 * The error carries the current status name, so callers must call setStatus first to say which
	 * step failed.
	 */
	private void broadcastError(String filename, String id) {
		Intent error = new Intent();
		error.setAction(getPrefix()+BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			error.putExtra(EXTRA_FILENAME,filename);
		}
		if(id != null) {
			error.putExtra(EXTRA_PLAYLIST_ID,id);
		}
		broadcastManager.sendBroadcast(error);
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent saved = new Intent();
		saved.setAction(getPrefix()+BROADCAST_PLAYLIST_SAVED);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(EXTRA_FILENAME,filename);
		broadcastManager.sendBroadcast(saved);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				// LOADING is stored first so that isLoadingOrExpanding reports true for the whole
				// job.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
					.getStringExtra(EXTRA_FILENAME);
				// Milliseconds in an hour * hours in a day
				final long default_maxAge = (long)60*60*1000*24;
				// 60*60*1000*24 = 86,400,000 ms is used only when the intent lacks the extra;
				// intents from buildLoadIntent carry 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,default_maxAge);

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}else {
					Playlist playlist = loadPlaylist(filename,maxAgeMillisecs);
					// Cancellation is checked after loadPlaylist returns, because a cancelled
					// loader yields null and would otherwise be reported as not loaded.
					if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if(playlist != null) {
					    if(playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction(getPrefix() + BROADCAST_PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Without sharing the playlist, it will have to be serialized and reconstructed,
                            //  which adds no value.
                            sharedPlaylist = playlist;
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loaded);
                        }
					}else {
						Intent not_loaded = new Intent();
						not_loaded.setAction(getPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
						not_loaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
						not_loaded.putExtra(EXTRA_STATUS, status.name());
						not_loaded.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(not_loaded);
					}
				}
			}else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = sharedPlaylist;
				String loadedPlaylistId = null;
				if(playlist != null) {
					loadedPlaylistId = playlist.id;
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so with the flag set, savePlaylist is
					// still called and reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before this job started ends it here, before any
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					Resources resources = null;
					if(playlist != null && (resources = getResources()) != null) {
						// The new playlist keeps the loaded id and title and copies its
						// description, artwork and author. Its tracks come from the four
						// string-array resource ids carried by the intent.
						expander = new Playlist.PlaylistExpander(playlist.id,playlist.title);
						if(expander != null) {
							String[] files = resources.getStringArray(files_res_id);
							String[] titles = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(descriptions_res_id);
							String[] track_types = resources.getStringArray(track_types_res_id);

							expander.description = playlist.description;
							expander.artwork = playlist.artwork;
							expander.author = playlist.author;

							playlist = expander.addTracks(files, titles, descriptions, track_types).build();
						}else {
							playlist = null;
						}
					}else {
						playlist = null;
					}
					// A cancel delivered while addTracks or build ran is reported with the id of
					// the playlist that was being expanded.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,loadedPlaylistId);
						return;
					}
					if(playlist != null) {
						// EXPANDED is stored and the new playlist is published before the optional
						// save, which then moves the status on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null) {
							Intent expanded = new Intent();
							expanded.setAction(getPrefix() + BROADCAST_PLAYLIST_EXPANDED);
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// Without sharing the playlist, it will have to be serialized and reconstructed,
							//  which adds no value.
							sharedPlaylist = playlist;
							expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(expanded);
						}
						if(save) {
							savePlaylist(playlist, filename);
						}
					}else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				}else {
					// Not valid playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Reached when no playlist has been loaded, so loadedPlaylistId is still null
					// and the error carries no id.
					broadcastError(null, loadedPlaylistId);
				}
			}else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the last load or expand left in sharedPlaylist; when that is
				// null, savePlaylist reports ERROR_SAVING.
				Playlist playlist = sharedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist,filename);
			}else if(ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}

	}

    @Override
    public void onDestroy() {
	    // The loader is not marked cancelled while the status is SAVING, so teardown does not flag
	    // a save in progress; pending or running loads and expansions are marked cancelled.
	    if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
	        // Terminate the loading operation.
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
	    if(expander != null && (expander.isPending() || expander.isRunning())) {
	        // Terminate the expanding operation.
            expander.cancel();
        }
        super.onDestroy();
    }
}
