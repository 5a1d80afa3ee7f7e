/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus both in the
 * status field and in private SharedPreferences, so the static isLoading, isExpanding, isSaving
 * and readStatus helpers can answer without a running instance. A successful load or expand stores
 * the playlist in the static loadedPlaylist, which later EXPAND and SAVE requests read, so a load
 * must succeed before either can do work. CANCEL is acted on in onStartCommand on the main thread,
 * flagging the loader and expander that the worker checks.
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

public class Audioplayer_1590744045_971255b609_PlaylistManager extends IntentService {

	private static final String PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590744045_971255b609.PlaylistManager.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	private static final String PREFERENCES_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590744045_971255b609.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Twenty-four hours in milliseconds, used only when a LOAD intent lacks the max-age extra;
	 * createLoadIntent always supplies 0, which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Shared by every instance and by package callers through the static accessors; written when a
	 * load or expand succeeds and read by EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist = null;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it; the persisted copy
	 * written by setStatus is what other components see.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * This field, expander and cancelled are set from the main thread in onStartCommand and
	 * onDestroy while onHandleIntent runs on the worker, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader fileTask = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Set only by a CANCEL intent and not cleared in this class, so it stays true for later LOAD
	 * and EXPAND requests handled by the same instance.
	 */
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager;

	public static String getPrefix()
	{
		return Audioplayer_1590744045_971255b609_PlaylistManager.PREFIX;
	}

	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590744045_971255b609_PlaylistManager.class);

		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return loadIntent;
	}

	/**
	 * Reads the persisted status, so it reflects the last value written even after the service has
	 * stopped; EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = null;

		status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; Enum.valueOf throws
	 * IllegalArgumentException if the stored text names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		SharedPreferences settings;
		String statusName;
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		settings = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (settings != null && settings.contains(STATUS_KEY))
		{
			statusName = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());

			playlistStatus = PlaylistStatus.valueOf(statusName);
		}

		return playlistStatus;
	}

	/**
	 * commit() writes synchronously on the calling thread, so the stored status is already updated
	 * when the broadcast that follows is sent.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (settings != null)
		{
			editor = settings.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Receivers learn what went wrong from the STATUS extra, which is the current status, so
	 * setStatus must run before each call.
	 */
	private void broadcastError(String fileName, String playlistID)
	{
		Intent errorIntent = null;

		errorIntent = new Intent();

		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, this.status.name());

		if (fileName != null)
		{
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		}

		if (playlistID != null)
		{
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		broadcastManager.sendBroadcast(errorIntent);
	}

	public Audioplayer_1590744045_971255b609_PlaylistManager()
	{
		// The name is given to the worker thread.
		super("Audioplayer_1590744045_971255b609_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Every broadcast goes through this manager, so nothing may broadcast before onCreate has
		// run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Cancel any on-going task
		if (status != PlaylistStatus.SAVING && fileTask != null)
		{
			// The loader is left alone while saving so an in-progress write is not marked
			// cancelled; the expander is cancelled in any status.
			if (fileTask.isPending() || fileTask.isRunning())
			{
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		// If action cancel
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			// Cancel any on-going task
			cancelled = true;

			// This runs on the main thread as soon as CANCEL arrives rather than after queued
			// work, which is what lets it reach a task the worker is still running.
			if (fileTask != null)
			{
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null)
			{
				expander.cancel();
			}

			// Stop
			stopSelf();
		}

		// CANCEL is still passed on and queued, so it later reaches onHandleIntent, where it does
		// nothing.
		return super.onStartCommand(intent, flags, startID);
	}

	/**
	 * Handles one queued intent at a time on the worker thread; each branch ends by broadcasting a
	 * result or an error.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action;
		Intent broadcast;
		String fileName;
		Playlist playlist;
		Playlist storedPlaylist;
		String playlistID;
		long maxAgeMillis;
		int filesdid, titlesdid, descriptionsdid, trackTypesdid;
		String[] files, titles, descriptions, trackTypes;
		Resources resources;
		boolean doSave;

		if (intent != null)
		{
			action = intent.getAction();

			// If LOAD action
			if (ACTION_LOAD.equals(action))
			{
				// Status becomes LOADING before the arguments are checked, so isLoading is true
				// for the whole request.
				setStatus(PlaylistStatus.LOADING);

				// Read intent arguments
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				// An intent from createLoadIntent carries 0 here; the 24-hour default applies only
				// when the extra is absent.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// If arguments are not valid
				if (fileName == null || "".equals(fileName))
				{
					// A null or empty name never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					// Otherwise load playlist
					playlist = loadPlaylist(fileName, maxAgeMillis);

					// If loading was cancelled
					if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						// Cancellation wins over any result, so a playlist read just before CANCEL
						// arrived is still reported as CANCELLED_LOADING; an expander left from an
						// earlier EXPAND on this instance also counts.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else
					{
						// If playlist was loaded
						if (playlist != null)
						{
							// Notify loaded playlist
							broadcastPlaylistLoaded(fileName, playlist);
						}
						else
						{
							// Notify that playlist was not be loaded
							broadcast = new Intent();

							// STATUS here is whatever loadPlaylist left, for example STALE when a
							// file is 48 hours old against the 24-hour default, or NOT_FOUND when
							// the file is missing.
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, fileName);

							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			}
			// If EXPAND action
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// The static reference is read once into a local, so a setLoadedPlaylist call from
				// another thread cannot swap the playlist mid-expand.
				storedPlaylist = loadedPlaylist;

				// If playlist stored successfully
				if (storedPlaylist != null)
				{
					playlistID = storedPlaylist.id;
					playlist = null;

					// Get remaining arguments with file, titles and descriptions resource IDs
					filesdid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesdid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsdid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesdid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null name passes the empty-string test, so doSave can be true with no
					// name; savePlaylist then reports ERROR_SAVING after the expand succeeds.
					doSave = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// If expand was cancelled
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, storedPlaylist.id);
						// An early CANCEL ends the request before any resources are read or an
						// expander is built.
						return;
					}
					// If playlist was stored successfully
					else if (storedPlaylist != null)
					{
						resources = getResources();

						// If resources are valid
						if (resources != null)
						{
							// Create the expander with this playlist's ID and title
							expander = new Playlist.PlaylistExpander(storedPlaylist.id, storedPlaylist.title);

							if (expander != null)
							{
								// Read resources
								files = resources.getStringArray(filesdid);
								// The four arrays come from the resource IDs in the intent and are
								// handed together to addTracks.
								titles = resources.getStringArray(titlesdid);
								descriptions = resources.getStringArray(descriptionsdid);
								trackTypes = resources.getStringArray(trackTypesdid);
								expander.author = storedPlaylist.author;
								expander.basePath = storedPlaylist.basePath;
								// Author, base path and artwork are copied from the stored
								// playlist so the expanded one keeps them.
								expander.artwork = storedPlaylist.artwork;

								// Expand the playlist
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel issued while addTracks or build was running is detected here and
					// reported instead of a result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (playlist != null)
					{
						// Order matters: status EXPANDED, AudioService updated, then the broadcast
						// that also replaces loadedPlaylist, and only then the optional save,
						// which moves the status on to SAVING and SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						// Update player's playlist before broadcast
						AudioService.onPlaylistExpanded(playlist);

						// Notify that playlist has expanded successfully
						broadcastPlaylistExpanded(playlist);

						// If playlist was retrieved successfully and save after expand
						if (doSave)
						{
							// Save expanded playlist
							savePlaylist(playlist, fileName);
						}
					}
					else
					{
						// Notify error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					// Notify error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Reached when no load has stored a playlist yet; the error carries no ID.
					broadcastError(null, null);
				}
			}
			// Else if SAVE action
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the last successful load or expand stored; if nothing was stored,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when the read succeeds and the file is fresh enough; otherwise it
	 * returns null and leaves the reason in status as NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis)
	{
		Playlist playlist = null;
		long millisAge;

		fileTask = new Playlist.PlaylistLoader();

		if (fileTask != null)
		{
			try
			{
				// The time is captured before load, so age is measured from the start of the
				// request: with timestamp 900000 and a start time of 1000000 the age is 100000 ms,
				// well within 24 hours. A negative age, from a timestamp later than the start,
				// counts as stale unless the limit is disabled.
				millisAge = System.currentTimeMillis();
				// A cancelled read returns normally, leaving the status at LOADING and the result
				// null; a failed one sets ERROR_LOADING.
				fileTask.load(this, fileName);
				if (fileTask.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				// If task was cancelled or failed
				if (fileTask.isCancelled() || fileTask.hasFailed())
				{
					// Nothing loaded
				}
				else
				{
					// Compute file age
					millisAge = millisAge - fileTask.timestamp;

					// If expiration limit is disabled or file age is within the limit
					if (maxAgeMillis <= 0 || (millisAge >= 0 && millisAge <= maxAgeMillis))
					{
						// The file is read only after the age check, and AudioService gets the
						// playlist before the LOADED broadcast goes out.
						playlist = fileTask.read(this);
						setStatus(PlaylistStatus.FRESH);

						// Update player's playlist before broadcast
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException fse)
			{
				// FileNotFoundException is an IOException, so this catch has to come first to
				// report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Writes the playlist to fileName and broadcasts SAVED, or sets ERROR_SAVING and broadcasts an
	 * error when there is nothing to write or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		// If there is nothing to save
		if (playlist == null || fileName == null || "".equals(fileName))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);

			// Replaces fileTask; while the status is SAVING, onDestroy does not mark this loader
			// cancelled.
			fileTask = new Playlist.PlaylistLoader(playlist);

			if (fileTask != null)
			{
				try
				{
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);

					// The SAVED broadcast is sent only after the status is persisted.
					broadcastPlaylistSaved(fileName);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * Stores the playlist in loadedPlaylist before sending, so a receiver may go on to request
	 * EXPAND or SAVE; playlist must not be null because its id is read.
	 */
	private void broadcastPlaylistLoaded(String fileName, Playlist playlist)
	{
		Intent loadedIntent = null;

		loadedIntent = new Intent();

		loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Save playlist for later
		loadedPlaylist = playlist;

		loadedIntent.putExtra(EXTRA_FILENAME, fileName);
		loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(loadedIntent);
	}

	/**
	 * Like the loaded broadcast, it replaces loadedPlaylist first, so a later SAVE writes the
	 * expanded playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		Intent expandedIntent = null;

		expandedIntent = new Intent();

		expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Save playlist for later
		loadedPlaylist = playlist;

		expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(expandedIntent);
	}

	private void broadcastPlaylistSaved(String fileName)
	{
		Intent savedIntent = null;

		savedIntent = new Intent();

		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, fileName);

		broadcastManager.sendBroadcast(savedIntent);
	}
}
