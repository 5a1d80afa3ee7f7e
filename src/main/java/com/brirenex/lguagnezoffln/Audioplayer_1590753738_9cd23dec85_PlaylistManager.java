/*
 * Runs playlist work on the IntentService worker thread: a load reads a stored playlist file, an
 * expand adds tracks from string-array resources to the current playlist, and a save writes the
 * current playlist to a file. Each request moves a PlaylistStatus through setStatus, which keeps
 * it in a field and persists it to shared preferences, so the static isLoading, isExpanding and
 * isSaving checks can read it from any context. Results go out as local broadcasts carrying the
 * filename, playlist id or status. The current playlist sits in a static field shared by all
 * requests, so a save or expand works on whatever the last load or expand left there. A cancel
 * intent is acted on in onStartCommand, on the main thread, so it can reach a loader or expander
 * while the worker thread is busy.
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

public class Audioplayer_1590753738_9cd23dec85_PlaylistManager extends IntentService {
	/**
	 * Prefix for actions and broadcasts, and also the name of the shared-preferences file that
	 * holds the persisted status.
	 */
	static private final String JAVA_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590753738_9cd23dec85.PlaylistManager";
	static private final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
	static private final String ACTION_LOAD = JAVA_PREFIX + ".action.LOAD";
	static private final String ACTION_EXPAND = JAVA_PREFIX + ".action.EXPAND";
	static private final String ACTION_SAVE = JAVA_PREFIX + ".action.SAVE";
	static private final String ACTION_CANCEL = JAVA_PREFIX + ".action.CANCEL";
	static private final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	static private final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static private final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static private final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static private final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static private final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static private final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static private final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static private final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Preferences key under which setStatus stores the status name; readStatus reads the same key.
	 */
	static private final String STATUS = "STATUS";
	static private final String JAVA_BROADCAST_PREFIX = JAVA_PREFIX + ".broadcast.";
	static private final String BROADCAST_PLAYLIST_LOADED = JAVA_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static private final String BROADCAST_PLAYLIST_NOT_LOADED = JAVA_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static private final String BROADCAST_PLAYLIST_EXPANDED = JAVA_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static private final String BROADCAST_PLAYLIST_SAVED = JAVA_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static private final String BROADCAST_ERROR = JAVA_BROADCAST_PREFIX + "ERROR";
	/**
	 * Kept in a field, not a local, so onStartCommand and onDestroy, running on the main thread,
	 * can mark the current loader cancelled; volatile makes that write visible to the worker
	 * thread.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so the playlist outlives a single request and is visible to the static getters;
	 * loads and expands replace it, saves read it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent in onStartCommand, and checked by the load and expand branches.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Builds a load intent addressed to this service, with the filename and a max age of zero.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent;

		intent = new Intent(Audioplayer_1590753738_9cd23dec85_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1590753738_9cd23dec85_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);

		/* A max age of 0 disables the staleness check, so the stored copy is loaded whatever its age. */
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

		return intent;
	}

	// Creates an IntentService with a name.
	public Audioplayer_1590753738_9cd23dec85_PlaylistManager()
	{
		super(Audioplayer_1590753738_9cd23dec85_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the file passes
	 * the age check; in every other case it returns null and leaves the reason in the status. A
	 * successful read is also handed to AudioService.onPlaylistLoaded before the caller broadcasts
	 * it.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		Playlist playlist = null;

		fileLoader = new Playlist.PlaylistLoader();

		if (fileLoader != null)
		{
			try {
				long lastModified, ageMillis, now;

				// The clock is read before the load, so the age is measured from when the request
				// began.
				now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				if (fileLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				if (!fileLoader.isCancelled() && ! fileLoader.hasFailed())
				{
					lastModified = fileLoader.timestamp;
					// With maxAge 86400000 (one day), a file stamped 90000000 ms before now is
					// stale; a timestamp in the future gives a negative age and also counts as
					// stale.
					ageMillis = now - lastModified;

					/* If the file was last updated longer ago than maxAge, then don't return the playlist. */
					if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = fileLoader.read(this);
						
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so code outside the service can query it; returns
	 * UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if the
	 * stored name matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs;

		prefs = context.getSharedPreferences(JAVA_PREFIX, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			if (prefs.contains(STATUS))
			{
				String name;

				name = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}

		return status;
	}

	public static String getPrefix()
	{
		return Audioplayer_1590753738_9cd23dec85_PlaylistManager.JAVA_PREFIX + ".";
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		Audioplayer_1590753738_9cd23dec85_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename is rejected as ERROR_SAVING before any file
	 * work; otherwise status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING with
	 * an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			fileLoader = new Playlist.PlaylistLoader(playlist);

			if (fileLoader != null)
			{
				try
				{
					fileLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				}
				catch (IOException ex) {
					ex.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Every status change goes through here, so the field used in broadcasts and the copy read by
	 * readStatus stay the same.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		storeStatus(STATUS, status);
	}

	private void broadcastSaved(final String filename)
	{
		Intent intent;
		
		intent = new Intent();

		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the new status is on disk before the worker moves to its
	 * next step.
	 */
	private void storeStatus(final String key, final PlaylistStatus status)
	{
		SharedPreferences prefs;

		prefs = getSharedPreferences(JAVA_PREFIX, Context.MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor;

			editor = prefs.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status as EXTRA_STATUS, so callers set the error status first; filename
	 * and playlist id are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		Intent intent;

		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here, and isSaving counts it as saving too.
	 */
	static boolean isLoading(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast helper uses this manager, so it has to be set before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader still running or pending is marked cancelled, except while the status is
		// SAVING, so a save in progress is left to finish.
		if (status != PlaylistStatus.SAVING && fileLoader != null)
		{
			if (fileLoader.isRunning() || fileLoader.isPending())
			{
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored first, so isLoading reports true for the whole request.
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Intents from createLoadIntent carry 0, which turns the age check off; the
				// one-day default of 86400000 ms applies only when the extra is absent.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked before the result, so a cancelled request reports
					// CANCELLED_LOADING even if a playlist was read.
					if (cancelled || (this.fileLoader != null && this.fileLoader.isCancelled()) || (this.expander != null && this.expander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null)
					{
						// EXTRA_STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent;

						broadcastIntent = new Intent();

						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else if (playlist != null)
					{
						 Intent broadcastIntent;

						 broadcastIntent = new Intent();

						 broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						 broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						 // Replacing the shared playlist lets later expand and save requests work
						 // on this one.
						 Audioplayer_1590753738_9cd23dec85_PlaylistManager.this.currentPlaylist = playlist;
						 broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						 broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						 broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Expands the current playlist with tracks named in four parallel string-array
				// resources, broadcasts the result and can then save it to the given filename.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist, expandedPlaylist;
				String currentPlaylistId;

				basePlaylist = currentPlaylist;

				if (basePlaylist == null)
				{
					currentPlaylistId = null;
				   setStatus(PlaylistStatus.ERROR_EXPANDING);
				   broadcastError(null, currentPlaylistId);
				}
				else
				{
					expandedPlaylist = null;

               currentPlaylistId = basePlaylist.id;
               
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag to be set and a filename that is not empty; a null
					// filename passes this test and is then rejected by savePlaylist as
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					}
					else if (basePlaylist != null)
					{
						Resources resources;

						resources = getResources();

						if (resources != null)
						{
							this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);

							if (this.expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel that arrives from onStartCommand during addTracks or build shows up
					// here as CANCELLED_EXPANDING; otherwise a null result counts as an expansion
					// error.
					if (this.expander != null && this.expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else if (expandedPlaylist == null)
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
					else
					{
						// AudioService hears of the expanded list before the broadcast goes out,
						// and currentPlaylist is replaced, so a following save writes the expanded
						// list.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null)
						{
							final Intent broadcastIntent;

							broadcastIntent = new Intent();

							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1590753738_9cd23dec85_PlaylistManager.this.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs on the same worker thread, taking the status from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
            	this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared playlist holds; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = Audioplayer_1590753738_9cd23dec85_PlaylistManager.this.currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
               savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	// Cancelling is handled in onStartCommand.
            }
        }
    }


	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach the loader and
	 * expander while onHandleIntent is still working on an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				this.cancelled = true;

				if (this.fileLoader != null)
				{
					this.fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (this.expander != null)
					this.expander.cancel();

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
