/*
 * Background worker that loads, expands and saves a single static current playlist in response to
 * LOAD, EXPAND, SAVE and CANCEL intents, and reports each outcome through local broadcasts.
 * IntentService runs onHandleIntent for one intent at a time on a worker thread. CANCEL is caught
 * earlier in onStartCommand on the main thread, where it sets volatile flags that the worker
 * checks after loading or expanding. Every status change goes through setStatus, which keeps the
 * status field and a SharedPreferences entry in step, so other components can poll progress
 * through the static readStatus helpers. A successful load or expand replaces currentPlaylist,
 * which later EXPAND and SAVE intents use as their source.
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

public class Audioplayer_1590750531_57d8bbcd8c_PlaylistManager extends IntentService
{
  /**
   * Shared across service instances. It is set by a successful load or expand and by
   * setCurrentPlaylist, and read as the source for EXPAND and SAVE.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only from onStartCommand on the main thread and read on the worker thread, hence volatile.
   * Nothing resets it, so it stays true for the rest of this instance's life.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Replaced by each load or save on the worker thread, and read from onStartCommand and onDestroy
   * so they can cancel the running job; the expander field above works the same way for EXPAND.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Mirrors the value last written to SharedPreferences by setStatus; broadcastError and the
   * not-loaded broadcast read it to tell receivers why an operation ended.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1590750531_57d8bbcd8c_PlaylistManager()
  {
    super("Audioplayer_1590750531_57d8bbcd8c_PlaylistManager");
  }

  /**
   * Builds a LOAD intent for this service. The max age is set to 0, which turns off the staleness
   * check in loadPlaylist, so the 24-hour default read in onHandleIntent applies only to LOAD
   * intents built without that extra.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.LOAD", null, context, Audioplayer_1590750531_57d8bbcd8c_PlaylistManager.class);
    intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Runs the loader synchronously and returns the parsed playlist, or null on cancellation,
   * staleness or failure, recording the reason in status; I/O errors are caught here and never
   * reach the caller.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus failedStatus;
      try
      {
        // Taken before load, so the age counts from when the request started. For example, with
        // maxAge 86400000 and a file timestamp 90000000 ms before now, age exceeds maxAge and the
        // result is STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if (this.loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // A positive maxAge rejects playlists that are older than it or dated in the future
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            // The playlist is still null here. If the loader reports cancellation or an error
            // without throwing, null is also returned.
            return playlist;
          }
          playlist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          // Only a fresh playlist reaches here, and AudioService hears of it before onHandleIntent
          // makes it current and broadcasts it.
          AudioService.onPlaylistLoaded(playlist);
        }
        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // FileNotFoundException is a subclass of IOException, so its handler must come before the
        // general one to map a missing file to NOT_FOUND rather than ERROR_LOADING.
        failedStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failedStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failedStatus);
    }
    return playlist;
  }

  /**
   * Reads the status persisted by putStatus and returns UNKNOWN when nothing has been stored yet.
   * Enum.valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
   * constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    // The file name must match the one in putStatus.
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager", Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Writes the playlist through a loader built from it and broadcasts PLAYLIST_SAVED on success. A
   * null playlist, a null or empty file name, or an IOException all end in ERROR_SAVING plus an
   * error broadcast carrying the file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * Every status change goes through here. It updates the field that broadcasts read and commits
   * the same name under the STATUS key for readStatus; commit() writes synchronously, so the value
   * is stored before the next step runs.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    putStatus("STATUS", newStatus);
  }

  /**
   * Prefix shared by the action and broadcast names; the extra keys use a shorter prefix and do
   * not start with it.
   */
  public static String getPackagePrefix()
  {
    return "com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.";
  }

  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * The STATUS extra carries the status set just before this call, which tells receivers which
   * operation failed and how. The file name and playlist id are added only when they are non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These checks read the persisted status, not the field, so they work from any ContextWrapper
   * without a service instance.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created here because every broadcast helper uses it, and onHandleIntent only runs after
    // onCreate.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // On shutdown a pending or running load is marked cancelled, except while status is SAVING, so
    // a save in progress can finish. A pending or running expander is cancelled either way.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.LOAD".equals(action))
      {
        // Status goes to LOADING first so pollers see progress; a null or empty file name skips
        // loading and ends in ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
        long maxAge = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAge);
          // Cancellation is checked before the result, so a load cancelled after it produced a
          // playlist still reports CANCELLED_LOADING and does not replace currentPlaylist.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
            return;
          }
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory("android.intent.category.DEFAULT");
              // The loaded playlist becomes current before receivers hear of it, so a receiver
              // calling getCurrentPlaylist gets this one.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcastManager.sendBroadcast(loadedIntent);
            }
            return;
          }
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          // STATUS tells receivers why no playlist was loaded: STALE, NOT_FOUND or ERROR_LOADING.
          notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.EXPAND".equals(action))
      {
        // Builds a new playlist from currentPlaylist's id, title, author and artwork plus tracks
        // from four string-array resources named by id extras. With no current playlist it ends in
        // ERROR_EXPANDING and an error broadcast with neither file name nor id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          String playlistId = sourcePlaylist.id;
          boolean saveAfterExpanding = false;
          // The four resource ids default to 0, so callers must supply all of them; getStringArray
          // throws Resources.NotFoundException for an id that does not exist.
          int filesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
          // The flag needs only the extra and a name that is not empty. A null name passes this
          // test, and savePlaylist then rejects it with ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            saveAfterExpanding = true;
          Playlist expandedPlaylist = null;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            return;
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes only the id and title. Author and artwork are
              // copied onto it below.
              this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.author = sourcePlaylist.author;
                this.expander.artwork = sourcePlaylist.artwork;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked after building, so a cancel that arrived during expansion discards the result
          // instead of making it current.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // AudioService is told, the playlist becomes current and PLAYLIST_EXPANDED is sent
            // before any save, so a save writes the playlist that is already current.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              this.broadcastManager.sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              // Moves status from EXPANDED through SAVING to SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            // Reached when resources are unavailable or the expander built nothing.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.SAVE".equals(action))
      {
        // Writes currentPlaylist; if there is none, savePlaylist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME"));
        return;
      }
      if ("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a CANCEL reaches the job currently
    // in onHandleIntent instead of waiting behind it. The CANCEL intent is still passed to super
    // and later reaches onHandleIntent, which does nothing with it.
    if ((intent != null) && ("com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // stopSelf() without a start id stops the service even with intents still queued; onDestroy
      // then runs its own cancellation of the loader and expander.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
