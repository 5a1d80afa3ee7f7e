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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Status is
 * written to shared preferences so other components can read it through the static getStatus
 * helpers. CANCEL is acted on in onStartCommand because a queued intent would wait behind the
 * running job.
 */
public class Audioplayer_1590753530_d1bb23d494_PlaylistManager
  extends IntentService
{
  /**
   * Static so the playlist outlives this service instance. It is replaced only after a load or
   * expansion succeeds.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread.
   */
  private volatile Playlist.PlaylistLoader _loader = null;
  private volatile Playlist.PlaylistExpander _expander = null;
  private volatile boolean _mCancelled = false;
  private LocalBroadcastManager _broadcastManager;
  private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1590753530_d1bb23d494_PlaylistManager()
  {
    super("Audioplayer_1590753530_d1bb23d494_PlaylistManager");
  }
  
  /**
   * A max age of 0 accepts a saved playlist of any age. The 24-hour default in onHandleIntent
   * applies only when the extra is absent.
   */
  static Intent _createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1590753530_d1bb23d494_PlaylistManager.class);
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  private Playlist _loadPlaylist(String paramString, long paramLong)
  {
    this._loader = new Playlist.PlaylistLoader();
    Playlist localPlaylist = null;
    if (this._loader != null)
    {
      try
      {
        // The time is taken before reading. For example, with a max age of 86400000, now =
        // 1000000000 and a timestamp of 900000000, the age is 100000000, so the playlist is STALE.
        // A timestamp in the future also counts as stale.
        long l = System.currentTimeMillis();
        this._loader.load(this, paramString);
        if (this._loader.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if ((!this._loader.isCancelled()) && (!this._loader.hasFailed()))
        {
          long lAge = l - this._loader.timestamp;
          // a non-positive maximum age accepts a playlist of any age
          if ((paramLong > 0L) && ((lAge < 0L) || (lAge > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this._loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        // A cancelled read returns null and leaves the status as LOADING. The caller then
        // checks for cancellation.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return localPlaylist;
  }
  
  public static String getActionPrefix()
  {
    return "com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }
  
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    // A null or empty name is reported as ERROR_SAVING. The broadcast then simply omits the
    // filename.
    if ((paramPlaylist == null) || (paramString == null) || ("".equals(paramString)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
      return;
    }
    // SAVING is set before writing so that isSavingOrExpanding reports the save and onDestroy
    // leaves the loader alone.
    setStatus(PlaylistStatus.SAVING);
    this._loader = new Playlist.PlaylistLoader(paramPlaylist);
    if (this._loader == null) {
      return;
    }
    try
    {
      this._loader.save(this, paramString);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(paramString);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(paramString, null);
    }
  }
  
  /**
   * Keeps the field and the stored copy in step. commit() writes synchronously, so other readers
   * see the new status once this returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this._status = paramPlaylistStatus;
    putStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", paramString);
    this._broadcastManager.sendBroadcast(localIntent);
  }
  
  private void putStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  /**
   * Sends the current _status, so set the status before calling this. Null arguments are left out
   * of the intent.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.STATUS", this._status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    this._broadcastManager.sendBroadcast(localIntent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Returns UNKNOWN if nothing was ever stored. valueOf throws if the stored name is no longer a
   * constant.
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
    this._broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A loader is not marked cancelled while a save is in progress.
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
    if (paramIntent == null) {
      return;
    }
    String str1 = paramIntent.getAction();
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.LOAD".equals(str1))
    {
      setStatus(PlaylistStatus.LOADING);
      String str2 = paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME");
      // Defaults to 24 h (86400000 ms) when the extra is missing. A value of 0 or less accepts any
      // age.
      long l = paramIntent.getLongExtra("com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str2 == null) || ("".equals(str2)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str2, null);
        return;
      }
      Playlist localPlaylist1 = _loadPlaylist(str2, l);
      // A cancel that arrives during the read overrides the result, and currentPlaylist is left
      // unchanged.
      if ((this._mCancelled) || ((this._loader != null) && (this._loader.isCancelled())) || ((this._expander != null) && (this._expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(str2, null);
        return;
      }
      if (localPlaylist1 != null)
      {
        if (localPlaylist1 != null)
        {
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_LOADED");
          localIntent2.addCategory("android.intent.category.DEFAULT");
          // Set before sending so that receivers calling getCurrentPlaylist get the new playlist.
          currentPlaylist = localPlaylist1;
          localIntent2.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", str2);
          localIntent2.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
          this._broadcastManager.sendBroadcast(localIntent2);
        }
        return;
      }
      // Reached on STALE, NOT_FOUND or ERROR_LOADING. The status extra tells these apart.
      Intent localIntent3 = new Intent();
      localIntent3.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntent3.addCategory("android.intent.category.DEFAULT");
      localIntent3.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.STATUS", this._status.name());
      localIntent3.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", str2);
      this._broadcastManager.sendBroadcast(localIntent3);
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.EXPAND".equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Takes a snapshot so that a concurrent setCurrentPlaylist cannot change the playlist
      // mid-expansion.
      Playlist localPlaylist5 = currentPlaylist;
      if (localPlaylist5 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str4 = localPlaylist5.id;
      boolean saveAfterExpanding = false;
      // All four extras must name string-array resources, since 0 is never a valid resource id.
      int i = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.example.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str3 = paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME");
      // Saving needs both the flag and a non-empty name. A null name passes this check and
      // savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(str3)) && (paramIntent.getBooleanExtra("com.example.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist localPlaylist1;
      if (this._mCancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist5.id);
        return;
      }
      else if (localPlaylist5 != null)
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this._expander = new Playlist.PlaylistExpander(localPlaylist5.id, localPlaylist5.title);
          if (this._expander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            this._expander.author = localPlaylist5.author;
            this._expander.description = localPlaylist5.description;
            this._expander.artwork = localPlaylist5.artwork;
            localPlaylist1 = this._expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
          else
          {
            localPlaylist1 = null;
          }
        }
        else
        {
          localPlaylist1 = null;
        }
      }
      else
      {
        localPlaylist1 = null;
      }
      // A cancel that arrives while the tracks are built discards the result.
      if ((this._expander != null) && (this._expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str4);
        return;
      }
      if (localPlaylist1 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(localPlaylist1);
        if (localPlaylist1 != null)
        {
          Intent localIntent1 = new Intent();
          localIntent1.setAction("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          localIntent1.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = localPlaylist1;
          localIntent1.putExtra("com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
          this._broadcastManager.sendBroadcast(localIntent1);
        }
        if (saveAfterExpanding)
        {
          // The status goes from EXPANDED to SAVING and ends as SAVED or ERROR_SAVING, after
          // PLAYLIST_EXPANDED has been sent.
          savePlaylist(localPlaylist1, str3);
          return;
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str4);
      }
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.SAVE".equals(str1))
    {
      // If no playlist is current, savePlaylist ends in ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.example.lguagnezoffln.PlaylistManager.extra.FILENAME"));
      return;
    }
    if ("com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.action.CANCEL".equals(str1)) {
      // cancelling is handled in onStartCommand
      return;
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Runs on the main thread, so it takes effect while a worker job is running. The flag is never
    // cleared, so any later intent handled by this instance is reported as cancelled.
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
    // The CANCEL intent is still queued and then ignored by onHandleIntent.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
