/*
 * Loads, expands and saves playlists on the IntentService worker, one intent at a time. LOAD reads
 * a named file if it is young enough, EXPAND builds a new playlist from currentPlaylist and four
 * string-array resources, and SAVE writes currentPlaylist to a file; each step records its status
 * through setStatus and ends with a local broadcast. CANCEL is intercepted in onStartCommand on
 * the main thread and marks the live loader and expander, which the worker checks after each long
 * step. EXPAND and SAVE succeed only once a LOAD, an EXPAND or setCurrentPlaylist has put a
 * playlist in currentPlaylist.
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
 * IntentService that handles LOAD, SAVE and EXPAND one at a time on its worker thread. Results go
 * out as local broadcasts, and the status is also written to SharedPreferences so the static
 * queries below can read it.
 */
public class Audioplayer_1590743970_6d9ad54608_PlaylistManager extends IntentService {

    /**
     * Private, so senders outside this class must use identical strings; getPreferencePrefix()
     * plus "action.LOAD" equals this one.
     */
    private static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.action.EXPAND";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys leave out the screen-specific part that the action and broadcast names contain.
	 */
	private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Preferences file where setStatus stores the last status under the key "STATUS" and getStatus
	 * reads it back.
	 */
	private static final String PREFERENCES_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager";

	/**
	 * Static, so it outlives a single service instance. LOAD and EXPAND replace it, and SAVE
	 * writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	
	
	/**
	 * Volatile because onStartCommand and onDestroy read these fields on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	/**
	 * Set in onCreate and used by every broadcast helper without a null check.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;


	/**
	 * Shared by LOAD and SAVE; each of those requests replaces it with a new loader.
	 */
	private volatile Playlist.PlaylistLoader fileLoader; 
	private volatile Playlist.PlaylistExpander expander;


	/**
	 * Only CANCEL sets this and nothing clears it, so every later LOAD or EXPAND handled by this
	 * instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	
	public Audioplayer_1590743970_6d9ad54608_PlaylistManager() {
		// The name handed to IntentService labels its worker thread.
		super("Audioplayer_1590743970_6d9ad54608_PlaylistManager");
	}


	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist. An intent without this extra gets
	 * the 24-hour default in onHandleIntent instead.
	 */
	static Intent loadIntent(Context context, String fileName){
		// Names this service explicitly, so only it receives the intent.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590743970_6d9ad54608_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// Cast to long so that getLongExtra finds it; an int extra under this key would not be
		// returned, and the 24-hour default would be used instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	
	
	/**
	 * Returns null when the file is missing, unreadable or too old, and status records which. If
	 * the loader ends cancelled, status is left as it was (LOADING).
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		// Assigned to the field before load() so that CANCEL or onDestroy on the main thread can
		// mark it.
		fileLoader = new Playlist.PlaylistLoader();
		if(fileLoader != null){
			try {
				// Taken before load(), so time spent loading does not count against the file's
				// allowed age.
				long now =System.currentTimeMillis();
				fileLoader.load(this, fileName);
				// A failed loader sets ERROR_LOADING, skips the age check below and leaves the
				// result null.
				if (fileLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if(!fileLoader.isCancelled() && !fileLoader.hasFailed()){
					// The age is measured from before open(). A timestamp in the future gives a
					// negative age, which counts as STALE.
					long age = now - fileLoader.timestamp;
					// With maxAge 86,400,000 and a file 90,000,000 ms old, the playlist is not
					// read and status becomes STALE.
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)){
						playlist = fileLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, so a missing file is reported as NOT_FOUND rather
				// than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}



	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context){
		PlaylistStatus value;
		SharedPreferences preferences = 
				context.getSharedPreferences(PREFERENCES_NAME, 
				                             Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS")){
			value = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		} else {
			value = PlaylistStatus.UNKNOWN;
		}
		
		return value;
	}

	/**
	 * A fixed string that equals PREFERENCES_NAME with a trailing dot.
	 */
	static public String getPreferencePrefix(){
		return "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.";
	}



	/**
	 * A null argument makes later EXPAND and SAVE requests end in ERROR_EXPANDING and
	 * ERROR_SAVING.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1590743970_6d9ad54608_PlaylistManager.currentPlaylist = currentPlaylist;
	}


	
	/**
	 * A null playlist or a null or empty file name gives ERROR_SAVING plus an error broadcast.
	 * Otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if(playlist == null || fileName == null || "".equals(fileName)){
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(fileName, null);
		} else {
    		setStatus(PlaylistStatus.SAVING);

    		// Reuses fileLoader, so onDestroy sees SAVING and leaves this loader to finish.
    		fileLoader = new Playlist.PlaylistLoader(playlist);
    		if(fileLoader == null){
	    		return;
    		}
			
			try {
	    		fileLoader.save(this, fileName);
	    		setStatus(PlaylistStatus.SAVED);
	    		broadcastPlaylistSaved(fileName);
	    		// This return skips the error path below, which runs only after an IOException.
	    		return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(fileName, null);
		}
	}



	/**
	 * The field and the stored preference are always updated together, so in-process checks and
	 * getStatus agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}



	private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1590743970_6d9ad54608_PlaylistManager.EXTRA_FILENAME, fileName);
		// Sent through LocalBroadcastManager, so only receivers registered in this process get it.
		broadcaster.sendBroadcast(intent);
	}



	/**
	 * Uses the same file and key that getStatus reads; storing name() lets valueOf restore the
	 * constant.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = 
				getSharedPreferences(PREFERENCES_NAME, 
									 Context.MODE_PRIVATE);
		if(preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null){
				editor.putString(key, status.name());
	    		// commit() writes synchronously, so getStatus sees the new value as soon as
	    		// setStatus returns.
	    		editor.commit();
			}
		}
	}



	/**
	 * The broadcast carries the current status, so call setStatus before this. The file name and
	 * id extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null)
        	intent.putExtra(EXTRA_FILENAME, fileName);
        if(id != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, id);
        
		broadcaster.sendBroadcast(intent);
	}



	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * All three helpers read the stored value, so they work from any component and after this
	 * service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context){
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context){
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading as well.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also counts as saving. An expand with SAVE_AFTER_EXPANDING ends in
		// savePlaylist.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}




	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set before any handler broadcasts; onCreate runs before the first
		// onHandleIntent.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}







	@Override
	public void onDestroy() {
		// While SAVING, the loader is not marked cancelled, so a write in progress can finish. The
		// expander is cancelled in any state.
		if(status != PlaylistStatus.SAVING){
			if(fileLoader != null && 
			  (fileLoader.isRunning() || fileLoader.isPending()))
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && 
		   (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}




	/**
	 * One branch runs per intent; a null intent or an unknown action leads to no work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before validation, so even a rejected request shows LOADING to getStatus
				// for a moment.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Default when the extra is absent: 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						24L * /* hours */ 60 * /* minutes */ 60 * /* seconds */ 1000 /* milliseconds */);
				if(fileName == null || "".equals(fileName)){
					// A null name is left out of the error intent, while an empty one is included.
					setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(fileName, null);
				} else {
					// loadPlaylist stores the detailed status; the branches below only choose the
					// broadcast.
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// Cancellation is checked before the result, so a playlist read before a
					// cancel is neither made current nor broadcast as loaded.
					if(cancelled || 
					   (fileLoader != null && fileLoader.isCancelled()) ||
					   (expander != null && expander.isCancelled()) ){
						// Replaces whatever loadPlaylist stored, FRESH included.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if(playlist != null) {
						if(playlist != null) {
					        Intent outIntent = new Intent();
					        outIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before sending, so receivers calling
							// getCurrentPlaylist see the new playlist.
							Audioplayer_1590743970_6d9ad54608_PlaylistManager.currentPlaylist = playlist;
					        outIntent.putExtra(EXTRA_FILENAME, fileName);
					        // Only the id travels in the intent; the playlist itself is read
					        // through getCurrentPlaylist.
					        outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(outIntent);
						}
					} else {
				        Intent outIntent = new Intent();
				        outIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
				        outIntent.putExtra(EXTRA_STATUS, status.name());
				        outIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(outIntent);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Written first, so status reads SAVING even before savePlaylist validates its
				// input.
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// SAVE writes whatever playlist is current; if it is null, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Audioplayer_1590743970_6d9ad54608_PlaylistManager.currentPlaylist;
				savePlaylist(playlist, fileName);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Audioplayer_1590743970_6d9ad54608_PlaylistManager.currentPlaylist;
				if(playlist != null) {
					// Kept so the error broadcasts below still carry the source playlist's id.
					String id = playlist.id;
					// Ids default to 0 when absent. getStringArray(0) throws
					// Resources.NotFoundException, so all four extras must be supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
						 titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
						 descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
						 types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name turns saving off. A null name with the flag set still
					// reaches savePlaylist, which reports ERROR_SAVING.
					boolean save = ("".equals(fileName)?false:intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expanded = null;
					// Checked once, before resources are read; a later CANCEL shows up through
					// expander.isCancelled() after build().
					if(cancelled){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if(playlist != null) {
						Resources res = getResources();
						if(res != null){
							// Stored in the field before addTracks runs, so onStartCommand and
							// onDestroy can cancel it mid-run.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if(expander != null) {
					    		String[] files = res.getStringArray(filesResId), 
					    			titles = res.getStringArray(titlesResId), 
						    		descriptions = res.getStringArray(descriptionsResId),
						    		trackTypes = res.getStringArray(types);
								// The title goes only to the constructor; description, author and
								// artwork are copied onto the expander.
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Cancellation wins over a finished result, so a build that completes just as
					// CANCEL arrives is discarded.
					if(expander != null && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if(expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears of the result before currentPlaylist changes and
						// before the broadcast.
						AudioService.onPlaylistExpanded(expanded);
						if(expanded != null) {
					        Intent outIntent = new Intent();
					        outIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers read the expanded
							// playlist.
							Audioplayer_1590743970_6d9ad54608_PlaylistManager.currentPlaylist = expanded;
					        outIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcaster.sendBroadcast(outIntent);
						}
						// Runs after the EXPANDED broadcast, so receivers get EXPANDED before
						// SAVED or the save error.
						if(save){
							savePlaylist(expanded, fileName);
						}
					} else {
						// Reached when getResources() gives null or build() returns null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// With no current playlist, neither a file name nor an id is known, so both
					// extras are left out.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}




	/**
	 * Runs on the main thread, so CANCEL takes effect while the worker is still busy instead of
	 * waiting its turn in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())){
			cancelled = true;
			if(fileLoader != null){
				// Written directly, as onDestroy does, but unlike onDestroy this also marks a
				// loader that is in the middle of a save.
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null){
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels again any loader or expander still
			// pending or running.
			stopSelf();
		}
		
		
		// CANCEL is passed on and queued too; onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

}
