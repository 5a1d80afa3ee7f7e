/*
 * Runs playlist load, expand and save requests on a background worker, one intent at a time, and
 * reports each outcome through in-process broadcasts. Every step writes a PlaylistStatus both to a
 * volatile field and to private shared preferences, so the static is* queries can read progress
 * from any context. A single static playlist links the actions: a successful load or expand
 * replaces it, expand builds on it, and save writes it out. A CANCEL intent is caught in
 * onStartCommand before it is queued and flags the running loader or expander, which the worker
 * checks once the current step returns.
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

public class Audioplayer_1590753530_d1bb23d494_PlaylistManager
  extends IntentService
{
  /**
   * Shared by all instances and by callers through getCurrentPlaylist and setCurrentPlaylist.
   * EXPAND and SAVE read it, so LOAD or setCurrentPlaylist must run first; otherwise they end with
   * ERROR_EXPANDING or ERROR_SAVING.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and mark these as
   * cancelled while the worker thread is using them.
   */
  private volatile Playlist.PlaylistLoader _loader = null;
  private volatile Playlist.PlaylistExpander _expander = null;
  /**
   * Set only by a CANCEL intent and never reset within this service instance.
   */
  private volatile boolean _mCancelled = false;
  private LocalBroadcastManager _broadcastManager;
  /**
   * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
   * read it to report why an action ended.
   */
  private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1590753530_d1bb23d494_PlaylistManager()
  {
    super("Audioplayer_1590753530_d1bb23d494_PlaylistManager");
  }
  
  /**
   * Builds a LOAD intent that targets this service. Its max age of 0 turns off the staleness check
   * in _loadPlaylist, while a LOAD intent without that extra gets the one-day default in
   * onHandleIntent.
   */
  static Intent _createLoadIntent(Context paramContext, String fileName)
  {
    Intent localIntent = new Intent("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1590753530_d1bb23d494_PlaylistManager.class);
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns the playlist only when loading succeeds, is not cancelled and passes the age check.
   * Other paths return null after setting STALE, NOT_FOUND or ERROR_LOADING, except cancellation,
   * which leaves the status at LOADING. The loader is kept in the field so that a CANCEL can mark
   * it while load or read runs.
   */
  private Playlist _loadPlaylist(String fileName, long maxAge)
  {
    this._loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this._loader != null)
    {
      try
      {
        // Taken before loading, so the time spent inside load is not counted toward the playlist's
        // age.
        long now = System.currentTimeMillis();
        this._loader.load(this, fileName);
        if (this._loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if ((!this._loader.isCancelled()) && (!this._loader.hasFailed()))
        {
          // Example: with maxAge 86400000 (one day) and a timestamp 90000000 ms before now, age
          // exceeds maxAge and the result is STALE. A timestamp later than now gives a negative
          // age, which is also STALE.
          long age = now - this._loader.timestamp;
          // a non-positive maximum age accepts a playlist of any age
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this._loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          // Notifies the audio service before onHandleIntent replaces currentPlaylist and sends
          // PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(playlist);
        }
        // A cancelled read returns null and leaves the status as LOADING. The caller then
        // checks for cancellation.
        return playlist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        // A missing file gets its own status; the broader IOException catch below handles other
        // read errors as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  public static String getActionPrefix()
  {
    return "com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  /**
   * Rejects a null playlist, or a null or empty file name, with ERROR_SAVING before creating a
   * loader. The new loader wrapping the playlist replaces _loader, and onDestroy leaves it alone
   * while the status is SAVING. Success is broadcast as PLAYLIST_SAVED and failure as ERROR.
   */
  private void savePlaylist(Playlist paramPlaylist, String fileName)
  {
    if ((paramPlaylist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    this._loader = new Playlist.PlaylistLoader(paramPlaylist);
    if (this._loader == null) {
      return;
    }
    try
    {
      this._loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(fileName);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }
  
  /**
   * Every status change goes through here, so the field and the stored value stay in step.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this._status = paramPlaylistStatus;
    putStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    this._broadcastManager.sendBroadcast(localIntent);
  }
  
  private void putStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    // Same preferences file and key that getStatus reads. commit writes synchronously, so the
    // worker waits until the new status is stored.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Sends the ERROR broadcast with the current status name. File name and playlist id are added
   * only when non-null, so receivers must treat both as optional.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.STATUS", this._status.name());
    if (fileName != null) {
      localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this._broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Reads the status from preferences, so it works from any component without a reference to the
   * service. Returns UNKNOWN when nothing has been stored yet; values written by putStatus come
   * from name(), so valueOf maps them back to the same constant.
   */
  static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Created here because onHandleIntent and every broadcast helper use it, and onCreate runs
    // before any intent is handled.
    this._broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader used for a save in progress is not marked cancelled, so the save can finish; a
    // pending or running load is cancelled.
    if ((this._status != PlaylistStatus.SAVING) && (this._loader != null) && ((this._loader.isPending()) || (this._loader.isRunning())))
    {
      this._loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this._expander != null) && ((this._expander.isPending()) || (this._expander.isRunning()))) {
      this._expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    // Runs on the IntentService worker thread, one intent at a time. Unrecognised actions fall
    // through and do nothing.
    if (paramIntent == null) {
      return;
    }
    String action = paramIntent.getAction();
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME");
      // 86400000 ms is one day, the maximum age used when the intent carries no MAX_AGE_MILLISECS
      // extra.
      long maxAge = paramIntent.getLongExtra("com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = _loadPlaylist(fileName, maxAge);
      // Cancellation takes priority over any result: even a playlist that loaded is dropped and
      // reported as CANCELLED_LOADING.
      if ((this._mCancelled) || ((this._loader != null) && (this._loader.isCancelled())) || ((this._expander != null) && (this._expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if (loadedPlaylist != null)
      {
        if (loadedPlaylist != null)
        {
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent2.addCategory("android.intent.category.DEFAULT");
          // Stored before the broadcast is sent, so receivers that call getCurrentPlaylist see the
          // new playlist.
          currentPlaylist = loadedPlaylist;
          localIntent2.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
          localIntent2.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          this._broadcastManager.sendBroadcast(localIntent2);
        }
        return;
      }
      // Reached on STALE, NOT_FOUND or ERROR_LOADING. The status extra tells these apart.
      Intent localIntent3 = new Intent();
      localIntent3.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent3.addCategory("android.intent.category.DEFAULT");
      localIntent3.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.STATUS", this._status.name());
      localIntent3.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
      this._broadcastManager.sendBroadcast(localIntent3);
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion starts from the static playlist, not from anything carried by the intent.
      Playlist basePlaylist = currentPlaylist;
      if (basePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = basePlaylist.id;
      boolean saveAfterExpanding = false;
      // The four resource ids default to 0, which names no resource, so callers must supply all of
      // them.
      int filesResId = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME");
      // A null FILENAME passes this test; savePlaylist then rejects it with ERROR_SAVING after the
      // expansion has already succeeded.
      if ((!"".equals(fileName)) && (paramIntent.getBooleanExtra("com.example.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist;
      if (this._mCancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, basePlaylist.id);
        return;
      }
      else if (basePlaylist != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The expander keeps the base id and title, copies author, description and artwork, and
          // then adds tracks from the four parallel arrays. It is stored in the field so that
          // CANCEL can stop it while it builds.
          this._expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
          if (this._expander != null)
          {
            String[] files = localResources.getStringArray(filesResId);
            String[] titles = localResources.getStringArray(titlesResId);
            String[] descriptions = localResources.getStringArray(descriptionsResId);
            String[] trackTypes = localResources.getStringArray(trackTypesResId);
            this._expander.author = basePlaylist.author;
            this._expander.description = basePlaylist.description;
            this._expander.artwork = basePlaylist.artwork;
            expandedPlaylist = this._expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
      }
      else
      {
        expandedPlaylist = null;
      }
      // Checked after build, so a cancel that arrives during addTracks discards the result.
      if ((this._expander != null) && (this._expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // The audio service is told about the new playlist before currentPlaylist is replaced and
        // PLAYLIST_EXPANDED is sent.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        if (expandedPlaylist != null)
        {
          Intent localIntent1 = new Intent();
          localIntent1.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent1.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = expandedPlaylist;
          localIntent1.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
          this._broadcastManager.sendBroadcast(localIntent1);
        }
        if (saveAfterExpanding)
        {
          // Saving happens inside the same intent, so the status moves from EXPANDED to SAVING and
          // then to SAVED or ERROR_SAVING.
          savePlaylist(expandedPlaylist, fileName);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.SAVE".equals(action))
    {
      // Marks SAVING before validation; savePlaylist overwrites it with ERROR_SAVING when the
      // playlist or file name is missing.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.CANCEL".equals(action)) {
      // cancelling is handled in onStartCommand
      return;
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
    // is still busy with an earlier intent. It flags the loader and expander, asks the service to
    // stop, and then passes the intent to super as usual.
    if ((paramIntent != null) && ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      this._mCancelled = true;
      if (this._loader != null)
      {
        this._loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this._expander != null) {
        this._expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, flags, startId);
  }
}
