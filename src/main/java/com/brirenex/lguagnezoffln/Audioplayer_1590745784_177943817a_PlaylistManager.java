/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches by action to the
 * handle methods. These call loadPlaylist or savePlaylist and keep the result in the static
 * loadedPlaylist, so an expand or save request works on whatever an earlier load or expand left
 * there. Every status change goes through setStatus, which updates the volatile field and also
 * commits it to shared preferences, where the static readStatus helpers read it. Cancel requests
 * are acted on in onStartCommand, on the main thread, so they reach a task that is already
 * running.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1590745784_177943817a_PlaylistManager extends IntentService {
	/**
	 * Used as the prefix of the request and broadcast action names, and also as the name of the
	 * shared preferences file that holds the status.
	 */
	private static final 	String 		PREFIX						=	 "com.brirenex.lguagnezoffln.Audioplayer_1590745784_177943817a.PlaylistManager.";
	
	//extras use a prefix without the generated part
	private static final 	String 		EXTRA_PREFIX				=	 "com.brirenex.lguagnezoffln.PlaylistManager.";
	
	/**
	 * One day is 86,400,000 ms; the int product fits without overflow before it is widened to
	 * long.
	 */
	private static final long			DAY_MILLISEC				=	24*60*60*1000;
	
	//names of broadcast actions
	private static final String 		ACTION_PLAYLIST_LOADED		= 	PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String 		ACTION_PLAYLIST_NOT_LOADED	= 	PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final	String		ACTION_PLAYLIST_EXPANDED	=	PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final	String		ACTION_PLAYLIST_SAVED		=	PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String			ACTION_ERROR				=	PREFIX + "broadcast.ERROR";		
	
	
	
	/**
	 * Request actions read by onHandleIntent; ACTION_CANCEL is also checked earlier, in
	 * onStartCommand.
	 */
	private static final String 	ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String 	ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String 	ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String 	ACTION_CANCEL = PREFIX + "action.CANCEL";	
	private static final String 	EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	
	private static final String 	EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	
	private static final String		EXTRA_FILES_RES_ID					=	EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String		EXTRA_TITLES_RES_ID					=	EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String		EXTRA_DESCRIPTIONS_RES_ID			=	EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String		EXTRA_TRACK_TYPES_RES_ID 			=	EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	private static final String		EXTRA_PLAYLIST_ID					=	EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent,
	 * onHandleIntent uses one day.
	 */
	private static final String		EXTRA_MAX_AGE_MILLISECS				=	EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	private static final String 	EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
		
	
		
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while the worker thread
	 * replaces and runs these objects.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	
	private LocalBroadcastManager broadcastManager;
	private volatile boolean cancelled; 
	
	
	/**
	 * Shared by every instance of the service and stays set after the service stops; it is filled
	 * after a successful load or expand and read by expand and save requests.
	 */
	private static Playlist loadedPlaylist;
	
	
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1590745784_177943817a_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	
	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * whatever its age.
	 * 
	 * @see IntentService
	 */
	static Intent newLoadIntent(Context context, String filename) {
		
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590745784_177943817a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);		
		// Zero makes loadPlaylist skip its age test; without this extra, onHandleIntent would
		// apply a one-day limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;	

	}	
	
	
	public Audioplayer_1590745784_177943817a_PlaylistManager() {
		super("Audioplayer_1590745784_177943817a_PlaylistManager");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Runs on the main thread as soon as the intent arrives, whereas onHandleIntent would only
		// see the cancel after the current task ends; setting the flags here lets the running load
		// or expand notice it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		// The cancel intent is still queued, so onHandleIntent later reaches handleActionCancel,
		// which does nothing.
		return super.onStartCommand(intent, flags, startId);
	}		
	
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist res = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return null;
		
		try
		{
			// Taken before the load, so the age is measured from the start of the request.
			long start = System.currentTimeMillis();
			
			loader.load(this, filename);
			
			// A cancelled load leaves the status as the caller set it and returns null;
			// handleActionLoad then reports the cancellation.
			if (loader.isCancelled()) {
				
			} else
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long modifTime = loader.timestamp;
					// Example: with a one-day max age, a file modified 30 hours before start gives
					// an age of 108,000,000 ms, above 86,400,000, so the result is STALE and null.
					// A timestamp later than start gives a negative age, which is also treated as
					// stale.
					long age = start - modifTime;
					
					if (maxAgeMillis > 0) {
						
						if (age < 0 || age > maxAgeMillis) {
							
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}
				
							
					res = loader.read(this);
					
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the new playlist here, before handleActionLoad checks
					// for cancellation and broadcasts.
					AudioService.onPlaylistLoaded(res);
					
				}			
			
			
		} catch (FileNotFoundException fnfe)
		{
			// FileNotFoundException is a subclass of IOException, so this clause must come first
			// to report NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe)
		{
			ioe.printStackTrace();			
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
				 
		
		return res;
	}
	
	
	private void savePlaylist(Playlist pl, String fileName) {
		
		// A null playlist, or a null or empty name, fails at once with ERROR_SAVING and an error
		// broadcast that carries the name when it is not null.
		if (pl == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}		
		
		setStatus(PlaylistStatus.SAVING);
		
		// Replaces the loader field; while status is SAVING, onDestroy leaves this loader alone,
		// so a save is not cancelled when the service stops.
		loader = new Playlist.PlaylistLoader(pl);
		if (loader == null) {
			
			return;
		}
		
		try
		{
			
			loader.save(this, fileName);
			
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
			
					
			
		} catch (IOException ioe)
		{
			ioe.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		
	}	

	/**
	 * Loads the playlist file and broadcasts the result.
	 */
	private void handleActionLoad(String filename, long maxAgeMillis) {
		
		// Set first so that readStatus reports LOADING even when the request fails right after.
		setStatus(PlaylistStatus.LOADING);
		
		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}
		
		Playlist pl = loadPlaylist(filename, maxAgeMillis);
		
		// Checked after loading, so a cancel that arrived during the read turns even a
		// successfully read playlist into CANCELLED_LOADING with an error broadcast.
		if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
			return;
		}
			
		if (pl != null)
		{
			if (pl != null) {
				Intent res = new Intent();
				res.setAction(ACTION_PLAYLIST_LOADED);
				res.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Stored before the broadcast so that a receiver can fetch it through
				// getLoadedPlaylist.
				loadedPlaylist = pl;
				
				res.putExtra(EXTRA_FILENAME, filename);
				res.putExtra(EXTRA_PLAYLIST_ID, pl.id);						
				broadcastManager.sendBroadcast(res);
				
			}
		}
		else
		{
			Intent res = new Intent();
			res.setAction(ACTION_PLAYLIST_NOT_LOADED);
			res.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so receivers
			// can tell why nothing was loaded.
			res.putExtra(EXTRA_STATUS, status.name());
			res.putExtra(EXTRA_FILENAME, filename);
			
			broadcastManager.sendBroadcast(res);
		}
		
		
	}		
	
	
	/**
	 * Expands the loaded playlist with the given string array resources,
	 * broadcasts the result and optionally saves it.
	 */
	private void handleActionExpand(int filesResId, int titlesResId,
			int descrResId, int trackTypesResId, String fileName, boolean saveAfter) {
		
		setStatus(PlaylistStatus.EXPANDING);
		Playlist res = null;
		Playlist original = null; 
		String plId = null;
		
		// Expansion builds on the playlist kept by an earlier load or expand; without one, it
		// fails with ERROR_EXPANDING.
		original = loadedPlaylist;
		
		String[] files = null, titles = null, descr = null;
		String[] trackTypes = null;
		
		if (original == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		
		plId = original.id;
		
		Resources res_=null;
		
		
		// An empty name never saves; a null name with saveAfter set goes on to savePlaylist, which
		// reports ERROR_SAVING.
		if ("".equals(fileName))
			saveAfter = false;
		
		
		// A cancel received before the resources are read stops here; one received during
		// addTracks is caught by the expander check below.
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, original.id);
			return;
		}
		else
		{
			res_ = getResources();
			
			if (res_ != null) {
				// Keeps the original id and title, and the next lines copy the description and
				// artwork, so only the tracks differ.
				expander = new Playlist.PlaylistExpander(original.id, original.title);
				if (expander == null) {
					
				} else
				{
					files = res_.getStringArray(filesResId);
					titles = res_.getStringArray(titlesResId);
					descr = res_.getStringArray(descrResId);
					
					trackTypes = res_.getStringArray(trackTypesResId);
								
					expander.description = original.description;
					expander.artwork = original.artwork;
					
					res = expander.addTracks(files, titles, descr, trackTypes).build();
					
				}
			}
						
		}
		
		if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, plId);
			return;	
		}
		
		
		// AudioService gets the expanded playlist before the broadcast and before loadedPlaylist
		// is replaced.
		if (res != null) {
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(res);
		}
		else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, plId);
			
			return;
		}
			
		
		
		if (res != null) {
			
			
			
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			loadedPlaylist = res;
			
			intent.putExtra(EXTRA_PLAYLIST_ID, res.id);						
			broadcastManager.sendBroadcast(intent);								
			
		}
		
		// The save runs after the EXPANDED broadcast, so receivers hear of the expansion first and
		// of the save through a separate SAVED or error broadcast.
		if (saveAfter)
			savePlaylist(res, fileName);
		
		
	}	
	
		
	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);		
		
	}	
	
	
	
	/**
	 * Saves the loaded playlist to the given file.
	 */
	private void handleActionSave(String fileName) {
		// savePlaylist sets SAVING again, or ERROR_SAVING for a null playlist or a bad name; with
		// nothing loaded yet, the request ends in an error broadcast.
		setStatus(PlaylistStatus.SAVING);
		
		savePlaylist(loadedPlaylist, fileName);
		
		
	}	
	
	
	/**
	 * Cancelling is done in onStartCommand, so nothing is left to do here.
	 */
	private void handleActionCancel() {
		
		
	}			
	
	
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Must be ready before any handler runs, since every outcome is sent through it; onCreate
		// comes before onStartCommand and onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
	}

	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a pending or running load or expansion is
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null)
				if (loader.isPending() || loader.isRunning())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null)
			if (expander.isPending() || expander.isRunning())
				expander.cancel();		
				
		
		super.onDestroy();
	}
	
	
	
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// The one-day default applies to load intents built without the age extra;
				// newLoadIntent always puts 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * DAY_MILLISEC);
				
				handleActionLoad(filename, maxAge);
			} else if (ACTION_EXPAND.equals(action)) {
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saving after expansion needs both the flag and a non-empty name.
				handleActionExpand(filesResId, titlesResId, descrResId, trackTypesResId, filename, intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename));				
				
			} else if (ACTION_SAVE.equals(action)) {
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				handleActionSave(filename);				
				
			} else if (ACTION_CANCEL.equals(action)) {
				
				
				handleActionCancel();				
				
			}
		}
	}
	
	
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the stored value matches the field by the time setStatus
		// returns.
		putStatus("STATUS", status);
	}
	
	
	private void putStatus(String key, PlaylistStatus status) {

		// The same PREFIX-named file that readStatus opens.
		SharedPreferences shr = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		
		if (shr != null) {
			SharedPreferences.Editor ed = shr.edit();
			
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
			
		}
		
		
	}
	
	
	
	private void broadcastError(String fileName, String playlistId) {
		Intent res = new Intent();
		res.setAction(ACTION_ERROR);
		res.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status extra is always present; the file name and playlist id are added only when
		// not null.
		res.putExtra(EXTRA_STATUS, status.name());
		
		if (fileName != null)
			res.putExtra(EXTRA_FILENAME, fileName);
		
		if (playlistId != null)
			res.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(res);
	}

	
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus res = PlaylistStatus.UNKNOWN;
				
				
		SharedPreferences shr = context.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		// Returns UNKNOWN when nothing has been stored; the values putStatus stores are enum
		// names, so valueOf maps them back.
		if (shr != null && shr.contains("STATUS")) {			
			res = PlaylistStatus.valueOf(shr.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
				
						
		}
		
		return res;
	}
	
	
	/**
	 * These helpers read the stored status, not the field, so they work without the service
	 * instance and report the last value written, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
			return true;
		
		return false;
	}
	
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}	
	
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			return true;
		
		return false;
	}	
	
	
	/**
	 * Callers can use it to open the same preferences file or to match the broadcast action names
	 * built from it.
	 */
	public static String getPrefix() {
		return PREFIX;
	}	
	

}
