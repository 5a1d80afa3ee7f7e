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
 * An {@link IntentService} subclass for dealing with playlists to be played in this player.
 * It can expand the current playlist from resource arrays, save it to a file
 * and load it from a file, reporting the results through local broadcasts.<br><br>
 * The status of the current operation is persisted so it can be read
 * while the service is not running.
 */
public class Audioplayer_1590750080_71d9783734_PlaylistManager extends IntentService {
	
	private static final String ACTION_BASE_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590750080_71d9783734.PlaylistManager.";
	private static final String BROADCAST_BASE_NAME = ACTION_BASE_NAME + "broadcast.";
	private static final String EXTRA_BASE_NAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
	/**
	 * Preferences file written by writeStatus and read by readStatus; both must use this name so
	 * the status stays readable while the service is stopped.
	 */
	private static final String PREFERENCES_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590750080_71d9783734.PlaylistManager";
	/** Key under which the status is persisted in the preferences. */
	private static final String PREFERENCE_STATUS = "STATUS";
	/** Default maximum age of a loaded playlist: 24 hours. */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /** Load the playlist from an external file. */
    private static final String ACTION_LOAD = ACTION_BASE_NAME + "action.LOAD";
    /** Save the playlist to an external file. */
    private static final String ACTION_SAVE = ACTION_BASE_NAME + "action.SAVE";
    /** Expand the playlist used in the current instance of this player. */
    private static final String ACTION_EXPAND = ACTION_BASE_NAME + "action.EXPAND";
    /** Cancel the current operation. */
    private static final String ACTION_CANCEL = ACTION_BASE_NAME + "action.CANCEL";
    /** Located at {@link #BROADCAST_BASE_NAME} +"PLAYLIST_LOADED". <br/>
     * Sent upon successful load of a playlist from an external file. </br>
     * It carries the following extra parameters: {@code EXTRA_FILENAME} and {@code EXTRA_PLAYLIST_ID}. */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE_NAME +"PLAYLIST_LOADED";
    /** Located at {@link #BROADCAST_BASE_NAME} +"PLAYLIST_NOT_LOADED". <br/>
     * Sent if the playlist requested to be loaded could not be actually loaded. </br>
     * It carries the following extra parameters: {@code EXTRA_STATUS} and {@code EXTRA_FILENAME}. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE_NAME +"PLAYLIST_NOT_LOADED";
    /** Located at {@link #BROADCAST_BASE_NAME} +"PLAYLIST_EXPANDED". <br/>
     * Sent upon successful expansion of a playlist. </br>
     * It carries the following extra parameters: {@code EXTRA_PLAYLIST_ID}. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE_NAME +"PLAYLIST_EXPANDED";
    /** Located at {@link #BROADCAST_BASE_NAME} +"PLAYLIST_SAVED". <br/>
     * Sent upon successful save of a playlist to an external file. </br>
     * It carries the following extra parameters: {@code EXTRA_FILENAME}. */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE_NAME +"PLAYLIST_SAVED";
    /** Located at {@link #BROADCAST_BASE_NAME} +"ERROR". <br/>
     * Sent if an error occurs while expanding, saving or loading a playlist, or if the operation is cancelled. </br>
     * It carries the following extra parameters: {@code EXTRA_STATUS}, <br/> and, when known,
     * {@code EXTRA_PLAYLIST_ID} and {@code EXTRA_FILENAME}. */
    public static final String BROADCAST_ERROR = BROADCAST_BASE_NAME +"ERROR";

    /** Status of the current operation.
     * This value has a {@code String} value .*/
    public static final String EXTRA_STATUS = EXTRA_BASE_NAME + "STATUS";
    /** Identifier of the playlist. */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE_NAME + "PLAYLIST_ID";
    /** Name of the file to be loaded or saved.
     * This value has a {@code String} value. */
    public static final String EXTRA_FILENAME = EXTRA_BASE_NAME + "FILENAME";
    /** Resource ID of the {@code R.array} with the list of files to be played. */
    private static final String EXTRA_FILES_RES_ID = EXTRA_BASE_NAME + "FILES_RES_ID";
    /** Resource ID of the {@code R.array} with the list of titles of the tracks.
    */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE_NAME + "TITLES_RES_ID";
    /** Resource ID of the {@code R.array} with the list of descriptions of the tracks.
    */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE_NAME + "DESCRIPTIONS_RES_ID";
    /** Resource ID of the {@code R.array} with the list of track types of the tracks. */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE_NAME + "TRACK_TYPES_RES_ID";
    /** Flag indicating that the playlist has to be saved once expanded.
    */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE_NAME + "SAVE_AFTER_EXPANDING";
    /** Maximum age in milliseconds of the loaded playlist to consider it fresh. <br/>
      A value of 0 or less means no limit. */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE_NAME + "MAX_AGE_MILLISECS";
    /** Current playlist to be expanded or saved, or the last one loaded or expanded. */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand sets these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

    /**
     * Creates the intent with the information for loading a playlist from an external file.
     *<br/>
     * @param context The context used to create the intent.
     * @param fileName Name of the file to load.
     * @return Intent ready for dispatch, targeting the playlist manager service, and implementing
     * the loading of a playlist and containing the necessary extra variables.
     */
    static Intent createLoadIntent(Context context, String fileName){
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590750080_71d9783734_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // 0 turns off the age check in loadPlaylist, so a file of any age is loaded; the 24-hour
        // default applies only when this extra is absent.
        long maxAgeMilliSecs = 0L;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliSecs);
        return intent;
    }
    
    /**
     * Creates an IntentService.
     */
    public Audioplayer_1590750080_71d9783734_PlaylistManager(){
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1590750080_71d9783734_PlaylistManager");
    }
    
    /**
     * Loads a playlist from a file in external storage.<br/>
     * @param fileName String with the name of the file to load.
     * @param maxAgeMilliSecs Maximum age in milliseconds to consider a playlist fresh. <br/>
     * If the loaded playlist is older than {@code maxAgeMilliSecs},
     * then it will not be considered up to date, and will not be loaded.
     * @return {@code Playlist} If successful, {@code null} otherwise.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs){
    	Playlist playlist = null;
    	// Kept in a field so a cancel from onStartCommand or onDestroy can reach the running
    	// loader.
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null){
	    	try {
				// Taken before open, so time spent opening does not count toward the age.
				long now = System.currentTimeMillis();
	    		loader.load(this, fileName);
	    		if (loader.hasFailed()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
	    		if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
		    		// Fresh only when 0 <= age <= limit: with a limit of 86400000, a timestamp
		    		// 3600000 ms old passes. A timestamp in the future gives a negative age and
		    		// counts as stale unless the limit is off.
		    		if ((maxAgeMilliSecs <= 0L) || ((age >= 0L) && (age <= maxAgeMilliSecs))){
		    			playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
		    		} else {
		    			setStatus(PlaylistStatus.STALE);
		    		}
		    	}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, as FileNotFoundException is a subclass of
				// it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	// Null when stale, missing or unreadable, or when the loader was cancelled or failed; a
    	// cancel sets no status here.
    	return playlist;
    }
    
    /**
     * Return the last status of the current playlist being managed.
     * @param c The context of the activity from which it is queried.
     * @return Last status of the playlist. 
     * If no status was stored yet, 
     * this method will return its default status: PlaylistStatus.UNKNOWN. 
     * It is stored in persistent storage so it is available even when 
     * the playlist manager service finished.
     */
    static PlaylistStatus readStatus(ContextWrapper c){
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	if (sharedPreferences != null){
    		if (sharedPreferences.contains(PREFERENCE_STATUS)) {
    			// writeStatus stores name(), so valueOf maps it back to the same constant;
    			// renaming a constant makes stored values fail with IllegalArgumentException.
    			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREFERENCE_STATUS,
    					PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return status;
    }
    
    /**
     * Every action string starts with this prefix.
     */
    public static String getActionPrefix(){
    	return ACTION_BASE_NAME;
    }
    
    /**
     * Static, so it is shared by all service instances and outlives them.
     */
    static void setCurrentPlaylist(Playlist playlist){
    	currentPlaylist = playlist;
    }

    /**
     * Saves a playlist in a file in external storage.
     */
    private void savePlaylist(Playlist playlist, String fileName){
        // A null playlist, or a null or empty file name, skips to the error path below.
        if ((playlist != null) && (fileName != null)  && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
			    // Status is persisted before the broadcast, so receivers calling readStatus see
			    // SAVED.
			    setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			    return;
			} catch (IOException e) {
                e.printStackTrace();
            }
        }
		// Reached on invalid input or when write throws IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
    }
    
    /**
     * Sets the status of the current operation and persists it.
     * @param s The new status to be set.
     */
    private void setStatus(PlaylistStatus s){
    	// broadcastError reads this field, so setStatus must come before any broadcastError call.
    	status = s;
    	writeStatus(PREFERENCE_STATUS, s);
    }
    
    private void broadcastPlaylistSaved(String fileName){
    	Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Writes the current status to persistent storage to be displayed 
     * even if the playlist manager is not running.
     * @param key Key identifying the value (status) to persist, so it can be retrieved later. 
     * @param s The status to persist.
     */
    private void writeStatus(String key, PlaylistStatus s){
    	SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	if (sharedPreferences != null){
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null){
    			editor.putString(key, s.name());
    			// commit writes synchronously; once it returns, readStatus in any component sees
    			// the new value.
    			editor.commit();
    		}
    	}
    }
    
	private void broadcastError(String fileName, String playlistId){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
	        intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
	
    /**
     * Checks if the playlist is currently being expanded, according to the persisted status.
     * @param c Context of the activity.
     * @return {@code boolean} True if the playlist is currently expanding, and false otherwise.
     */
    static boolean isExpanding(ContextWrapper c){
    	return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if a playlist is being expanded or loaded currently, according to the persisted status.
     * @param c Context of the activity.
     * @return {@code boolean} True if the playlist is currently loading or expanding, and false otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper c){
    	PlaylistStatus status = readStatus(c);
   		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if a playlist is being expanded or saved currently, according to the persisted status.
     * @param c Context of the activity.
     * @return {@code boolean} True if the playlist is currently saving or expanding, and false otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper c){
    	PlaylistStatus status = readStatus(c);
   		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; onHandleIntent always runs after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
        // A save in progress is left to finish; only a running or pending load is cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (expander != null) {
    		if (expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
		// Called last, after the loader and expander are flagged, since super stops the worker
		// thread's looper.
		super.onDestroy();
	}

	/**
     * Processes an intent when this {@code IntentService} is started.
     * 
     * @param intent Intent that started this service. Should be one of 
     * ACTION_EXPAND, ACTION_SAVE, ACTION_LOAD or ACTION_CANCEL. 
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Persisted first, so isLoadingOrExpanding reports true for the whole request,
            	// including the validation below.
            	setStatus(PlaylistStatus.LOADING);
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// Falls back to 24 hours only when the extra is absent.
            	long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
    			if ((fileName == null) || "".equals(fileName)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(fileName, null);
    				return;
    			}
    			Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
    			// Cancellation wins over the result: even a playlist already read is not made
    			// current, and ERROR is broadcast instead of LOADED.
    			if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
    				setStatus(PlaylistStatus.CANCELLED_LOADING);
    				broadcastError(fileName, null);
    			} else if (loadedPlaylist == null){
                    Intent newIntent = new Intent();
                    newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    newIntent.putExtra(EXTRA_STATUS, status.name());
                    newIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(newIntent);
    			} else {
    				currentPlaylist = loadedPlaylist;
    				if (loadedPlaylist != null) {
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra(EXTRA_FILENAME, fileName);
                        newIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
        				broadcastManager.sendBroadcast(newIntent);
    				}
    		    	return;
    			}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	String[] files, titles, descriptions, trackTypes;
            	int filesResId, titlesResId, descriptionsResId, trackTypesResId;
            	Playlist newPlaylist = null;
            	String playlistId = null;
            	boolean saveAfterExpanding;
            	String fileName;
            	Resources resources;
            	// the playlist to expand, read once since it may be replaced from another thread
            	Playlist sourcePlaylist = currentPlaylist;
	        	if (sourcePlaylist != null){
            		playlistId = sourcePlaylist.id;
                	// A missing extra gives 0, which names no resource, so getStringArray below
                	// throws Resources.NotFoundException; all four ids must be supplied.
                	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	
	            	fileName = intent.getStringExtra(EXTRA_FILENAME);
        	        saveAfterExpanding = false;
        	        // A null file name passes this check; savePlaylist then rejects it with
        	        // ERROR_SAVING.
        	        if (!"".equals(fileName)){
        	        	saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        	        }
	    			// Set by onStartCommand; checked before any resources are read.
	    			if (cancelled) {
    	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    	            	broadcastError(null, sourcePlaylist.id);
    	            	return;
	            	} else if (sourcePlaylist != null) {
		            	resources = getResources();
		            	if (resources != null) {
		            		this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
		            		if (this.expander != null) {
		            			files = resources.getStringArray(filesResId);
		            			titles = resources.getStringArray(titlesResId);
		            			descriptions = resources.getStringArray(descriptionsResId);
		            			trackTypes = resources.getStringArray(trackTypesResId);
		                    	newPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
		            		}
	            		}
		    		}

	    			// A cancel during expansion discards the built playlist and leaves
	    			// currentPlaylist unchanged.
	    			if ((expander != null) && expander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlistId);
	    				return;
	    			}
	            	
	            	if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(newPlaylist);
	    				if (newPlaylist != null){
	                        Intent newIntent = new Intent();
	                        newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Replaced before the broadcast, so a receiver calling
	                        // getCurrentPlaylist gets the new playlist.
	                        currentPlaylist = newPlaylist;
	                        newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	        				broadcastManager.sendBroadcast(newIntent);
	    				}
	    				// savePlaylist sets its own SAVING and then SAVED or ERROR_SAVING,
	    				// replacing EXPANDED.
	    				if (saveAfterExpanding) {
	                		savePlaylist(newPlaylist, fileName);
	    				}
	            	} else {
    					setStatus(PlaylistStatus.ERROR_EXPANDING);
    					broadcastError(null, playlistId);
    					
	            	}
            	} else {
					// No current playlist to expand, so neither a file name nor an id is known.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancellation is handled in onStartCommand
            }
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
    		String action = intent.getAction();
        	if (ACTION_CANCEL.equals(action)) {
    	    	// onStartCommand runs on the main thread before the intent is queued, so this
    	    	// reaches the job already running instead of waiting behind it.
    	    	cancelled = true;
	        	if (loader != null) {
	    	    	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	        	if (expander != null) {
	    	    	expander.cancel();
	        	}
    	    	// stopSelf without a start id stops the service even with intents still queued.
    	    	stopSelf();
        	}
        }
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
