/*
 * Background service that loads a saved playlist, expands the in-memory playlist with tracks from
 * resource arrays, and saves it, handling one request at a time on the IntentService worker
 * thread. The playlist passes between requests through the static currentPlaylist, so a LOAD or
 * setCurrentPlaylist must come before EXPAND or SAVE. Each step writes its status to a private
 * preferences file, which the static is* checks read, and results go out as local broadcasts named
 * from ACTION_PREFIX. CANCEL is acted on in onStartCommand on the main thread through volatile
 * fields that the worker checks.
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
 * Manages the storage and expansion of playlists.
 */
public class Audioplayer_1590753391_740a146926_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name starts with this prefix, so receivers matching the full
	 * strings break if it changes.
	 */
	public static final String ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590753391_740a146926." + 
												"PlaylistManager.";
    /**
     * Unlike ACTION_PREFIX, this prefix has no screen-specific part, so every screen's manager
     * uses the same extra keys.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.";
    /**
     * LOAD, CANCEL and EXTRA_FILENAME are package-visible, while EXPAND and SAVE are private, so
     * other classes can build only LOAD and CANCEL intents from these constants.
     */
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Each key adds "extra." to the prefix, so EXTRA_FILENAME ends in
     * PlaylistManager.extra.FILENAME.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
    private static final String LOGTAG = "Audioplayer_1590753391_740a146926_PlaylistManager";
    /**
     * This is static, so it outlives each service instance. EXPAND and SAVE read what an earlier
     * LOAD or EXPAND stored here.
     */
    private static Playlist currentPlaylist = null;  // Holds the current playlist in memory.

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so this load accepts a saved
	 * playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String playlistId) {
		// The playlist id is stored as the file name extra, so LOAD reads the file named by the
		// id.
		Intent toIt = new Intent(ACTION_LOAD, null, context, Audioplayer_1590753391_740a146926_PlaylistManager.class);
		toIt.putExtra(EXTRA_FILENAME, playlistId);
		toIt.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return toIt;
	}


    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. Cancellation reaches running work through these
     * fields.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    
    /**
     * Whether the current operation has been cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * The status of this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Broadcast manager to send messages to the main thread.
     */
    private LocalBroadcastManager broadcastManager;
    
    
    /**
     * Gets the current status of the service by reading the currently saved value.
     * @param wrapper the current context.
     * @return the stored status of the playlist service.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	// UNKNOWN is also returned when the preferences hold no STATUS key, as before the first
    	// setStatus.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// The preference file name and the "STATUS" key must match saveStatus and setStatus, or
    	// this only ever returns UNKNOWN.
    	SharedPreferences settings = wrapper.getSharedPreferences(
    			"com.brirenex.lguagnezoffln.Audioplayer_1590753391_740a146926.PlaylistManager", MODE_PRIVATE);
    	if (settings != null && settings.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name.
			status = PlaylistStatus.valueOf(settings.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }
    
    /**
     * Receivers can build action names from this, for example getActionPrefix() +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }

    /**
     * Sets the current playlist in memory. This is useful for keeping the reference after it has been
     * loaded elsewhere. 
     * @param list the list to keep as the current.
     */
    static void setCurrentPlaylist(Playlist list) {
    	// This overwrites what LOAD or EXPAND stored, and the next EXPAND or SAVE works on this
    	// list.
    	currentPlaylist = list;
    }

    /**
     * Returns null when the playlist is stale, not found, failed, cancelled or hits an I/O error.
     * The cause is left in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // The new loader goes into the field before load starts, so a CANCEL arriving meanwhile
        // can set its state to CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
        	try {
				// Taken before load, so time spent reading the file does not count toward the age.
				long now = System.currentTimeMillis();  // The current time.
	            loader.load(this, fileName);
	            if (loader.hasFailed()) {
	            	// A failed load sets ERROR_LOADING and skips the branch below, returning null;
	            	// a cancelled one also returns null with the status still LOADING, and
	            	// onHandleIntent then reports the cancel.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            }
	        	if (! (loader.isCancelled() || loader.hasFailed())) {
	        		// Example: now 1000 and timestamp 400 give an age of 400 ms behind... age 600.
	        		long age = (now - loader.timestamp);
	        		
	        		// Avoid loading too old playlists if required.
	        		if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
	            		// With the default one-day limit, an age of 90000000 ms exceeds 86400000
	            		// and lands here; a timestamp later than now gives a negative age and
	            		// lands here too.
	            		setStatus(PlaylistStatus.STALE);
	            		return null;
	        		}
	            	playlist = loader.read(this);
	            	setStatus(PlaylistStatus.FRESH);
	    			// FRESH is set and AudioService is told before onHandleIntent checks for
	    			// cancellation, so both happen even for a load that is then reported as
	    			// cancelled.
	    			AudioService.onPlaylistLoaded(playlist);
	        	}
			} catch (FileNotFoundException e) {
				// Java requires this subclass catch to come before the IOException one; it gives a
				// missing file NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return playlist;
    }
    
	/**
     * Broadcasts that a playlist has been saved.
     * 
     * @param fileName the file the playlist was saved to.
     */
    private void broadcastPlaylistSaved(String fileName) {
        // sent to anybody that's listening. 
		Intent intent = new Intent();
		// Local broadcasts reach only receivers inside this app that are registered for this full
		// action string.
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }
    
    private void broadcastError(String fileName, String playlistId) {
        // sent to anybody that's listening. 
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reports whatever status holds at call time, so callers set it before calling.
		intent.putExtra(EXTRA_STATUS, status.name());
		// Null arguments are left out, so receivers find no key rather than a null value.
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        broadcastManager.sendBroadcast(intent);
    }


	/**
	 * Null until a LOAD, EXPAND or setCurrentPlaylist stores a playlist in this process.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    /**
     * Writes to the same preferences file that readStatus reads; through setStatus the key is
     * always STATUS.
     */
    private void saveStatus(String key, PlaylistStatus status) {
    	SharedPreferences settings = getSharedPreferences(
    			"com.brirenex.lguagnezoffln.Audioplayer_1590753391_740a146926.PlaylistManager", MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
	            // commit writes synchronously, so readStatus sees the new value as soon as
	            // setStatus returns.
	            editor.commit();
	        }
    	}
    }

    @Override
    public void onCreate() {
    	// IntentService delivers intents to onHandleIntent only after onCreate, so
    	// broadcastManager is set before any broadcast is sent.
    	super.onCreate();
    	// Get a reference to the local broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    

    @Override
    public void onDestroy() {
    	// Cancel any unfinished work.
    	if (status != PlaylistStatus.SAVING) {
    		// During SAVING the loader is left untouched, so only loads are cancelled here, while
    		// expansion is cancelled in every state.
    		if (loader != null && (loader.isRunning() || loader.isPending()) ) {
    			// The loader is cancelled by writing its state directly, the same step
    			// onStartCommand uses; a loader that has finished is left alone.
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    	if (expander != null && (expander.isRunning() || expander.isPending())) {
    		expander.cancel();
    	}
    	// IntentService's onDestroy quits the worker's looper, so intents still queued are not
    	// handled.
    	super.onDestroy();
    }

    public Audioplayer_1590753391_740a146926_PlaylistManager() {
        // The name given to IntentService names its worker thread.
        super(LOGTAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	// An early return on null leaves the persisted status as it was.
    	if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the file name is checked, so isLoading reports true for
            // the whole request, even one that fails at once.
            setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// Without this extra, playlists older than one day (24 × 60 × 60 × 1000 = 86400000 ms)
			// are rejected as STALE.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // One day by default.
			if (fileName == null  || "".equals(fileName)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				// A missing or empty name produces an ERROR broadcast rather than
				// PLAYLIST_NOT_LOADED, and it has no file name extra when the name was null.
				broadcastError(fileName, null);
				return;
			}

			Playlist loaded = loadPlaylist(fileName, maxAge);
			// Cancellation is checked after the load returns, so a cancelled run reports
			// CANCELLED_LOADING even when loaded is non-null, and the playlist is not made
			// current.
			if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(fileName, null);
				return;
			}
			if (loaded != null) {
				if (loaded != null) {
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist see the new one.
					setCurrentPlaylist(loaded);
					loadedIntent.putExtra(EXTRA_FILENAME, fileName);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
			        // PLAYLIST_LOADED carries both the requested file name and the id of the
			        // loaded playlist.
			        broadcastManager.sendBroadcast(loadedIntent);
				}
			} else {
				Intent notLoadedIntent = new Intent();
				// No playlist id goes into this broadcast, since nothing was loaded.
				notLoadedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING
				// or a status left by the loader.
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
		        broadcastManager.sendBroadcast(notLoadedIntent);
			}
        } else if (ACTION_EXPAND.equals(action)) {
        	// Build a new playlist with the data received and broadcast. This is done by joining the basic
        	//  info of the current playlist in memory with the dynamic data received in the intent and
        	//  the dynamic data in resources.
        	setStatus(PlaylistStatus.EXPANDING);
        	final Playlist current = getCurrentPlaylist(); 
        	if (current == null) {
        		// EXPAND with no playlist in memory, for instance before any successful LOAD in
        		// this process, fails at once, and its ERROR broadcast carries neither a file name
        		// nor an id.
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	// The id is taken now so the error broadcasts below can name the playlist even when
        	// expansion produces nothing.
        	final String playlistId = current.id;
            // Resource ids default to 0, and getStringArray(0) throws Resources.NotFoundException,
            // so EXPAND intents must carry all four ids.
            final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// An empty file name turns saving off. A null one does not, and savePlaylist then
			// reports ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(fileName) ?
											false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
																										false);
			Playlist expanded = null;
			// cancelled is never reset in this class, so after a CANCEL every later EXPAND handled
			// by the same instance stops here, and every LOAD reports CANCELLED_LOADING.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, current.id);
				return;
			} else if (current != null) {
				Resources res = getResources();
				if (res != null)  {
					// Id, name and header fields come from the current playlist. Tracks come only
					// from the four resource arrays.
					expander = new Playlist.PlaylistExpander(current.id, current.title);
					if(expander != null) {
						String[] files = res.getStringArray(fileResId);
						String[] titles = res.getStringArray(titleResId);
						String[] descriptions = res.getStringArray(descriptionResId);
						String[] trackTypesStrings = res.getStringArray(trackTypeResId);

						// Copy the header data of the loaded playlist.
						expander.description = current.description;
	
						// The four arrays are handed over by position (files, titles,
						// descriptions, track types), so their order here must match addTracks'
						// parameters.
						expanded = expander.addTracks(files, titles, descriptions, trackTypesStrings).build();
					}
				}
			}
			// A cancel that reached the expander wins even when build returned a playlist; that
			// result is dropped and never becomes current.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService hears of the expanded playlist before it becomes current and before
				// the broadcast goes out.
				AudioService.onPlaylistExpanded(expanded);
				
				if (expanded != null) {
					Intent expandedIntent = new Intent();
					expandedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
					expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist see the expanded one.
					setCurrentPlaylist(expanded);
					expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast(expandedIntent);
				}
				if (saveAfterExpanding) {
					// Saving runs in the same worker call after the EXPANDED broadcast, so the
					// status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					savePlaylist(expanded, fileName);
				}
			} else {
				// Reached when getResources returned null and nothing was built.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
        } else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// This saves whatever is in memory. A null playlist or a missing or empty file name
			// ends in ERROR_SAVING.
			savePlaylist(getCurrentPlaylist(), fileName);
        } else if (ACTION_CANCEL.equals(action)) {
        	// Handled in onStartCommand.
        }
    }
    
    /**
     * Each call ends with exactly one broadcast: PLAYLIST_SAVED on success, ERROR otherwise.
     */
    private void savePlaylist(Playlist list, final String fileName) {
    	// With a playlist in memory but a file name of "", the last test fails, and the ERROR
    	// broadcast still carries the empty name because only null is left out.
    	if (list == null || fileName == null || "".equals(fileName)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(fileName, null);
    		return;
    	}
    	// SAVING is set again because EXPAND arrives here with status EXPANDED; onDestroy reads
    	// SAVING to leave the loader below alone.
    	setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for saving, so a CANCEL in onStartCommand also marks this
        // save loader as cancelled.
        loader = new Playlist.PlaylistLoader(list);
        if(loader == null) return;
		try {
			loader.save(this, fileName);
	    	setStatus(PlaylistStatus.SAVED);
	    	broadcastPlaylistSaved(fileName);
	    	return;
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Reached only when save threw an IOException, since success returns above.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(fileName, null);
    }

    /**
     * Sets the status attribute and saves it to settings.
     * @param s the status to set.
     */
    private void setStatus(PlaylistStatus s) {
    	// The field is set before it is persisted, so a broadcastError right after this reports
    	// the new status.
    	status = s;
    	// The key is always STATUS, the one readStatus and the is* checks look for.
    	saveStatus("STATUS", s);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
   	// This runs on the main thread before the intent is queued, so CANCEL takes effect while
   	// onHandleIntent is still busy with earlier work.
   	if(intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	// Mark the work as cancelled; the worker thread checks these flags.
	        	cancelled = true;
	        	if(loader != null) {
	        		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	// stopSelf ends the service, and onDestroy then cancels the loader and expander
	        	// again if they are still running or pending.
	        	stopSelf();
	        }
	    }
        // The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
    


	static boolean isExpanding(ContextWrapper wrapper) {
		// This reads the preferences file, so it works from any ContextWrapper without the service
		// running.
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;
	}


	static boolean isLoading(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// Unlike isBusy, this also counts EXPANDING. These checks read the persisted status, so
		// they reflect the last saved value even after the service has stopped.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isBusy(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		// LOADING does not count as busy here.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
