/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome as a local broadcast. Every step writes its PlaylistStatus both to a volatile field and
 * to private shared preferences, so the static readStatus, isLoading, isSaving and isExpanding can
 * be queried from any context. A loaded or expanded playlist becomes the static currentPlaylist,
 * which a later expand or save reads, so a playlist must be current before those actions have
 * anything to work on. Cancel requests are acted on in onStartCommand, which flags the service,
 * loader and expander as cancelled.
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

public class Audioplayer_1590740998_28cd9d92c2_PlaylistManager extends IntentService {

	/**
	 * Serves as the shared-preferences file name and as the prefix of every action and broadcast
	 * name; the extras use a separate, shorter prefix.
	 */
	private static final String PACKAGE_NAME =
			"com.example.lguagnezoffln.Audioplayer_1590740998_28cd9d92c2.PlaylistManager";
	private static final String PREF_KEY = PACKAGE_NAME;

	static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
	static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
	static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
	static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

	static final String BROADCAST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.example.lguagnezoffln.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.example.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.example.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the staleness limit for a load intent that
	 * carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Holds the status last written by setStatus; broadcastError and the not-loaded broadcast read
	 * it to report why a step ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel intent and not reset anywhere in this class, so it stays true for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives the service instance and is shared with callers of getCurrentPlaylist
	 * and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Intent loadIntent(Context context, String filename) {
		// Make an Intent to load a playlist from a file
		// (a max age of 0 disables the staleness check)
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1590740998_28cd9d92c2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads from preferences rather than the instance field, so it works from any context; with no
	 * stored value it yields UNKNOWN, and valueOf throws IllegalArgumentException if the stored
	 * string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREF_KEY, Context.MODE_PRIVATE);
		if((prefs != null) && prefs.contains("STATUS")) {
			retStatus = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return retStatus;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	public Audioplayer_1590740998_28cd9d92c2_PlaylistManager() {
		super("Audioplayer_1590740998_28cd9d92c2_PlaylistManager");
	}

	public static String getPrefix() {
		return PACKAGE_NAME + ".";
	}

    @Override
    public void onCreate() {
    	super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A loader doing a save is not interrupted; otherwise a running or pending load is marked
    	// cancelled before the service goes away.
    	if((status != PlaylistStatus.SAVING) && (loader != null)) {
    		if(loader.isRunning() || loader.isPending()) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    	if((expander != null) && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

	/**
	 * IntentService calls this on one worker thread, one intent at a time, so a load, expand and
	 * save from this service do not overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		String filename;
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the one-day default applies; loadIntent sets 0, which disables
				// the check.
				long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, max_age_millisecs);
					// Cancellation is checked after loading returns, so a cancel arriving mid-load
					// turns the outcome into CANCELLED_LOADING even if a playlist was read.
					if(cancelled || 
							((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(playlist != null) {
				        	if(playlist != null) {
				        		broadcastLoaded(playlist, filename);
				        	}
						} else { // playlist == null
							// The status names the reason set by loadPlaylist: STALE, NOT_FOUND or
							// ERROR_LOADING.
							Intent broadCastintent = new Intent();
							broadCastintent.setAction(BROADCAST_NOT_LOADED);
							broadCastintent.addCategory(Intent.CATEGORY_DEFAULT);
							broadCastintent.putExtra(EXTRA_STATUS, status.name());
							broadCastintent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(broadCastintent);
				        }
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the current playlist; with none, the request ends in
				// ERROR_EXPANDING with no playlist id.
				Playlist originalPlaylist = currentPlaylist;
				String originalPlaylistId = null;
				if(originalPlaylist != null) {
					originalPlaylistId = originalPlaylist.id;
					// A missing resource id extra defaults to 0, which is not a valid resource id,
					// so getStringArray would throw Resources.NotFoundException.
					int filesId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID,	0);
					int trackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expanding also needs the boolean extra; savePlaylist itself
					// turns a null or empty filename into ERROR_SAVING.
					boolean saveAfterExpanding = ((!"".equals(filename)) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Resources resources = null;
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if(originalPlaylist != null) {
						resources = getResources();
						if(resources != null) {
							// The expander carries over the original id, title, author,
							// description and artwork, then adds the four parallel arrays of
							// files, titles, descriptions and track types before build returns the
							// expanded playlist.
							expander = new Playlist.PlaylistExpander(originalPlaylist.id,
									originalPlaylist.title);
							if(expander != null) {
								String [] files = resources.getStringArray(filesId);
								String [] titles = resources.getStringArray(titlesId);
								String [] descriptions = resources.getStringArray(descriptionsId);
								String [] trackTypes = resources.getStringArray(trackTypesId);
								expander.title = originalPlaylist.title;
								expander.author = originalPlaylist.author;
								expander.description = originalPlaylist.description;
								expander.artwork = originalPlaylist.artwork;
								playlist = expander.addTracks(files, titles, descriptions, 
										trackTypes).build();
							}
						}
					}
					// A cancel that reached the expander during addTracks or build takes
					// precedence over any playlist it built.
					if((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else {
						if(playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told first; broadcastExpanded then makes the result
							// the new currentPlaylist.
							AudioService.onPlaylistExpanded(playlist);
				        	if(playlist != null) {
				        		broadcastExpanded(playlist);
				        	}
				        	if(saveAfterExpanding) {
				        		savePlaylist(playlist, filename);
				        	}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalPlaylistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever was last loaded, expanded or set; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads the file, then accepts it only if its timestamp is within max_age_millisecs of now;
	 * otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING as the status. Example: a
	 * max age of 86400000 and a timestamp 90000000 ms old gives STALE, and a negative age
	 * (timestamp after now) is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;
		PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;
		// Kept in the field so onStartCommand and onDestroy can cancel it while load runs.
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			long now = 0;
			long millisecs = 0;
			try {
				// Taken before load, so the age is measured from the start of the request.
				now = System.currentTimeMillis();
				loader.load(this, filename);
				// A failed load returns null with ERROR_LOADING; a cancelled one returns null with
				// the status still LOADING, which onHandleIntent then replaces.
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!loader.isCancelled() && !loader.hasFailed()) {
					millisecs = (now - loader.timestamp);
					// A max age of 0 or less disables the staleness check
    				if((max_age_millisecs <= 0) || ((millisecs >= 0) && (millisecs <= max_age_millisecs))) {
    					playlist = loader.read(this);
    					setStatus(PlaylistStatus.FRESH);
    					AudioService.onPlaylistLoaded(playlist);
    				} else {
    					setStatus(PlaylistStatus.STALE);
    				}
				}
				// The catches below skip this return and fall through to set the error status.
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				errorStatus = PlaylistStatus.ERROR_LOADING;
				e.printStackTrace();
			}
			setStatus(errorStatus);
		}
		return playlist;
	}

	/**
	 * Needs a playlist and a non-empty filename; a missing input or an IOException ends in
	 * ERROR_SAVING plus an error broadcast, while success gives SAVED plus a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if((playlist != null) && (filename != null) && ("".equals(filename) == false)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field while the status is SAVING, which makes onDestroy leave
			// this loader alone.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so readStatus elsewhere sees the new status once this
		// returns.
		putStatus("STATUS", status);
	}

    private void putStatus(String key, PlaylistStatus value) {
    	SharedPreferences prefs = getSharedPreferences(
				PREF_KEY, Context.MODE_PRIVATE);
    	if(prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null) {
    			editor.putString(key, value.name());
    			editor.commit();
    		}
    	}
    }

	/**
	 * currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see the new
	 * playlist.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction(BROADCAST_LOADED);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadCastIntent.putExtra(EXTRA_FILENAME, filename);
		broadCastIntent.putExtra(EXTRA_PLAYLIST_ID, 
				playlist.id);
		localBroadcastManager.sendBroadcast(broadCastIntent);
	}

	private void broadcastExpanded(Playlist playlist) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction(BROADCAST_EXPANDED);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadCastIntent.putExtra(
				EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(broadCastIntent);
	}

	private void broadcastSaved(String filename) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction(BROADCAST_SAVED);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadCastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadCastIntent);
	}

	/**
	 * The status extra comes from the field, so the caller sets the status first; filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction(BROADCAST_ERROR);
		broadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadCastIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadCastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadCastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadCastIntent);
	}

	/**
	 * Replaces the playlist that a later expand or save starts from.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
