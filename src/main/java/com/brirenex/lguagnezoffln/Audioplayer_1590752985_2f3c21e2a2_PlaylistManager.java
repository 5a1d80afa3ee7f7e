/*
 * Loads, expands and saves a playlist on the IntentService worker thread, writing each step's
 * status to shared preferences and reporting outcomes through local broadcasts. A load reads a
 * saved file through a loader and accepts it only if its timestamp falls within the allowed age.
 * An expand builds a larger playlist from the static current playlist plus four string-array
 * resources, and may save it. A save writes the current playlist. Cancel intents are handled in
 * onStartCommand on the main thread, which sets a flag and cancels the active loader or expander;
 * static helpers let other components read the stored status.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;

public class Audioplayer_1590752985_2f3c21e2a2_PlaylistManager extends IntentService {

  private static final String ACTION_LOAD = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.broadcast.PLAYLIST_SAVED";

  /**
   * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
   * onHandleIntent creates and uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a cancel intent on the main thread; the load and expand branches check it on the worker
   * thread.
   */
  private volatile boolean cancelRequested;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  /**
   * Static so it outlives each service instance; load and expand broadcasts store their result
   * here, and expand reads its input from here.
   */
  private static Playlist currentPlaylist;

  static final String PREFS_NAME = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager";
  static final String BROADCAST_ERROR = "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.broadcast.ERROR";
  static final String EXTRA_FILENAME = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.FILENAME";
  static final String EXTRA_MAX_AGE_MILLISECS = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String EXTRA_FILES_RES_ID = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
  static final String EXTRA_TITLES_RES_ID = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
  static final String EXTRA_DESCRIPTIONS_RES_ID = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String EXTRA_TRACK_TYPES_RES_ID = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String EXTRA_STATUS = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.STATUS";
  static final String EXTRA_PLAYLIST_ID = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
  static final String EXTRA_SAVE_AFTER_EXPANDING = "com.examplesoft.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final String KEY_STATUS = "STATUS";

  public Audioplayer_1590752985_2f3c21e2a2_PlaylistManager() {
    super("Audioplayer_1590752985_2f3c21e2a2_PlaylistManager");
  }

  /**
   * Max age 0 means loadPlaylist accepts a saved playlist of any age; the 24-hour default in
   * onHandleIntent applies only when this extra is absent.
   */
  static android.content.Intent createLoadIntent(android.content.Context context, java.lang.String fileName) {
    android.content.Intent intent = new android.content.Intent(ACTION_LOAD, null, context, Audioplayer_1590752985_2f3c21e2a2_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, fileName);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  private Playlist loadPlaylist(java.lang.String fileName, long maxAge) {
    Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if (null != loader) {
      try {
        // Taken before load so age is measured from when loading began; e.g. maxAge 86,400,000 and
        // a timestamp 90,000,000 ms earlier gives STALE and a null result.
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        // A failure sets ERROR_LOADING but does not return; the next check skips reading, so the
        // result stays null.
        if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // If the loader was cancelled or failed, null is returned.
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long age = now - loader.timestamp;
          // a non-positive maxAge accepts a saved playlist of any age
          if (maxAge <= 0L || age >= 0L && age <= maxAge) {
            result = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            com.brirenex.lguagnezoffln.AudioService.onPlaylistLoaded(result);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (java.io.FileNotFoundException fnf) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (java.io.IOException ex2) {
        ex2.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }


  /**
   * Returns UNKNOWN when no status was ever saved; stored values come from saveStatus using
   * name(), so valueOf maps them back to constants.
   */
  static PlaylistStatus readStatus(android.content.ContextWrapper contextWrapper) {
    java.lang.String statusName;
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    android.content.SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((prefs != null) && prefs.contains(KEY_STATUS)) {
      statusName = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
      result = PlaylistStatus.valueOf(statusName);
    }
    return result;
  }


  public static java.lang.String getActionPrefix() {
    return PREFS_NAME + ".";
  }


  /**
   * Lets other classes supply the playlist that a later expand or save intent works on.
   */
  static void setLoadedPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }


  /**
   * Null or empty input fails fast with ERROR_SAVING. Otherwise the status is SAVING for the whole
   * write, which onDestroy checks so it does not cancel a loader that is saving.
   */
  private void savePlaylist(Playlist playlist, java.lang.String fileName) {
    if ((null == playlist) || (null == fileName) || ("".equals(fileName))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loader left from a previous load, so a cancel now targets this save loader.
      loader = new Playlist.PlaylistLoader(playlist);
      if (null != loader) {
        try {
          loader.save(this, fileName);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(fileName);
        }
        catch (java.io.IOException ex) {
          ex.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(fileName, null);
        }
      }
    }
  }


  /**
   * Every status change is persisted at once, so readStatus in other components sees the same
   * value as this field.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(KEY_STATUS, status);
  }


  private void broadcastPlaylistSaved(java.lang.String fileName) {
    android.content.Intent broadcastIntent = new android.content.Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  private void saveStatus(java.lang.String key, PlaylistStatus status) {
    android.content.SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (null != prefs) {
      android.content.SharedPreferences.Editor editor = prefs.edit();
      if (null != editor) {
        editor.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the status is on disk before any
        // broadcast that follows.
        editor.commit();
      }
    }
  }


  /**
   * Carries the current status name so receivers can tell which step failed; file name and
   * playlist id are added only when known.
   */
  private void broadcastError(java.lang.String fileName, java.lang.String playlistId) {
    android.content.Intent broadcastIntent = new android.content.Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (null != fileName) {
      broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (null != playlistId) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  static Playlist getLoadedPlaylist() {
    return currentPlaylist;
  }


  static boolean isExpanding(android.content.ContextWrapper contextWrapper) {
    return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
  }


  static boolean isLoading(android.content.ContextWrapper contextWrapper) {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    // EXPANDING counts as loading here and also as saving in isSaving.
    return (PlaylistStatus.LOADING == currentStatus) || (PlaylistStatus.EXPANDING == currentStatus);
  }


  static boolean isSaving(android.content.ContextWrapper contextWrapper) {
    PlaylistStatus currentStatus = readStatus(contextWrapper);
    return (PlaylistStatus.SAVING == currentStatus) || (PlaylistStatus.EXPANDING == currentStatus);
  }


  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast helper depends on this manager, and the service creates it before any intent
    // is handled.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }


  @Override
  public void onDestroy() {
    // Marks an unfinished loader cancelled unless a save is under way, and cancels an unfinished
    // expander, so the worker's checks stop the current job.
    if ((status != PlaylistStatus.SAVING) && (null != loader) && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((null != expander) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }


  @Override
  protected void onHandleIntent(android.content.Intent intent) {
    // IntentService can deliver a null intent, so it is ignored.
    if (null == intent) {
      return;
    }
    java.lang.String action = intent.getAction();

    if (ACTION_LOAD.equals(action)) {

      setStatus(PlaylistStatus.LOADING);
      java.lang.String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // The default of 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int before widening to long.
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

      if ((null == fileName) || ("".equals(fileName))) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }

      Playlist playlist = loadPlaylist(fileName, maxAge);

      // Any cancellation outranks the load result: even a playlist that was read is discarded and
      // CANCELLED_LOADING is reported.
      if ((cancelRequested) || ((null != loader) && (loader.isCancelled())) || ((null != expander) && (expander.isCancelled()))) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }

      // A null result covers NOT_FOUND, STALE and ERROR_LOADING; the not-loaded broadcast carries
      // the status so receivers can tell them apart.
      if (null != playlist) {
        broadcastLoadedPlaylist(playlist, fileName);
      } else {
        broadcastPlaylistNotLoaded(fileName);
      }

    } else if (ACTION_EXPAND.equals(action)) {

      setStatus(PlaylistStatus.EXPANDING);
      // Expanding needs a playlist from an earlier load or from setLoadedPlaylist; without one it
      // fails at once.
      Playlist playlist = currentPlaylist;
      if (null == playlist) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      java.lang.String playlistId = playlist.id;
      // Each id defaults to 0 when its extra is missing, and getStringArray then throws
      // Resources.NotFoundException, so all four extras must be supplied.
      int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
      java.lang.String fileName = intent.getStringExtra(EXTRA_FILENAME);
      // An empty file name disables saving; a null name passes this test, so if the flag is set
      // savePlaylist then reports ERROR_SAVING.
      boolean save = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

      Playlist expandedPlaylist = null;
      if (!cancelRequested) {
        if (null != playlist) {
          android.content.res.Resources resources = getResources();
          if (null != resources) {
            // The expander keeps the source playlist's id, title, author and artwork, and takes
            // its tracks from four parallel resource arrays.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (null != expander) {
              java.lang.String[] fileList = resources.getStringArray(filesResId);
              java.lang.String[] titlesList = resources.getStringArray(titlesResId);
              java.lang.String[] descriptionsList = resources.getStringArray(descriptionsResId);
              java.lang.String[] typesList = resources.getStringArray(trackTypesResId);
              expander.author = playlist.author;
              expander.artwork = playlist.artwork;
              expandedPlaylist = expander.addTracks(fileList, titlesList, descriptionsList, typesList).build();
            }
          }
        }
      } else {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }

      // A cancel from the main thread can arrive during addTracks, so this is checked after
      // building, and any built playlist is dropped.
      if ((null != expander) && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }

      // The order is status, then service notification, then broadcast (which also replaces
      // currentPlaylist), then the optional save, whose broadcast comes last.
      if (null != expandedPlaylist) {
        setStatus(PlaylistStatus.EXPANDED);
        com.brirenex.lguagnezoffln.AudioService.onPlaylistExpanded(expandedPlaylist);
        broadcastExpandedPlaylist(expandedPlaylist);
        if (save) {
          savePlaylist(expandedPlaylist, fileName);
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }

    } else if (ACTION_SAVE.equals(action)) {

      // savePlaylist either keeps SAVING or overwrites it with ERROR_SAVING when the current
      // playlist or file name is missing.
      setStatus(PlaylistStatus.SAVING);
      java.lang.String fileName = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, fileName);

    } else if (ACTION_CANCEL.equals(action)) {
      // cancellation is handled in onStartCommand
    }
  }


  /**
   * Runs on the main thread before the intent is queued, so a cancel takes effect while a long
   * load or expand is still running on the worker.
   */
  @Override
  public int onStartCommand(android.content.Intent intent, int flags, int startId) {
    if ((null != intent) && (ACTION_CANCEL.equals(intent.getAction()))) {
      cancelRequested = true;
      if (null != loader) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (null != expander) {
        expander.cancel();
      }
      // Stopping the service runs onDestroy; the super call below still passes the cancel intent
      // to the base class, and its branch in onHandleIntent does nothing.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }


  private void broadcastLoadedPlaylist(Playlist loadedPlaylist, java.lang.String fileName) {

    if (null != loadedPlaylist) {
      android.content.Intent broadcastIntent = new android.content.Intent();
      broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
      broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
      // Stored before sending, so receivers that call getLoadedPlaylist get this playlist.
      currentPlaylist = loadedPlaylist;
      broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }
  }


  private void broadcastPlaylistNotLoaded(java.lang.String fileName) {
    android.content.Intent broadcastIntent = new android.content.Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    broadcastManager.sendBroadcast(broadcastIntent);
  }


  private void broadcastExpandedPlaylist(Playlist playlist) {
    if (null != playlist) {
      android.content.Intent broadcastIntent = new android.content.Intent();
      broadcastIntent.setAction("com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      broadcastIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
      // The expanded playlist replaces the current one before the broadcast, so later saves and
      // expands use it.
      currentPlaylist = playlist;
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }
  }

}
