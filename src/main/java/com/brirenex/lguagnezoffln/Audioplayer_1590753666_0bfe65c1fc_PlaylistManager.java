/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a playlist file and checks its
 * age. EXPAND builds a larger playlist from the static loadedPlaylist and four string-array
 * resources, and can save the result. SAVE writes loadedPlaylist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences under "STATUS", which
 * readStatus and the is* helpers read back from any context. Results go out as local broadcasts,
 * and a successful load or expand also replaces loadedPlaylist and notifies AudioService. CANCEL
 * is handled in onStartCommand on the main thread, so it can flag a job that onHandleIntent is
 * already running.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1590753666_0bfe65c1fc_PlaylistManager extends IntentService {

  /**
   * Written only by setStatus on the worker thread and read by onDestroy on the main thread, hence
   * volatile. The broadcasts copy its name into their STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set by a CANCEL intent and never reset. Until this instance is destroyed, every later LOAD or
   * EXPAND it handles reports a cancelled status.
   */
  private volatile boolean cancelled;

  /**
   * Holds the current loader so the main thread can cancel it. savePlaylist stores its saver here
   * too, which is why onDestroy checks for SAVING before cancelling.
   */
  private volatile Playlist.PlaylistLoader loader;

  /**
   * Built anew by each EXPAND and not cleared afterwards. CANCEL and onDestroy cancel it whenever
   * it is present.
   */
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Created in onCreate. Every broadcast helper uses it, so none of them may run before onCreate.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * Process-wide current playlist. It is written by setLoadedPlaylist, broadcastPlaylistLoaded and
   * broadcastPlaylistExpanded, and read by EXPAND and SAVE.
   */
  private static Playlist loadedPlaylist;

  public Audioplayer_1590753666_0bfe65c1fc_PlaylistManager() {
    super("Audioplayer_1590753666_0bfe65c1fc_PlaylistManager");
  }

  /**
   * The action strings below for LOAD, EXPAND, SAVE and CANCEL, and the broadcast actions, all
   * begin with this prefix.
   */
  public static String getActionPrefix() {
    return "com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.";
  }


  /**
   * Builds an explicit intent for this service. Because max age is set to 0, a load started this
   * way accepts a file of any age and never ends STALE.
   */
  static Intent createLoadIntent(final Context context, final String playlistFileName) {
    final Intent intent = new Intent("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.LOAD",
        null, context, Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.class);
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME", playlistFileName);
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);  // 0 means no age limit
    return intent;
  }

  static void setLoadedPlaylist(Playlist loadedPlaylist) {
    Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist = loadedPlaylist;
  }
  static Playlist getLoadedPlaylist() {
    return Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist;
  }

  /**
   * Reads the status stored by saveStatus from the same preferences file, or returns UNKNOWN if
   * none was ever written. valueOf throws IllegalArgumentException if the stored string is not a
   * PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences p = context.getSharedPreferences(
        "com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager", Context.MODE_PRIVATE);
    if (p != null && p.contains("STATUS")) {
      result = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }

  /**
   * EXPANDING also counts as loading, so during an expand both isLoading and isExpanding return
   * true.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent. That
   * is what lets CANCEL reach a job already running on the worker thread. CANCEL is still passed
   * to super and queued, where onHandleIntent ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (loader != null) {
          // loadPlaylist and onHandleIntent test isCancelled after load returns, so this flag
          // turns the outcome into a cancellation.
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // stopSelf without a start id stops the service regardless of other start requests, so
        // LOAD, EXPAND or SAVE intents still queued are dropped.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // Skipped while SAVING, because the loader field then holds the saver created by savePlaylist.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isRunning() || loader.isPending()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  /**
   * Handles one intent at a time on the single worker thread, so the LOAD, EXPAND and SAVE
   * branches never overlap. Each branch first sets a starting status so readers of the preferences
   * see the job as in progress.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME");
        // The default of 86,400,000 ms (one day) applies only when the extra is absent.
        // createLoadIntent always sets 0.
        final long maxAgeInMillisecs = intent.getLongExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A missing or empty file name fails at once, without creating a loader.
        if (fileName == null || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else {
          final Playlist playlist = loadPlaylist(fileName, maxAgeInMillisecs);
          // Cancellation wins even when loadPlaylist returned a playlist. AudioService has then
          // already been told about it, but loadedPlaylist stays unchanged because
          // broadcastPlaylistLoaded is not called.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
          else if (playlist != null) {
            broadcastPlaylistLoaded(fileName, playlist);
          }
          else {
            // The broadcast carries the status left by loadPlaylist: STALE, NOT_FOUND or
            // ERROR_LOADING.
            broadcastPlaylistNotLoaded(fileName);
          }
        }
      }
      else if ("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expands whatever LOAD or setLoadedPlaylist last stored. If nothing is stored, the branch
        // ends with ERROR_EXPANDING and an error broadcast that carries neither a file name nor an
        // id.
        final Playlist libraryPlaylist = Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist;
        if (libraryPlaylist != null) {
          final String libraryPlaylistId = libraryPlaylist.id;
          // All four extras must name string-array resources; any that are missing default to 0.
          final int filesResId = intent.getIntExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId = intent.getIntExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId = intent.getIntExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = intent.getIntExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String saveAs = intent.getStringExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME");
          // A null saveAs passes the empty-string test, so a save can still be attempted.
          // savePlaylist then ends with ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(saveAs)
              && intent.getBooleanExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          Playlist expandedPlaylist = null;
          // A CANCEL received earlier stops the expand before any resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, libraryPlaylist.id);
            return;
          }
          else if (libraryPlaylist != null) {
            final Resources resources = getResources();
            if (resources != null) {
              this.expander = new Playlist.PlaylistExpander(libraryPlaylist.id, libraryPlaylist.title);
              if (this.expander != null) {
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Author and artwork are copied from the library playlist before the tracks from
                // the four arrays are added. build produces the expanded result.
                this.expander.author = libraryPlaylist.author;
                this.expander.artwork = libraryPlaylist.artwork;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked after build, so a CANCEL that arrives during addTracks discards the result.
          if (this.expander != null && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, libraryPlaylistId);
          }
          else if (expandedPlaylist != null) {
            // Order: status, then AudioService gets the expanded playlist, then the broadcast
            // replaces loadedPlaylist with it. A save afterwards moves the
            // status on to SAVING and then SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            broadcastPlaylistExpanded(expandedPlaylist);
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, saveAs);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, libraryPlaylistId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.SAVE".equals(action)) {
        // Saves the shared loadedPlaylist, not a playlist carried in the intent. If none is
        // loaded, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String saveAs = intent.getStringExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME");
        savePlaylist(Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist, saveAs);
      }
      else if ("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.action.CANCEL".equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Returns a playlist only when the file loaded and is fresh, otherwise null. The status it
   * leaves explains why: FRESH, STALE, NOT_FOUND, ERROR_LOADING, or LOADING unchanged on cancel.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeInMillisecs) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try {
        // Taken before load, so the time spent loading does not count toward the age.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        if (this.loader.isCancelled()) {
          // do nothing
        }
        else if (this.loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        else {
          // Example: with the one-day default, a file stamped 90,000,000 ms before now is stale. A
          // timestamp in the future gives a negative age and is also stale, unless the max age is
          // 0 or less.
          long age = now - this.loader.timestamp;
          if (maxAgeInMillisecs <= 0L || age >= 0 && age <= maxAgeInMillisecs) {
            playlist = this.loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            /*
             * Tell the AudioService about the newly loaded Playlist.
             */
            AudioService.onPlaylistLoaded(playlist);
          }
          else {
            // playlist is stale
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (final FileNotFoundException e) {
        // This catch comes before the IOException one because FileNotFoundException extends
        // IOException, so a missing file reports NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Called from both SAVE and EXPAND. A null playlist, or a null or empty name, fails without
   * writing anything.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (playlist == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
    else {
      setStatus(PlaylistStatus.SAVING);
      // The saver is also stored in loader, so CANCEL can mark it cancelled. onDestroy leaves it
      // alone because it skips the loader while SAVING.
      final Playlist.PlaylistLoader saver = this.loader = new Playlist.PlaylistLoader(playlist);
      if (saver == null) {
        return;
      }
      try {
        saver.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
      }
      catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
      }
    }
  }

  /**
   * commit writes synchronously, so the stored status is updated before the next step runs and
   * readStatus sees it immediately.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    final SharedPreferences savedValues = getSharedPreferences(
        "com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager", Context.MODE_PRIVATE);
    if (savedValues != null) {
      final SharedPreferences.Editor editor = savedValues.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Keeps the field and the stored copy in step. This is the only place the status field is
   * assigned.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  /**
   * Replaces the shared loadedPlaylist before sending, so a receiver that calls getLoadedPlaylist
   * gets the expanded playlist.
   */
  private void broadcastPlaylistExpanded(Playlist playlist) {
    final Intent intent = new Intent();
    intent.setAction("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist = playlist;
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sets loadedPlaylist before sending, like the expanded case. A null playlist sends nothing and
   * leaves loadedPlaylist alone.
   */
  private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
    if (playlist != null) {
      final Intent intent = new Intent();
      intent.setAction("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.loadedPlaylist = playlist;
      intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
      intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistSaved(String fileName) {
    final Intent intent = new Intent();
    intent.setAction("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * The STATUS extra is read from the field, so it carries whatever loadPlaylist last set.
   */
  private void broadcastPlaylistNotLoaded(String fileName) {
    final Intent intent = new Intent();
    intent.setAction("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sent for every failure and cancellation. Receivers tell them apart by the STATUS extra, and
   * FILENAME and PLAYLIST_ID are added only when non-null.
   */
  private void broadcastError(String fileName, String playlistId) {
    final Intent intent = new Intent();
    intent.setAction("com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.exampledev.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }

}
