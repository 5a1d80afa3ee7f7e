/*
 * Runs playlist work (loading from a file, expanding with tracks from string-array resources, and
 * saving to a file) one intent at a time on the IntentService worker thread, and reports each
 * outcome as a local broadcast whose action starts with getActionPrefix(). A CANCEL intent is
 * caught in onStartCommand on the main thread, where it sets volatile flags and cancels the live
 * loader or expander, which the worker checks after its blocking step. Every status change goes
 * through setStatus, which also writes it to shared preferences so that readStatus and the static
 * is* helpers can query it without a service instance. The loaded or expanded playlist is kept in
 * a static field that EXPAND and SAVE read, so EXPAND and SAVE need an earlier successful LOAD or
 * a call to setCurrentPlaylist.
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

public class Audioplayer_1590740841_e321680c19_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance of the service and set by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null; 
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by a new loader on every load and on every save, so it refers to whichever of the
	 * two ran last.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and checked by the LOAD and EXPAND branches of onHandleIntent.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1590740841_e321680c19_PlaylistManager() {
		super("Audioplayer_1590740841_e321680c19_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// cancel a running load, unless the playlist is being saved
		if (this.status != PlaylistStatus.SAVING && this.loader != null) {
			if (loader.isRunning() || loader.isPending()) {
				// Writes the state field directly, as onStartCommand does, instead of calling a
				// cancel method as the expander branch below does.
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		// ...and expansion in an analogous manner
		if (this.expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				this.expander.cancel();
			}
		}
		
		// The flags are set before super.onDestroy quits the worker looper, so a handler that is
		// still running sees them when it checks after its blocking step.
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) { 
			final String action = intent.getAction();
			
			if ("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first, so isLoadingOrExpanding reports true for the whole
				// read, even when the filename check below then fails.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
				// When the extra is absent the default is 24*3600*1000 = 86,400,000 ms, one day;
				// createLoadIntent passes 0, which turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*3600*1000L);

				// With a null or empty name the error broadcast carries no useful FILENAME, and a
				// null one is left out by broadcastError.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Cancellation is checked even when a playlist was read, so a playlist already
				// passed to AudioService in loadPlaylist is not broadcast, and currentPlaylist is
				// not updated, because that happens in broadcastPlaylistLoaded.
				if (cancelled || (this.loader != null && this.loader.isCancelled())
					|| (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// Reached with status STALE, NOT_FOUND or ERROR_LOADING. The status name
						// tells receivers which.
						Intent answer = new Intent();
						answer.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						answer.addCategory(Intent.CATEGORY_DEFAULT);
						answer.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
						answer.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(answer);
					}
				}
			} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the static playlist, not from anything in the intent.
				Playlist originalPlaylist = Audioplayer_1590740841_e321680c19_PlaylistManager.currentPlaylist;
				
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String plId = originalPlaylist.id;
				
				// Each of the four IDs must name a string-array resource; a missing extra gives 0,
				// and getStringArray then throws Resources.NotFoundException, which nothing here
				// catches.
				int filesResourceId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResourceId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResourceId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResourceId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);	
				
				String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
				// An empty name turns saving off, but a null name passes this test, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				Playlist newPlaylist = null;
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plId);
					return;
				} else if (originalPlaylist != null) {
					Resources r = getResources();
					if (r != null) {
						// Stored in the field so that onDestroy or a CANCEL intent can cancel it
						// while addTracks is running.
						this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
						if (this.expander != null) {
							String[] files = r.getStringArray(filesResourceId);
							String[] titles = r.getStringArray(titlesResourceId);
							String[] descriptions = r.getStringArray(descriptionsResourceId);
							String[] trackTypes = r.getStringArray(trackTypesResourceId);
							Playlist.PlaylistExpander expanded = this.expander.addTracks(files, titles, descriptions, trackTypes);
							newPlaylist = expanded.build();
						}
					}
				} 
				
				// A cancelled expander wins over a playlist that was already built, and that
				// playlist is dropped.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, plId);
				} else if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told first, then the broadcast sets currentPlaylist, so a
					// save after it writes the expanded playlist and moves the status on to SAVING
					// and then SAVED or ERROR_SAVING.
					AudioService.onPlaylistExpanded(newPlaylist);
					broadcastPlaylistExpanded(newPlaylist);
					
					if (saveAfterExpanding) {
						savePlaylist(newPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, plId);
				}
			} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
				// A null current playlist or a missing name ends in ERROR_SAVING with an error
				// broadcast.
				savePlaylist(Audioplayer_1590740841_e321680c19_PlaylistManager.currentPlaylist, filename);
			} else if ("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
		// worker is still busy with an earlier intent.
		if (intent != null) { 
			final String action = intent.getAction();
			if ("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				// stopSelf() with no start id ends the service, and with it the worker looper, so
				// intents still queued are not handled.
				this.stopSelf();
			}
		}
		// Hands the intent, including a CANCEL, to the IntentService queue; onHandleIntent does
		// nothing for CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1590740841_e321680c19_PlaylistManager.class);
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		// A maximum age of 0 makes loadPlaylist accept the file whatever its timestamp.
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns a playlist only if the read was neither cancelled nor failed and the file is
	 * within the maximum age. Otherwise it returns null and the status says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();
		
		if (this.loader != null) {
			try {
				// Taken before the read, so the age is measured from when loading started.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
				// If the loader was cancelled without failing, the status stays LOADING here, and
				// onHandleIntent then sets CANCELLED_LOADING.
				boolean loadCancelled = this.loader.isCancelled();
				boolean loadFailed = this.loader.hasFailed();
				
				if (!loadCancelled && !loadFailed) {
					// For example, now = 1,000,000 and timestamp = 900,000 give a lag of 100,000
					// ms, which is fresh under the one-day default; a timestamp later than now
					// gives a negative lag, which counts as stale unless maxAgeMillisecs <= 0.
					long lagMillisecs = now - this.loader.timestamp;
					if (maxAgeMillisecs <= 0 || (lagMillisecs >= 0 && lagMillisecs <= maxAgeMillisecs)) {
						playlist = this.loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The broadcast carries only the id, so receivers get the playlist itself through
			// getCurrentPlaylist.
			Audioplayer_1590740841_e321680c19_PlaylistManager.currentPlaylist = playlist;
			
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			
			Intent intent = new Intent();
			intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			Audioplayer_1590740841_e321680c19_PlaylistManager.currentPlaylist = playlist;
			
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Reads the status field, so callers set the status before they call this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * The same prefix with "action." added forms the incoming action names, and with "broadcast."
	 * added forms the outgoing ones.
	 */
	static public String getActionPrefix() {
		return "com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.";
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// save the status through the use of Preferences
		// so it can also be queried by clients in the same 
		// package at a later instant of time
		saveStatus("STATUS", status);
	}

	private void saveStatus(String sharedPrefStatusKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(sharedPrefStatusKey, status.name());
				// commit writes synchronously, so a readStatus on another thread right afterwards
				// sees the new value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(
				"com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null 
			&& prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, not a service field, so any component with a context
	 * can call them.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1590740841_e321680c19_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			// Replacing the loader field with the saving loader means a later onDestroy finds it,
			// but onDestroy does not cancel it while the status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) return;
			
			try {
				this.loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

}
