/*
 * Runs playlist load, expand and save requests one after another on a worker thread, keeping the
 * resulting playlist in a static field with static accessors. Each request first records a status,
 * then either calls loadPlaylist or savePlaylist or builds an expansion from four string-array
 * resources, and ends with one broadcast naming the outcome. Cancellation is flagged from the main
 * thread and stops the current loader or expander in place. Status changes go through setStatus,
 * which updates both the instance field used in broadcast extras and the preference read by the
 * static queries.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared current playlist one intent at a time on
 * its worker thread. Each outcome is reported as a local broadcast, and the status is mirrored
 * into SharedPreferences so other components can read it without binding.
 */
public class Audioplayer_1590744105_677ad7568c_PlaylistManager extends IntentService {
   /**
    * Identical to the string the player's playlistActionPrefix returns. Every action and broadcast
    * name below is built on it, and the preferences file name is cut from it.
    */
   private final static String PACKAGE_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590744105_677ad7568c.PlaylistManager.";
   /**
    * Shorter than PACKAGE_PREFIX because it has no class segment, so extra keys read as the shared
    * prefix followed by FILENAME, PLAYLIST_ID and so on.
    */
   private final static String EXTRA_PREFIX = "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
   public static final String BROADCAST_PLAYLIST_LOADED_OK = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_SAVED_OK = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
   public static final String BROADCAST_PLAYLIST_EXPANDED_OK = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
   public static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
   private static final String STATUS_KEY = "STATUS";
   /**
    * The preferences file name is the prefix without its trailing dot.
    */
   private final static String SETTINGS_NAME = PACKAGE_PREFIX.substring(0, PACKAGE_PREFIX.length() - 1);
   /**
    * These are the four actions that onStartCommand and onHandleIntent compare against, and an
    * intent with any other action does nothing.
    */
   private final static String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
   private final static String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
   private final static String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
   private final static String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
   private final static String FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME";
   private final static String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";
   private final static String STATUS_EXTRA = EXTRA_PREFIX + "STATUS";
   private final static String MAX_AGE_MS_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
   /**
    * Each of these resource-id extras names a string array, read in this order as entries, titles,
    * descriptions and track types.
    */
   private final static String EXPAND_ENTRIES_RESIDS_EXTRA = EXTRA_PREFIX.concat("FILES_RES_ID");
   private final static String EXPAND_TITLES_RESIDS_EXTRA = EXTRA_PREFIX.concat("TITLES_RES_ID");
   private final static String EXPAND_DESCRPTS_RESIDS_EXTRA = EXTRA_PREFIX.concat("DESCRIPTIONS_RES_ID");
   private final static String EXPAND_TRACKTYPES_RESIDS_EXTRA = EXTRA_PREFIX.concat("TRACK_TYPES_RES_ID");
   private final static String EXPAND_SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX.concat("SAVE_AFTER_EXPANDING");
   /**
    * Static so the playlist outlives each service instance, because IntentService stops itself
    * once its queue drains.
    */
   private static Playlist currentPlaylist;

   /**
    * The name passed to super labels the worker thread that runs onHandleIntent.
    */
   public Audioplayer_1590744105_677ad7568c_PlaylistManager() {
      super("Audioplayer_1590744105_677ad7568c_PlaylistManager");
   }

   /**
    * A max age of 0 makes loadPlaylist accept the stored playlist whatever its timestamp.
    */
   static Intent createLoadIntent(Context sourceContext, String filename) {
      return new Intent(ACTION_LOAD, null, sourceContext, Audioplayer_1590744105_677ad7568c_PlaylistManager.class)
            .putExtra(FILENAME_EXTRA, filename)
            .putExtra(MAX_AGE_MS_EXTRA, 0L);
   }

   /**
    * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
    * runs on the worker thread.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Set only in onStartCommand and never cleared, so after a cancel every later load or expand
    * handled by this instance reports cancellation until a fresh instance starts with false. Saves
    * do not check it.
    */
   private volatile boolean cancelled;
   static String getPackagePrefix() { return PACKAGE_PREFIX; }
   static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
   static Playlist getCurrentPlaylist() { return currentPlaylist; }

   /**
    * Each load, save or expansion replaces these, and the main thread reads them to cancel
    * whichever operation is current.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;


   /**
    * Gives UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if the
    * stored name matches no constant.
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper)
   {
      SharedPreferences prefs = contextWrapper.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
      PlaylistStatus status = PlaylistStatus.UNKNOWN;

      // The contains check keeps UNKNOWN for a preferences file that has never been written,
      // instead of parsing a value.
      if (prefs != null && prefs.contains(STATUS_KEY))
         status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));

      return status;
   }

   static boolean isExpanding(ContextWrapper contextWrapper) {
      return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING counts as both loading and saving, since an expansion may end with a save.
    */
   static boolean isLoading(ContextWrapper contextWrapper) {
      PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }


   static boolean isSaving(ContextWrapper contextWrapper) {
      PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * The field feeds this instance's broadcasts, and the preference feeds the static status
    * queries.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus(STATUS_KEY, status);
   }

   /**
    * Stores the enum's name string under the given key, and getStatus parses it back with valueOf.
    */
   private void saveStatus(String statusKey, PlaylistStatus status)
   {
      SharedPreferences prefs = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString(statusKey, status.name());
            // commit() writes synchronously, so getStatus sees the new value before the worker's
            // next step.
            editor.commit();
         }
      }
   }


   @Override
   public void onCreate()
   {
      super.onCreate();
      // Every broadcast method needs this manager, and onCreate runs before the first
      // onHandleIntent, so the worker always finds it set.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // While SAVING, the loader is the one savePlaylist created, so it is left running and the
      // write is not cut short.
      if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
         loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

      if (expander != null && (expander.isPending() || expander.isRunning()))
         expander.cancel();

      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Cancel is acted on here because intents reach onHandleIntent in order. Behind a long load,
      // a cancel would arrive only after the work finished.
      if (intent != null) {
         String action = intent.getAction();

         // Marks the cancel flag and any existing loader or expander as cancelled, then asks the
         // service to stop. onDestroy repeats the cancellation for whatever is still pending or
         // running.
         if (ACTION_CANCEL.equals(action)) {
            cancelled = true;

            if (loader != null)
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (expander != null)
               expander.cancel();

            stopSelf();
         }
      }

      // Still passed to super, so ACTION_CANCEL is also queued and later reaches onHandleIntent,
      // where it does nothing.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         final String action = intent.getAction();

         if (ACTION_LOAD.equals(action)) {
            // Recorded before the filename is checked, so isLoading reports true from the start of
            // the request until a final status replaces this one.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(FILENAME_EXTRA);
            // A missing extra defaults to one day. Intents from createLoadIntent always carry 0.
            long maxAgeMS = intent.getLongExtra(MAX_AGE_MS_EXTRA, DateUtils.DAY_IN_MILLIS);
            Playlist playlist;

            // A null or empty name fails without creating a loader. broadcastError leaves out a
            // null filename but includes an empty one.
            if (filename == null || ("".equals(filename))) {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
            else {
               playlist = loadPlaylist(filename, maxAgeMS);

               // Checked after loading returns, so a cancelled load is reported as
               // CANCELLED_LOADING even when a playlist came back.
               if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist != null) {
                  if (playlist != null) {
                     // currentPlaylist changes only on a successful, uncancelled load, so failed,
                     // stale or missing loads keep the previous playlist.
                     currentPlaylist = playlist;
                     broadcastPlaylistLoaded(filename, playlist.id);
                  }
               }
               else {
                  // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                  // ERROR_LOADING.
                  broadcastPlaylistNotLoaded(filename);
               }
            }
         }
         else if (ACTION_EXPAND.equals(action)) {
            // Set even when there is no playlist to expand, so isLoading and isSaving both return
            // true until the error status replaces it.
            setStatus(PlaylistStatus.EXPANDING);

            if (currentPlaylist != null) {
               // Captured before currentPlaylist is replaced, so error broadcasts name the
               // playlist being expanded.
               String playlistId = currentPlaylist.id;
               Resources resources;
               String[] entries;
               String[] titles;
               String[] descriptions;
               String[] trackTypes;
               Playlist expandedPlaylist = null;
               // A missing id reads as 0, and getStringArray(0) throws
               // Resources.NotFoundException, so all four ids must be supplied.
               int filesResId = intent.getIntExtra(EXPAND_ENTRIES_RESIDS_EXTRA, 0);
               int titlesResId = intent.getIntExtra(EXPAND_TITLES_RESIDS_EXTRA, 0);
               int descripResId = intent.getIntExtra(EXPAND_DESCRPTS_RESIDS_EXTRA, 0);
               int tracktypesResId = intent.getIntExtra(EXPAND_TRACKTYPES_RESIDS_EXTRA, 0);
               String filename = intent.getStringExtra(FILENAME_EXTRA);
               // A null filename passes this check, but savePlaylist then rejects it and
               // broadcasts ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXPAND_SAVE_AFTER_EXPANDING_EXTRA, false);

               // An earlier cancel skips building entirely and returns without touching
               // currentPlaylist.
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, currentPlaylist.id);
                  return;
               }
               else if (currentPlaylist != null && (resources = getResources()) != null) {
                  // The expander starts from the current playlist's id and title. The four arrays
                  // are added in one call, and the result of build becomes the candidate
                  // replacement.
                  expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

                  if (expander != null) {
                     entries = resources.getStringArray(filesResId);
                     titles = resources.getStringArray(titlesResId);
                     descriptions = resources.getStringArray(descripResId);
                     trackTypes = resources.getStringArray(tracktypesResId);
                     expandedPlaylist = expander.addTracks(entries, titles, descriptions, trackTypes).build();
                  }
               }

               // Checked after build because a cancel from onStartCommand can arrive while
               // addTracks runs. In that case the built playlist is discarded.
               if (expander != null && expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else if (expandedPlaylist != null) {
                  setStatus(PlaylistStatus.EXPANDED);
                  // AudioService receives the expanded playlist before currentPlaylist is replaced
                  // and before the broadcast goes out.
                  AudioService.onPlaylistExpanded(expandedPlaylist);

                  if (expandedPlaylist != null) {
                     currentPlaylist = expandedPlaylist;
                     broadcastPlaylistExpanded(expandedPlaylist.id);
                  }

                  // Runs after the EXPANDED broadcast and overwrites the status with SAVING, then
                  // SAVED or ERROR_SAVING.
                  if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, filename);
               } else {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
            else {
               // With no playlist to expand, the error broadcast carries neither a filename nor an
               // id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds at this point in the queue, so a save queued
            // after a load or expand writes that result. With no playlist yet, it ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist,
                  intent.getStringExtra(FILENAME_EXTRA));
         }
         else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
         }
      }
   }

   /**
    * Called only from the load path, when loading returned null and nothing was cancelled.
    */
   private void broadcastPlaylistNotLoaded(String filename)
   {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      // Every broadcast here carries CATEGORY_DEFAULT, so a receiver's IntentFilter must list that
      // category or the intent will not match.
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status tells receivers why the load produced no playlist.
      intent.putExtra(STATUS_EXTRA, status.name());
      intent.putExtra(FILENAME_EXTRA, filename);

      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Sent right after currentPlaylist is set, so the id names the playlist now held there.
    */
   private void broadcastPlaylistLoaded(String filename, String playlistId) {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_LOADED_OK);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(FILENAME_EXTRA, filename);
      intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);

      broadcastManager.sendBroadcast(intent);
   }

   private void broadcastPlaylistExpanded(String playlistId) {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_EXPANDED_OK);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);

      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Shared by every failure and cancel path. The status extra comes from the instance field, so
    * setStatus must run before this call, and null arguments are left out rather than sent as
    * extras.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(STATUS_EXTRA, status.name());

      if (filename != null)
         intent.putExtra(FILENAME_EXTRA, filename);

      if (playlistId != null)
         intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);

      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Returns a playlist only when the load succeeded, was not cancelled and passed the age check,
    * and otherwise returns null. A cancelled load changes no status here, leaving LOADING for
    * onHandleIntent to turn into CANCELLED_LOADING.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMS)
   {
      loader = new Playlist.PlaylistLoader();
      Playlist playlist = null;

      if (loader != null) {
         try {
            // Time is taken before loading, so the time spent loading does not count toward the
            // playlist's age.
            long currentTime = System.currentTimeMillis();
            loader.load(this, filename);
            // Failure is recorded at once, and the check below then skips the age test so that
            // ERROR_LOADING stands.
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

            if (!loader.isCancelled() && !loader.hasFailed()) {
               long gapTime = currentTime - loader.timestamp;

               // maxAgeMS <= 0 turns the age check off, and a negative gap (timestamp in the
               // future) counts as stale. Example: with maxAgeMS 86400000 and data written
               // 90000000 ms ago, the status is STALE and null is returned.
               if (maxAgeMS <= 0 || (gapTime >= 0 && gapTime <= maxAgeMS)) {
                  // For example, with the maxAgeMS of 0 from createLoadIntent, the data is read
                  // whatever its timestamp. AudioService is told before onHandleIntent stores the
                  // playlist as currentPlaylist.
                  playlist = loader.read(this);
                  setStatus(PlaylistStatus.FRESH);
                  AudioService.onPlaylistLoaded(playlist);
               }
               else setStatus(PlaylistStatus.STALE);
            }
         }
         catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
         catch (IOException io) {
            io.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * Writes the playlist to filename through a loader that wraps it. Every call ends either in
    * SAVED with a saved broadcast or in ERROR_SAVING with an error broadcast.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if (playlist != null && filename != null && !("".equals(filename))) {
         setStatus(PlaylistStatus.SAVING);
         // Reuses the loader field, so onDestroy's SAVING check also protects this save.
         loader = new Playlist.PlaylistLoader(playlist);

         if (loader == null)
            return;

         try {
            loader.save(this, filename);
            // SAVED is committed before the broadcast, so a receiver that calls isSaving on
            // arrival already gets false.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

            return;
         } catch (IOException io) { io.printStackTrace(); }
      }

      // Reached for a null playlist, a null or empty filename, or an IOException while writing.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * The saved broadcast names only the file and carries no playlist id.
    */
   private void broadcastPlaylistSaved(String filename) {
      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_SAVED_OK);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(FILENAME_EXTRA, filename);

      broadcastManager.sendBroadcast(intent);
   }

   /**
    * Assigned in onCreate, and each broadcast method dereferences it without a null check.
    */
   private LocalBroadcastManager broadcastManager;
}
