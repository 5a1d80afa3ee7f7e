/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND appends tracks from string-array resources to the playlist already loaded, and SAVE
 * writes the loaded playlist to a file. Each step records its PlaylistStatus both in a field and
 * in shared preferences under "STATUS", so the static readStatus helpers can report progress to
 * other components. The static loadedPlaylist links the actions: LOAD and EXPAND replace it, while
 * EXPAND and SAVE read it, so those two need an earlier successful LOAD or a call to
 * setLoadedPlaylist. Outcomes go out as local broadcasts. CANCEL is caught in onStartCommand on
 * the main thread, which flags cancellation and cancels the current loader and expander.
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

public class Audioplayer_1590753599_8441592e8e_PlaylistManager extends IntentService {

	public static final String KEY_PREFIX_INTENT = "com.brirenex.lguagnezoffln.";
	public static final String KEY_SHARED_PREFS = KEY_PREFIX_INTENT + "Audioplayer_1590753599_8441592e8e.PlaylistManager";
	public static final String KEY_BROADCAST_PREFIX = KEY_PREFIX_INTENT + "Audioplayer_1590753599_8441592e8e.PlaylistManager.broadcast.";
	public static final String KEY_ACTION_PREFIX = KEY_PREFIX_INTENT + "Audioplayer_1590753599_8441592e8e.PlaylistManager.action.";

	public static final String KEY_ACTION_LOAD = KEY_ACTION_PREFIX + "LOAD";
	public static final String KEY_ACTION_SAVE = KEY_ACTION_PREFIX + "SAVE";
	public static final String KEY_ACTION_EXPAND = KEY_ACTION_PREFIX + "EXPAND";
	public static final String KEY_ACTION_CANCEL = KEY_ACTION_PREFIX + "CANCEL";

	public static final String KEY_BROADCAST_PLAYLIST_LOADED = KEY_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String KEY_BROADCAST_PLAYLIST_SAVED = KEY_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String KEY_BROADCAST_PLAYLIST_EXPANDED = KEY_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String KEY_BROADCAST_PLAYLIST_NOT_LOADED = KEY_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String KEY_BROADCAST_PLAYLIST_ERROR = KEY_BROADCAST_PREFIX + "ERROR";

	/**
	 * Extra keys use a shorter prefix than the action and broadcast keys, without the class-name
	 * segment, so senders should use these constants rather than rebuild the strings.
	 */
	public static final String KEY_EXTRA_PREFIX = KEY_PREFIX_INTENT + "PlaylistManager.extra.";

	public static final String KEY_EXTRA_STATUS = KEY_EXTRA_PREFIX + "STATUS";
	public static final String KEY_EXTRA_FILENAME = KEY_EXTRA_PREFIX + "FILENAME";
	public static final String KEY_EXTRA_PLAYLIST_ID = KEY_EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String KEY_EXTRA_FILES_RES_ID = KEY_EXTRA_PREFIX + "FILES_RES_ID";
	public static final String KEY_EXTRA_TITLES_RES_ID = KEY_EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String KEY_EXTRA_DESCRIPTIONS_RES_ID = KEY_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String KEY_EXTRA_TRACK_TYPES_RES_ID = KEY_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String KEY_EXTRA_SAVE_AFTER_EXPANDING = KEY_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String KEY_EXTRA_MAX_AGE_MILLISECS = KEY_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Static, so the playlist outlives any one service instance within the process; it is replaced
	 * only by a successful LOAD or EXPAND or by setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile because onDestroy on the main thread reads it while onHandleIntent writes it on the
	 * worker thread; the static helpers read the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy cancel whichever loader is
	 * current by setting its state from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Created for each EXPAND and cancelled from the main thread in the same way as the loader.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so once it is true every later
	 * LOAD or EXPAND handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1590753599_8441592e8e_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1590753599_8441592e8e_PlaylistManager");
	}
	
    /**
     * Creates an intent to start the {@link Audioplayer_1590753599_8441592e8e_PlaylistManager} service, with
     * action {@link #KEY_ACTION_LOAD}, indicating the name of the file with the playlist, and a maximum
     * age of 0, so that the file is never considered stale.
     *
	 * @param context a context.
     * @param filename - the name of the file where the playlist is saved.
     * @return an intent to start the {@link Audioplayer_1590753599_8441592e8e_PlaylistManager} service.
     * @see IntentService
     * @see #KEY_ACTION_LOAD
     */
    static Intent createLoadIntent(Context context, String filename) {
		// The explicit 0 overrides the one-day default that onHandleIntent uses when the max-age
		// extra is missing.
		Intent intent = new Intent(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_ACTION_LOAD, null, context, Audioplayer_1590753599_8441592e8e_PlaylistManager.class);
		intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_FILENAME, filename);
		intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the file is
     * fresh enough. A failure or a file that is too old returns null with status ERROR_LOADING,
     * STALE or NOT_FOUND, while a cancelled load returns null and leaves the status as it was.
     * Example: with maxAge 86,400,000 and a loader timestamp 172,800,000 ms before the call, age
     * exceeds maxAge, so the status is STALE and the result is null.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Stored in the field before loading starts, so a CANCEL that arrives during the load can
		// reach this loader.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so age is measured from the moment loading began; a loader
				// timestamp later than this gives a negative age, which counts as stale whenever
				// maxAge is positive.
				long timeStampNow = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// If the loader was cancelled or failed, null is returned.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = timeStampNow - loader.timestamp;
					// a non-positive maxAge disables the age check
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist here, before onHandleIntent updates
						// loadedPlaylist and sends the LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status last persisted by setStatus, so it works from any component without the
	 * service instance. With no stored value it returns UNKNOWN, and Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(KEY_SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
		return status;
	}
	
	public static String getKeyPrefix() {
		return KEY_SHARED_PREFS + ".";
	}

	/**
	 * Lets other code supply the playlist that later EXPAND and SAVE intents work on.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
     * Perform a synchronous save of {@code playlist} to file {@code filename}.
     * An error is reported if the playlist is {@code null} or the file name is {@code null} or empty.
     *
     * @param playlist	the playlist to save.
     * @param filename	the name of the file to save to.
     */
	private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the save and falls through to the
        // ERROR_SAVING path below.
        if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The field now holds a loader wrapping this playlist, so a CANCEL handled in
			// onStartCommand during the save marks this loader cancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		// Reached only on invalid arguments or an IOException, since the success path returns
		// early; the error broadcast then carries ERROR_SAVING as its status.
		setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
        intent.setAction(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Keeps the field and the persisted copy in step; commit writes synchronously, so readStatus
	 * sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
        saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus playlistStatus) {
		SharedPreferences sharedPrefs = getSharedPreferences(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
        	SharedPreferences.Editor editor = sharedPrefs.edit();
        	if (editor != null) {
        		editor.putString(key, playlistStatus.name());
        		editor.commit();
        	}
        }
	}
	
	/**
	 * The status extra comes from the field, so callers set the error status first; every call
	 * site here does so before broadcasting.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they can answer from
	 * outside the service, including with a status left by an earlier instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1590753599_8441592e8e_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1590753599_8441592e8e_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1590753599_8441592e8e_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Created before any start command is handled, since every broadcast path depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Flags a running or pending loader as CANCELLED and cancels a running or pending expander
	 * before the IntentService shuts down.
	 */
	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is not marked CANCELLED.
		if (status != PlaylistStatus.SAVING && (loader != null && (loader.isRunning() || loader.isPending()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (KEY_ACTION_LOAD.equals(action)) {
		    	this.setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(KEY_EXTRA_FILENAME);
                // With the extra absent, maxAge is 24 * 3600 * 1000 = 86,400,000 ms, one day.
                final long maxAge = intent.getLongExtra(KEY_EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
                if (filename == null || "".equals(filename)) {
                	this.setStatus(PlaylistStatus.ERROR_LOADING);
                	this.broadcastError(filename, null);
                	return;
                }
            	Playlist playlist = this.loadPlaylist(filename, maxAge);
            	// Cancellation outranks the result: even a returned playlist is dropped here, and
            	// loadedPlaylist keeps its previous value.
            	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            		this.setStatus(PlaylistStatus.CANCELLED_LOADING);
            		this.broadcastError(filename, null);
            	} else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadIntent = new Intent();
                        loadIntent.setAction(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_BROADCAST_PLAYLIST_LOADED);
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        loadIntent.putExtra(KEY_EXTRA_FILENAME, filename);
                        loadIntent.putExtra(KEY_EXTRA_PLAYLIST_ID, playlist.id);
                    	broadcastManager.sendBroadcast(loadIntent);
                    }
                } else {
                    // A null result without cancellation means STALE, NOT_FOUND or ERROR_LOADING;
                    // the status extra tells receivers which one.
                    Intent loadIntent = new Intent();
                    loadIntent.setAction(KEY_BROADCAST_PLAYLIST_NOT_LOADED);
                    loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadIntent.putExtra(KEY_EXTRA_STATUS, status.name());
                    loadIntent.putExtra(KEY_EXTRA_FILENAME, filename);
                	broadcastManager.sendBroadcast(loadIntent);
                }
                return;
            }
            if (KEY_ACTION_EXPAND.equals(action)) {
		    	this.setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so the branch works on one playlist even if the static field
                // is replaced meanwhile.
                Playlist mLoadedPlaylist = loadedPlaylist;
                if (mLoadedPlaylist == null) {
                	this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                	this.broadcastError(null, null);
                	return;
                }
                String playlistId = mLoadedPlaylist.id;
                // Each id must name a string-array resource; a missing extra gives 0.
                final int filesResId = intent.getIntExtra(KEY_EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(KEY_EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(KEY_EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(KEY_EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(KEY_EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // Saving is requested only with a non-empty name. A null filename still passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                	saveAfterExpanding = intent.getBooleanExtra(KEY_EXTRA_SAVE_AFTER_EXPANDING, false);
				}
                Playlist playlist = null;
	        	if (cancelled) {
	        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        	broadcastError(null, mLoadedPlaylist.id);
		        	return;
				} else if (mLoadedPlaylist != null) {
	            	Resources res = this.getResources();
	        		if (res != null) {
	        			// The expander starts from the loaded playlist's id and title, adds tracks
	        			// built from the four arrays, and build returns the expanded playlist.
	        			expander = new Playlist.PlaylistExpander(mLoadedPlaylist.id, mLoadedPlaylist.title);
	        			if (expander != null) {
	        				String[] filenames = res.getStringArray(filesResId);
	        				String[] titleNames = res.getStringArray(titlesResId);
	        				String[] descriptions = res.getStringArray(descriptionsResId);
	        				String[] trackTypes = res.getStringArray(trackTypesResId);
	        				playlist = expander.addTracks(filenames, titleNames, descriptions, trackTypes)
	        					.build();
	        			}
	        		}
				} else {
	        		playlist = null;
				}
	        	// Checked after building, so a cancel that arrived during expansion discards the
	        	// result.
	        	if (expander != null && expander.isCancelled()) {
	        		this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		this.broadcastError(null, playlistId);
        		} else if (playlist != null) {
        			// Status becomes EXPANDED and AudioService is notified before loadedPlaylist
        			// is replaced and the EXPANDED broadcast is sent. An optional save then moves
        			// the status on to SAVED or ERROR_SAVING.
        			setStatus(PlaylistStatus.EXPANDED);
                	AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(Audioplayer_1590753599_8441592e8e_PlaylistManager.KEY_BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        expandedIntent.putExtra(KEY_EXTRA_PLAYLIST_ID, playlist.id);
                    	broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfterExpanding) savePlaylist(playlist, filename);
        		} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
				}
            	return;
            }
            if (KEY_ACTION_SAVE.equals(action)) {
		    	// With no loaded playlist, savePlaylist rejects the null and reports ERROR_SAVING.
		    	this.setStatus(PlaylistStatus.SAVING);
		    	Playlist playlist = loadedPlaylist;
            	String filename = intent.getStringExtra(KEY_EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            	return;
            }
            if (KEY_ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand
            }
        }
    }

	/**
	 * Runs on the main thread, so a CANCEL takes effect while onHandleIntent is busy. Other
	 * actions go straight to IntentService, which queues them for the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        final String action = intent.getAction();
        if (!KEY_ACTION_CANCEL.equals(action)) return super.onStartCommand(intent, flags, startId);
        
		this.cancelled = true;
		if (loader != null) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			expander.cancel();
		}
        // Stopping the service leads to onDestroy, which repeats the cancellation for a loader or
        // expander still running or pending.
        stopSelf();
        
		return super.onStartCommand(intent, flags, startId);
	}
    

}
