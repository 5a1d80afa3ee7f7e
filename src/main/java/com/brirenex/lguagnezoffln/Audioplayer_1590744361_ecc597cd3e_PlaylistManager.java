/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every state change goes through
 * setStatus, which keeps the status in a volatile field and also commits it to private shared
 * preferences, so the static helpers (readStatus, isLoading and the rest) can report progress
 * without a service instance. A loaded or expanded playlist is published in the static
 * currentPlaylist, which EXPAND reads as its source and SAVE writes out, so an expand needs a
 * prior load or setCurrentPlaylist. Cancel requests arrive through onStartCommand and set volatile
 * flags that the worker checks after loading or expanding.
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
 * An {@link IntentService} designed to load, expand and save Playlist objects in the background.
 */
public class Audioplayer_1590744361_ecc597cd3e_PlaylistManager extends IntentService
{

	/**
	 * Action and broadcast names share this prefix, and getActionPrefix returns it to other
	 * classes.
	 */
	private static final String ACTION_PREFIX = "com.example.lguagnezoffln.Audioplayer_1590744361_ecc597cd3e.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Extra keys use their own prefix, separate from the action and broadcast names.
	 */
	private static final String EXTRA_PREFIX = "com.example.lguagnezoffln.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the private preferences file; STATUS is the only key this class writes to it.
	 */
	private static final String SHARED_PREFS_KEY = "com.example.lguagnezoffln.Audioplayer_1590744361_ecc597cd3e.PlaylistManager";
	private static final String SHARED_PREF_KEY_STATUS = "STATUS";

	/**
	 * Default maximum age for a LOAD intent that lacks the max-age extra; createLoadIntent always
	 * passes 0, which turns the age check off.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;

	/**
	 * Static, so it outlives the service instance and can be read through getCurrentPlaylist by
	 * code that holds no instance.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * the worker replaces them.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by a CANCEL intent and never reset here, so every later LOAD or EXPAND handled by
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	/**
	 * broadcastError and the NOT_LOADED broadcast copy this value into EXTRA_STATUS, so it must be
	 * set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	public Audioplayer_1590744361_ecc597cd3e_PlaylistManager()
	{
		super("Audioplayer_1590744361_ecc597cd3e_PlaylistManager"); // name of the worker thread
	}


	/**
	 * Builds an explicit LOAD intent with max age 0, so a playlist of any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590744361_ecc597cd3e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the data is
	 * fresh enough; otherwise it returns null and the status records why. The loader goes into the
	 * store field first, so a cancel can reach it mid-load; after a cancel the status stays
	 * LOADING and the caller detects it through store.isCancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		store = new Playlist.PlaylistLoader();

		if ( store != null )
		{
			try
			{
				final long now = System.currentTimeMillis();

				store.load(this, filename);
				if (store.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				if ( store.isCancelled() || store.hasFailed() )
				{
					// cancelled or failed: nothing to return
				}
				else
				{
					// Age is measured from the moment before loading; with maxAge 86400000 and a
					// timestamp 90000000 ms old, age exceeds the limit and the result is STALE.
					long age = now - store.timestamp;

					// A negative age, meaning a timestamp later than now, also counts as stale;
					// maxAgeMillis 0 skips both tests.
					if ( maxAgeMillis > 0
						 && (age < 0 || age > maxAgeMillis) )
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = store.read(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before onHandleIntent sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			}
			catch ( FileNotFoundException e )
			{
				// Caught ahead of IOException, of which it is a subclass, so a missing file
				// reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Reads the persisted status, so another component can check progress; it gives UNKNOWN when
	 * nothing is stored. putStatus stores name(), which valueOf maps back to the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);

		if ( prefs != null
			 && prefs.contains(SHARED_PREF_KEY_STATUS) )
		{
			status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}


	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}


	/**
	 * Sets the playlist that later EXPAND and SAVE requests work on.
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}


	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast, which
	 * leaves out a null filename. Success gives SAVED and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ( playlist == null
			 || filename == null
			 || "".equals(filename) )
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING is set before the loader is stored, so onDestroy, which skips cancelling while
		// the status is SAVING, leaves this write running.
		setStatus(PlaylistStatus.SAVING);

		store = new Playlist.PlaylistLoader(playlist);

		if ( store == null )
		{
			return;
		}

		try
		{
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * Sets both the field and the preference, so the worker's own broadcasts and readStatus
	 * callers see the same value.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		putStatus(SHARED_PREF_KEY_STATUS, status);
	}


	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(intent);
	}


	/**
	 * commit writes synchronously, so the status is on disk before the worker takes its next step.
	 */
	private void putStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);

		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();

			if ( editor != null )
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}


	/**
	 * The receiver learns which failure happened from EXTRA_STATUS; the filename and playlist id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if ( filename != null )
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if ( playlistId != null )
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}


	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * EXPANDING counts as loading here, and isSavingOrExpanding counts it as well.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING
			   || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING
			   || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();

		// onCreate runs before any intent is handled, so the broadcaster exists for every send in
		// onHandleIntent.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy()
	{
		// The loader is cancelled by setting its state directly, and only while it is running or
		// pending.
		if ( status != PlaylistStatus.SAVING ) // do not cancel a save operation
		{
			if ( store != null )
			{
				if ( store.isRunning()
					 || store.isPending() )
				{
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// The expander is cancelled whatever the status, unlike the loader.
		if ( expander != null )
		{
			if ( expander.isPending()
				 || expander.isRunning() )
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}


	/**
	 * Handles one queued intent on the worker thread; intents are processed in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( ACTION_LOAD.equals(action) )
			{
				setStatus(PlaylistStatus.LOADING);

				final String  filename    = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the intent has no max-age extra.
				final long    maxAgeMs    = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLIS);
				Playlist      playlist    = null;


				if ( filename == null
					 || "".equals(filename) )
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMs);

					// Checked after loading, so a cancel that came while the file was read ends as
					// CANCELLED_LOADING, even if a playlist was produced.
					if ( cancelled
						 || (store != null && store.isCancelled())
						 || (expander != null && expander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					if ( playlist != null )
					{
						if ( playlist != null )
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);

							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast is sent, so a receiver that calls
							// getCurrentPlaylist gets the new playlist.
							Audioplayer_1590744361_ecc597cd3e_PlaylistManager.currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

							broadcaster.sendBroadcast(loadedIntent);
						}
					}
					else
					{
						// Carries the status (STALE, NOT_FOUND or ERROR_LOADING) so the receiver
						// can tell why nothing was loaded.
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(intent2);
					}
				}
			}
			else if ( ACTION_EXPAND.equals(action) )
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Works from a local copy, so a setCurrentPlaylist call during expansion does not
				// change the source.
				final Playlist current = currentPlaylist;

				if ( current == null )
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = current.id;
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off the save; a null one does not, because
				// "".equals(null) is false, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpand = !("".equals(filename))
												&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist newPlaylist = null;

				if ( cancelled )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				}
				else
				{
					Resources r = getResources();
					if ( r != null )
					{
						// Stored in the field so a cancel can reach it; id and title go through
						// the constructor, and author, artwork and description are copied next.
						expander = new Playlist.PlaylistExpander(current.id, current.title);

						if ( expander != null )
						{
							final String[] files = r.getStringArray(filesResId);
							final String[] titles = r.getStringArray(titlesResId);
							final String[] descriptions = r.getStringArray(descriptionsResId);
							final String[] trackType = r.getStringArray(trackTypesResId);

							expander.author = current.author;
							expander.artwork = current.artwork;
							expander.description = current.description;

							newPlaylist = expander.addTracks(files, titles, descriptions, trackType).build();
						}
					}
				}

				// Cancellation is checked first, so it wins even when a playlist was built.
				if ( expander != null && expander.isCancelled() )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				else if ( newPlaylist != null )
				{
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is notified, then currentPlaylist is replaced, so a later SAVE
					// writes the expanded playlist.
					AudioService.onPlaylistExpanded(newPlaylist);

					if ( newPlaylist != null )
					{
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1590744361_ecc597cd3e_PlaylistManager.currentPlaylist = newPlaylist;
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

						broadcaster.sendBroadcast(loadedIntent);
					}

					// Runs in the same worker call, so the status moves from EXPANDED to SAVING
					// and then to SAVED or ERROR_SAVING, after the expanded broadcast.
					if ( saveAfterExpand )
					{
						savePlaylist(newPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ( ACTION_SAVE.equals(action) )
			{
				// Saves the static currentPlaylist; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// save the current playlist
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if ( ACTION_CANCEL.equals(action) )
			{
				// handled in onStartCommand
			}
		}
	}


	/**
	 * Handles CANCEL here, on the main thread, because onHandleIntent would reach it only after
	 * all earlier queued intents. super still queues the intent, and onHandleIntent then ignores
	 * it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ( intent != null )
		{
			final String action = intent.getAction();

			if ( ACTION_CANCEL.equals(action) )
			{
				// The flag covers the case where no loader or expander exists yet.
				cancelled = true;

				if ( store != null )
				{
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if ( expander != null )
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
