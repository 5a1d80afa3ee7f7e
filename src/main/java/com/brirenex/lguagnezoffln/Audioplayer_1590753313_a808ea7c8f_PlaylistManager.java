/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome as a local broadcast. Every step records a PlaylistStatus both in memory and in private
 * SharedPreferences. The static helpers such as isLoading read that stored status, so they need a
 * ContextWrapper but no service instance. The playlist lives in a static field shared by all
 * instances: LOAD or setCurrentPlaylist fills it, and EXPAND and SAVE act on whatever it holds.
 * Cancellation arrives on the main thread through onStartCommand while onHandleIntent runs on the
 * worker thread, which is why the loader, expander and flags are volatile.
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

public class Audioplayer_1590753313_a808ea7c8f_PlaylistManager extends IntentService {
	/**
	 * Intent actions dispatched by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	public static final String ACTION_LOAD   = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE   = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.action.CANCEL";

	/**
	 * Result actions sent through LocalBroadcastManager, so only receivers registered in this
	 * process get them; each carries the default category.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED     = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR               = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED   = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED      = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.";

	public static final String EXTRA_FILENAME                  = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS         = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID               = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING      = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID              = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID             = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID       = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID        = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS                    = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Preferences file holding the single status entry under PREF_STATUS, shared by setStatus and
	 * getSavedStatus.
	 */
	private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and cancelled from the main thread; holds the loader of the
	 * latest load or save, since savePlaylist replaces it too.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static and outliving the service instance, so a later EXPAND or SAVE intent finds the
	 * playlist left by an earlier LOAD.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true in this class, so once a CANCEL reaches this instance, later LOAD and
	 * EXPAND intents it handles report cancellation.
	 */
	private volatile boolean cancelled;
   
    public Audioplayer_1590753313_a808ea7c8f_PlaylistManager() {
        super("Audioplayer_1590753313_a808ea7c8f_PlaylistManager");
    }
    
    /**
     * Builds an explicit LOAD intent for this service. Passing 0 overrides the 24-hour default
     * that onHandleIntent applies when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(
    			Audioplayer_1590753313_a808ea7c8f_PlaylistManager.ACTION_LOAD,
    			null,
    			context,
    			Audioplayer_1590753313_a808ea7c8f_PlaylistManager.class);
        
		intent.putExtra(EXTRA_FILENAME, filename);
    	// A max age of 0 disables the staleness check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
    }
    
    /**
     * Returns null on any failure and leaves the reason in status. If the loader itself is
     * cancelled, status is left to the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
        // Kept in the field rather than a local so onStartCommand and onDestroy can cancel this
        // load.
        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler == null) {
        	return playlist;
        }
    	
		try {
			// Time is taken before loading, so the age is measured from the start of the load.
			long currentTimeMillis = System.currentTimeMillis();

			fileHandler.load(
					this, filename);
			if (fileHandler.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
			// A cancelled load returns null without a status; onHandleIntent detects the cancel
			// through fileHandler and sets CANCELLED_LOADING.
			if (fileHandler.isCancelled()
					|| fileHandler.hasFailed()) {
				return playlist;
			}

			long ageMillis = currentTimeMillis - fileHandler.timestamp;
		
			// Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms old, the age
			// exceeds the limit and the result is STALE. A timestamp in the future gives a
			// negative age and is stale as well.
			if (maxAgeMillis > 0
					&& (ageMillis < 0
							|| ageMillis > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			// The playlist body is read only after the timestamp check passes, and AudioService is
			// told before the caller broadcasts.
			playlist = fileHandler.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
    }
    
   static PlaylistStatus getSavedStatus(ContextWrapper context) {
	   PlaylistStatus status = PlaylistStatus.UNKNOWN;
	   SharedPreferences settings = context
	   .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	   if (settings != null
	   && settings.contains(PREF_STATUS)) {
		   // valueOf throws IllegalArgumentException if the stored name matches no constant;
		   // setStatus only ever stores enum names.
		   String statusName = settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
		   status = PlaylistStatus.valueOf(statusName);
	   }
	   return status;
   }
   
    /**
     * Returns the preferences name with a trailing dot.
     */
    public static String getKeyPrefix() {
    	return "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager" + ".";
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	Audioplayer_1590753313_a808ea7c8f_PlaylistManager.currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	return getSavedStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper context) {
    	PlaylistStatus savedStatus = getSavedStatus(context);
    	// EXPANDING counts as loading here and as saving in isSaving, because an expand can end
    	// with a save.
    	return savedStatus == PlaylistStatus.LOADING
    	|| savedStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper context) {
    	PlaylistStatus savedStatus = getSavedStatus(context);
    	return savedStatus == PlaylistStatus.SAVING
    	|| savedStatus == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
	   	// The broadcast helpers rely on this being set before any intent is handled.
	   	broadcastManager = android.support.v4.content.LocalBroadcastManager
	   	.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// The loader is left alone while SAVING so a save in progress isn't interrupted; a running
    	// or pending expander is cancelled in every case.
    	if (status != PlaylistStatus.SAVING
    	&& fileHandler != null
    	&& (fileHandler.isRunning()
    			|| fileHandler.isPending())) {
    		fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	
    	if (expander != null
    		&& (expander.isRunning()
    			|| expander.isPending())) {
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (intent == null) {
        	return;
        } else {
            action = intent.getAction();
        }

        if (ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// Without the extra, the limit is 86,400,000 ms.
        	final long maxAgeMillis = intent.getLongExtra(
        			EXTRA_MAX_AGE_MILLISECS,
        			24*60*60*1000); // 24 hours
        	if (filename == null
        	|| "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
				return;
        	}
			
        	final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        	// The expander may remain from an earlier EXPAND handled by this instance, and its
        	// cancelled state also turns this load into CANCELLED_LOADING.
        	if (cancelled
        			|| (fileHandler != null
        					&& fileHandler.isCancelled())
        					|| (expander != null
        					&& expander.isCancelled())) {
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
        	}
        	if (playlist != null) {
        		if (playlist != null) {
        			Intent intentLoaded = new Intent();
        			intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
        			intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
        			// A successful load replaces the shared playlist before receivers are told, so
        			// they can read it through getCurrentPlaylist.
        			Audioplayer_1590753313_a808ea7c8f_PlaylistManager.currentPlaylist =
        			playlist;
        			intentLoaded.putExtra(EXTRA_FILENAME, filename);
        			intentLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        			broadcastManager
        			.sendBroadcast(intentLoaded);
        		}
				return;
        	}

			
			Intent intentNotLoaded = new Intent();
			intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
			// The status left by loadPlaylist, such as STALE or NOT_FOUND, tells receivers why the
			// load failed.
			intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
			intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
        	broadcastManager	
        	.sendBroadcast(intentNotLoaded);
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	Playlist unexpandedPlaylist =
        	Audioplayer_1590753313_a808ea7c8f_PlaylistManager.currentPlaylist;
        	if (unexpandedPlaylist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
        	String playlistId = unexpandedPlaylist.id;
        	// Missing ids default to 0, and getStringArray throws Resources.NotFoundException for
        	// id 0, so a caller must supply all four extras.
        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// Saving needs the flag and a non-empty name; a missing (null) name passes this test,
        	// and savePlaylist then reports ERROR_SAVING.
        	final boolean shouldSave = !"".equals(filename)
        			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	
        	Playlist expandedPlaylist = null;
    		if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, unexpandedPlaylist.id);
        		return;
        	} else {
        		if (unexpandedPlaylist != null) {
        			final Resources resources = getResources();
        			if (resources != null) {
        				this.expander = new Playlist.PlaylistExpander(
        						unexpandedPlaylist.id,
        						unexpandedPlaylist.title);
        				if (this.expander != null) {
        					final String[] files = resources.getStringArray(filesResId);
        					final String[] titles = resources.getStringArray(titlesResId);
        					final String[] descriptions = resources.getStringArray(descriptionsResId);
        					final String[] trackTypes = resources.getStringArray(trackTypesResId);
        					
        					// Metadata is copied from the unexpanded playlist so the built
        					// playlist keeps it alongside the new tracks.
        					this.expander.description = unexpandedPlaylist.description;
        					this.expander.author = unexpandedPlaylist.author;
        					this.expander.artwork = unexpandedPlaylist.artwork;
        					
							expandedPlaylist = this.expander
							.addTracks(files, titles, descriptions, trackTypes)
							.build();
        				}
        			}
        		}
        	}
    		
    		// Checked after build because a cancel from onStartCommand can land while tracks are
    		// being added.
    		if (this.expander != null
    				&& this.expander.isCancelled()) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlistId);
        		return;
    		} else if (expandedPlaylist != null) {
    			setStatus(PlaylistStatus.EXPANDED);
    			// Order: AudioService first, then the shared field and the EXPANDED broadcast,
    			// then the optional save, whose SAVED or ERROR_SAVING status overwrites EXPANDED.
    			AudioService.onPlaylistExpanded(expandedPlaylist);
    			if (expandedPlaylist != null) {
    				Intent intentLoaded = new Intent();
    				intentLoaded.setAction(
    						BROADCAST_PLAYLIST_EXPANDED);
    				intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
    				Audioplayer_1590753313_a808ea7c8f_PlaylistManager.currentPlaylist =
    				expandedPlaylist;
    				intentLoaded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    				broadcastManager
    				.sendBroadcast(intentLoaded);
    			}
    			if (shouldSave) {
    				savePlaylist(expandedPlaylist, filename);
    			}
    		} else {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, playlistId);
        	}
    		return;
        } else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
        	
        	// Saves whatever the shared field holds; if no playlist was loaded, savePlaylist
        	// reports ERROR_SAVING.
        	savePlaylist(Audioplayer_1590753313_a808ea7c8f_PlaylistManager.currentPlaylist,
        			intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
        	// Cancellation is handled in onStartCommand.
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
        	return super.onStartCommand(intent, flags, startId);
        }
    	String action = intent.getAction();
    	// Runs on the main thread before the intent is queued, so it reaches a load or expand
    	// already running on the worker. The CANCEL intent itself is still queued by super and
    	// does nothing there.
    	if (ACTION_CANCEL.equals(action)) {
    		cancelled = true;
        	if (fileHandler != null) {
        		fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        	}
        	if (expander != null) {
        		expander.cancel();
        	}
    		stopSelf();
    	}
		return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Replaces fileHandler with a loader wrapping the playlist; onDestroy skips cancelling it
     * while status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
		|| filename == null
		|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
		
		setStatus(PlaylistStatus.SAVING);
        fileHandler = new Playlist.PlaylistLoader(playlist);
        if (fileHandler == null) {
        	return;
        }

		try {
			fileHandler
			.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }
    
    /**
     * The field feeds broadcast extras, and the stored copy feeds the static queries.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus(PREF_STATUS, status);
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent intentSaved = new Intent();
        intentSaved.setAction(BROADCAST_PLAYLIST_SAVED);
        intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
        intentSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager
        .sendBroadcast(intentSaved);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString(key, status.name());
        		// commit writes synchronously, so getSavedStatus sees the new status as soon as
        		// this returns.
        		editor.commit();
        	}
        }
    }
    
    /**
     * The status is always attached, so callers set it first, as each call here does. The filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intentPlaylistError = new Intent();
        intentPlaylistError.setAction(BROADCAST_ERROR);
        intentPlaylistError.addCategory(Intent.CATEGORY_DEFAULT);
        intentPlaylistError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intentPlaylistError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intentPlaylistError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager
        .sendBroadcast(intentPlaylistError);
    }
}
