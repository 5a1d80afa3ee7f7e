/*
 * Runs playlist loading, expanding and saving as queued intents on one worker thread, and reports
 * each outcome by local broadcast. A load stores its result in the static current playlist. An
 * expand builds a new playlist from that one plus track arrays from resources, and a save writes
 * that playlist to a file. Every step records a status both in a field and in private shared
 * preferences, so the static helpers can tell other components what is in progress. A cancel
 * intent is acted on in onStartCommand, before it is queued, by setting flags that the worker
 * thread checks.
 */
package com.brirenex.lguagnezoffln;

import static com.brirenex.lguagnezoffln.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lguagnezoffln.Playlist.PlaylistExpander;
import com.brirenex.lguagnezoffln.Playlist.PlaylistLoader;
import com.brirenex.lguagnezoffln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1590753894_0ac14b51f6_PlaylistManager extends IntentService {
	/**
	 * Name of the preferences file; the only key this class writes there is "STATUS".
	 */
	private static final String PREFERENCES = "com.brirenex.lguagnezoffln.Audioplayer_1590753894_0ac14b51f6.PlaylistManager";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never set back to false here, so it stays true for the rest
	 * of this service instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * The loader and expander in use are kept here so the main thread can cancel them while the
	 * worker runs them.
	 */
	private volatile PlaylistLoader storage;
	private volatile PlaylistExpander builder;
	/**
	 * Static, so the playlist outlives each service instance and is shared with the static getter
	 * and setter.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Action and broadcast names use this prefix, while the extras use a shorter, different one.
	 */
	public static String getActionPrefix(){
		return "com.brirenex.lguagnezoffln.Audioplayer_1590753894_0ac14b51f6.PlaylistManager.";
	}
	
	private static final String
		ACTION_LOAD = getActionPrefix() + "action.LOAD",
		ACTION_SAVE = getActionPrefix() + "action.SAVE",
		ACTION_EXPAND = getActionPrefix() + "action.EXPAND",
		ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	private static final String
		EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS",
		EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
	
	private static final String
		BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED",
		BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/** Reads the last status stored in the shared preferences. */
	static PlaylistStatus readStatus(ContextWrapper wrapper){
		SharedPreferences prefs = wrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		if (prefs != null && prefs.contains("STATUS"))
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	/** Returns true while the stored status says the playlist is being expanded. */
	static boolean isExpanding(ContextWrapper wrapper){
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/** Returns true while the stored status says the playlist is being loaded or expanded. */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper){
		PlaylistStatus status = readStatus(wrapper); 
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/** Returns true while the stored status says the playlist is being saved or expanded. */
	static boolean isSavingOrExpanding(ContextWrapper wrapper){
		PlaylistStatus status = readStatus(wrapper); 
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename){
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590753894_0ac14b51f6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1590753894_0ac14b51f6_PlaylistManager(){
		// The worker thread's name comes from the simple class name, with '$' changed to '.'.
		super(Audioplayer_1590753894_0ac14b51f6_PlaylistManager.class.getSimpleName().replace("$", "."));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish so the file is not cut off part-way; loads in progress
		// are marked cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && 
				(storage.isRunning() || storage.isPending())){
			storage.state = LoaderState.CANCELLED;
		}
		if (builder != null && (builder.isRunning() || builder.isPending())){
			builder.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so cancelling reaches work
		// already running instead of waiting behind it. The intent is still passed on and reaches
		// onHandleIntent, which does nothing with it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())){
			cancelled = true;
			if (storage != null) storage.state = LoaderState.CANCELLED;
			if (builder != null) builder.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// default maximum age is one day
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// Both a null and an empty filename end here with ERROR_LOADING and an error
			// broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
			// Cancellation is checked before the result, so a playlist loaded just before a cancel
			// is dropped and not published.
			if (cancelled || storage != null && storage.isCancelled() || 
					builder != null && builder.isCancelled()){
				setStatus(CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (loadedPlaylist != null) {
				if (loadedPlaylist != null) {
					Intent doneIntent = new Intent();
					doneIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is made current before the broadcast, so receivers that call
					// getCurrentPlaylist see the new one.
					currentPlaylist = loadedPlaylist;
					doneIntent.putExtra(EXTRA_FILENAME, filename);
					doneIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					broadcastManager.sendBroadcast(doneIntent);
				}
			} else {
				Intent doneIntent = new Intent();
				doneIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here explains the failure: STALE, NOT_FOUND, ERROR_LOADING,
				// or FRESH when read returned null.
				doneIntent.putExtra(EXTRA_STATUS, status.name());
				doneIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(doneIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			// Expanding needs a playlist already set by a load or by setCurrentPlaylist; otherwise
			// it ends with ERROR_EXPANDING.
			setStatus(EXPANDING);
			Playlist loadedPlaylist = currentPlaylist;
			String playlistId = null;
			if (loadedPlaylist != null) {
				playlistId = loadedPlaylist.id;
				// A missing extra gives 0, and each id is passed to getStringArray, so callers
				// must supply all four array resources.
				int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int trackDescrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean save = false;
				// A null filename still passes this test; savePlaylist then rejects it with
				// ERROR_SAVING after the expand has succeeded.
				if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
					save = true;
				Playlist expandedPlaylist = null;
				if (cancelled){
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (loadedPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// The new playlist keeps the loaded one's id, title, description, author
						// and artwork, and only its tracks come from the resource arrays.
						builder = new PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
						if (builder != null) {
							String[] trackFiles = res.getStringArray(trackFilesResId);
							String[] trackTitles = res.getStringArray(trackTitlesResId);
							String[] trackDescriptions = res.getStringArray(trackDescrResId);
							String[] trackTypes = res.getStringArray(trackTypeResId);
							builder.description = loadedPlaylist.description;
							builder.author = loadedPlaylist.author;
							builder.artwork = loadedPlaylist.artwork;
							expandedPlaylist = builder.addTracks(trackFiles,
									trackTitles, trackDescriptions,
									trackTypes).build();
						}
					}
				}
				// The expander can be cancelled from the main thread during build, and in that
				// case the result is thrown away.
				if (builder == null || !builder.isCancelled()) {
					if (expandedPlaylist != null) {
						setStatus(EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent doneIntent = new Intent();
							doneIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							doneIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(doneIntent);
						}
						// The save runs after the expanded broadcast, so a failed save sends an
						// error broadcast after the success one.
						if (save)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(SAVING);
			// Saves whatever playlist is current; if there is none, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)){
			// cancelling is handled in onStartCommand
		}
	}

	/**
	 * Returns null unless the file loads, is not cancelled and is fresh enough; in every other
	 * case the status says why. Example: with maxAge 86400000 and a file saved 7200000 ms before
	 * now, the age is within the limit and gives FRESH. A timestamp later than now gives a
	 * negative age and STALE, unless maxAge is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		storage = new PlaylistLoader();
		if (storage != null) {
			try {
				// The time is taken before loading, so the time spent loading does not add to the
				// age.
				final long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (storage.hasFailed()) {
					setStatus(ERROR_LOADING);
				}
				if (!storage.isCancelled() && !storage.hasFailed()) {
					final long age = now - storage.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = storage.read(this);
						setStatus(FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Invalid input and a failed write both end with ERROR_SAVING and an error broadcast. A
	 * successful write returns early with SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(SAVING);
			// The new loader replaces the field, and onDestroy does not cancel it while the status
			// is SAVING.
			storage = new PlaylistLoader(playlist);
			if (storage == null) return;
			try {
				storage.save(this, filename);
				setStatus(SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus){
		status = newStatus;
		// commit writes synchronously, so a readStatus call that comes after this sees the new
		// value.
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus value){
		SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null){
			editor.putString(key, value.name());
			editor.commit();
		}
	}
	
	private void broadcastError(String filename, String playlistId){
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers read the current status from this extra to tell a cancel from a failure.
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) error.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(error);
	}
	
	private void broadcastSaved(String filename) {
		Intent doneIntent = new Intent();
		doneIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
		doneIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(doneIntent);
	}
}
