/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager. The current PlaylistStatus is kept in a
 * volatile field and copied to shared preferences on every change, so the static readStatus,
 * isLoading, isBusy and isExpanding can query it from any Context. A static loadedPlaylist links
 * the requests: LOAD stores the playlist it reads, EXPAND needs that playlist and replaces it with
 * the expanded one, and SAVE writes it out. Cancellation arrives through onStartCommand on the
 * main thread, which flags the running loader or expander.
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
public class Audioplayer_1590750614_557f6f199d_PlaylistManager extends IntentService {
	/**
	 * An IntentService must always have a constructor that calls the super
	 * constructor. The string supplied to the super constructor is used to give
	 * a name to the IntentService's background thread.
	 */
	public Audioplayer_1590750614_557f6f199d_PlaylistManager() {
		super("Audioplayer_1590750614_557f6f199d_PlaylistManager");
	}

	/**
	 * Exposed through getActionPrefix; the action and broadcast names below begin with it, while
	 * the extra keys are built from the shorter EXTRA_PREFIX.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String PREFS_NAME =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager";
	static final String INTENT_ACTION_LOAD = 
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.action.LOAD";
	static final String INTENT_ACTION_EXPAND = 
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.action.EXPAND";
	static final String INTENT_ACTION_SAVE = 
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.action.SAVE";
	static final String INTENT_ACTION_CANCEL = 
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.action.CANCEL";
	private static final String INTENT_ACTION_PLAYLIST_LOADED =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String INTENT_ACTION_PLAYLIST_NOT_LOADED =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String INTENT_ACTION_PLAYLIST_SAVED =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String INTENT_ACTION_PLAYLIST_EXPANDED =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String INTENT_ACTION_ERROR =
		"com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_PREFIX =
		"com.brirenex.lguagnezoffln.PlaylistManager";

	// Con valore 0 (o non positivo) la playlist caricata è sempre considerata fresca.
	private static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME =
		EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
		EXTRA_PREFIX + ".extra.STATUS";

	// Keys
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static, so one playlist is shared across intents and service instances in the process: LOAD
	 * and EXPAND assign it, EXPAND and SAVE read it, and other classes reach it through
	 * setLoadedPlaylist and getLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Volatile because the worker thread assigns them in loadPlaylist, onHandleIntent and
	 * savePlaylist, while onStartCommand and onDestroy read them on the main thread to cancel
	 * work.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private LocalBroadcastManager broadcaster = null;

	// Ultimo stato: inviato come EXTRA_STATUS con le broadcast
	// e salvato nelle preferences con saveStatus().
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent in onStartCommand; onHandleIntent checks it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
		
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(INTENT_ACTION_LOAD, null, context, Audioplayer_1590750614_557f6f199d_PlaylistManager.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			// sempre fresca --> EXTRA_MAX_AGE_MILLISECS = 0
			intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the read playlist and sets FRESH. Otherwise it returns null and leaves the reason in
	 * status: ERROR_LOADING, STALE or NOT_FOUND. On a cancelled loader the status is left
	 * unchanged, so onHandleIntent can report CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return null;

		Playlist playlist = null;
		long timeLoadStarted = 0;

		try {
			timeLoadStarted = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (loader.isCancelled() || loader.hasFailed())
				return playlist;
			// Age runs from the loader's timestamp to the moment loading began; with maxAge
			// 86400000, a timestamp 1000 ms earlier gives age 1000 and passes, while a timestamp
			// in the future gives a negative age and is STALE.
			long age = timeLoadStarted - loader.timestamp;
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored; a stored value must be a PlaylistStatus
	 * constant name, since valueOf throws IllegalArgumentException for any other string.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings;
		settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS,
				    PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	static void setLoadedPlaylist(Playlist pl) {
		loadedPlaylist = pl;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return
			s == PlaylistStatus.LOADING
			||
			s == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and busy, whereas LOADING only counts for isLoading and
	 * SAVING only for isBusy.
	 */
	static boolean isBusy(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return
			s == PlaylistStatus.SAVING
			||
			s == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus s = readStatus(c);
		return
			s == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running loader is left alone during SAVING because savePlaylist reuses the loader field to
	 * write the file; an expander is cancelled in every status.
	 */
	@Override
	public void onDestroy() {
		// Interrompe caricamento ed espansione in corso,
		// ma non un salvataggio.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
				&&
				(loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null
			&&
			(expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (INTENT_ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filenameOnFS = intent.getStringExtra(EXTRA_FILENAME);
			// 24 ore
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filenameOnFS == null || "".equals(filenameOnFS)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filenameOnFS, null);
				return;
			}

			Playlist packed = loadPlaylist(filenameOnFS, maxAge);

			// Cancellation wins over a result: even if loadPlaylist returned a playlist, a cancel
			// flag on the service, loader or expander is reported as CANCELLED_LOADING through an
			// error broadcast.
			if (cancelled
				||
			    (loader != null && loader.isCancelled())
			    ||
			    (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filenameOnFS, null);
			} else if (packed != null) { // successo completo
				if (packed != null) {
					Intent i = new Intent();
					i.setAction(INTENT_ACTION_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					loadedPlaylist = packed;
					i.putExtra(EXTRA_FILENAME, filenameOnFS);
					i.putExtra(EXTRA_PLAYLIST_ID, packed.id);
					broadcaster.sendBroadcast(i);
				}
			} else { // caricamento fallito
				// Carries the current status: STALE, NOT_FOUND or ERROR_LOADING.
				Intent i = new Intent();
				i.setAction(INTENT_ACTION_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filenameOnFS);
				broadcaster.sendBroadcast(i);
			}
		} else if (INTENT_ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND depends on an earlier LOAD, or a call to setLoadedPlaylist, having filled
			// loadedPlaylist.
			final Playlist packed = loadedPlaylist;
			if (packed == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistID = packed.id;
			// Each of the four ids must name a string-array resource; a missing extra yields 0,
			// which getStringArray rejects with Resources.NotFoundException.
			final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
					0);
			final int trackaTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
					0);
			final String filenameOnFS = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null one keeps the flag, so savePlaylist later
			// ends with ERROR_SAVING and an error broadcast.
			final boolean save =
				"".equals(filenameOnFS) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expanded = null;

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, packed.id);
				return;
			} else if (packed == null)
				;
			else {
				Resources r = getResources();
				if (r == null)
					;
				else {
					// The expander starts from the packed playlist's id and title; description and
					// author are copied in afterwards, before the tracks are added.
					expander = new Playlist.PlaylistExpander(packed.id, packed.title);
					if (expander == null)
						;
					else {
						String[] files = r.getStringArray(filesResID);
						String[] titles = r.getStringArray(titlesResID);
						String[] descriptions = r.getStringArray(descriptionsResID);
						String[] trackTypes = r.getStringArray(trackaTypesResID);
						expander.description = packed.description;
						expander.author = packed.author;
						expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Checked after build so that a cancel arriving while tracks were being added discards
			// the expanded playlist.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistID);
				return;
			} else if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					Intent i = new Intent();
					i.setAction(INTENT_ACTION_PLAYLIST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the packed one, so a later SAVE writes the
					// expanded form.
					loadedPlaylist = expanded;
					i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(i);
				}
				// Saving runs after the EXPANDED broadcast, so listeners see the expansion before
				// PLAYLIST_SAVED or an ERROR.
				if (save)
					savePlaylist(expanded, filenameOnFS);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
			}
		} else if (INTENT_ACTION_SAVE.equals(action)) {
			// Status becomes SAVING before the save starts, which keeps onDestroy from cancelling
			// the loader that savePlaylist creates.
			setStatus(PlaylistStatus.SAVING);
			Playlist l = loadedPlaylist;
			String filenameOnFS = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(l, filenameOnFS);
		} else if (INTENT_ACTION_CANCEL.equals(action));
	}

	/**
	 * A null playlist or a null or empty filename ends with ERROR_SAVING. Otherwise a loader built
	 * around the playlist writes it, and PLAYLIST_SAVED is broadcast only after save returns
	 * without an IOException.
	 */
	private void savePlaylist(Playlist l, String filenameOnFS) {
		if (l == null
			||
			filenameOnFS == null
			||
			"".equals(filenameOnFS)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameOnFS, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(l);
		if (loader == null)
			return;
		try {
			loader.save(this, filenameOnFS);
			setStatus(PlaylistStatus.SAVED);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameOnFS, null);
			return;
		}

		broadcastPlaylistSaved(filenameOnFS);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(INTENT_ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(i);
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after setStatus already sees
	 * the new value.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings == null)
			return;
		SharedPreferences.Editor editor = settings.edit();
		if (editor == null)
			return;
		editor.putString(key, value.name());
		editor.commit();
	}

	/**
	 * Runs on the main thread as each intent arrives, so a CANCEL takes effect while an earlier
	 * intent is still being handled. The CANCEL intent itself is still queued by super, and it
	 * matches no work in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (INTENT_ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The status extra is whatever setStatus stored last, so callers set the failure status before
	 * calling this; filename and id are added only when they are not null.
	 */
	private void broadcastError(String filenameOnFS, String playlistID) {
		Intent i = new Intent();
		i.setAction(INTENT_ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filenameOnFS != null)
			i.putExtra(EXTRA_FILENAME, filenameOnFS);
		if (playlistID != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcaster.sendBroadcast(i);
	}

}
