/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in
 * the volatile field and in shared preferences, so other components can query progress through
 * readStatus and the is… helpers without holding an instance. A static field passes playlists
 * between requests: LOAD stores the read playlist, EXPAND builds a copy with tracks from
 * string-array resources and replaces it, and SAVE writes whichever playlist is stored. CANCEL is
 * acted on in onStartCommand on the main thread, flagging the worker and cancelling the current
 * loader or expander, and onDestroy cancels running work too.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves the current playlist
 * on a background thread and reports the outcome through local broadcasts.
 */
public class Audioplayer_1600866963_85eb4be175_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.samplestudio.lguagnezoffln.PlaylistManager.extra.STATUS";

    private static final String PREF_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Set in onCreate, before any intent is handled; every broadcast method uses it and sends only
     * to receivers registered with LocalBroadcastManager in this process.
     */
    private android.support.v4.content.LocalBroadcastManager quickBroadcaster;
    /**
     * Read by broadcastError and the NOT_LOADED broadcast as the status extra, so updateStatus
     * must run before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance and lets a later EXPAND or SAVE intent use
     * the playlist an earlier LOAD stored.
     */
    private static Playlist loadedPlaylist;

    /**
     * Set by a CANCEL intent on the main thread and read by the worker thread; volatile makes the
     * write visible there.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field so onStartCommand and onDestroy can cancel the loader that the worker thread
     * is using.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1600866963_85eb4be175_PlaylistManager() {
        super(Audioplayer_1600866963_85eb4be175_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent for the LOAD action that loads the given playlist file
     * whatever its age.
     *
     * @param context
     * @param fileName
     * @see IntentService
     */
    static Intent newLoadIntent(Context context, String fileName) {
        // Targets this service class explicitly, with the action telling onHandleIntent which
        // branch to run.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1600866963_85eb4be175_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // Zero turns off the age check in loadPlaylist, which applies it only for positive values;
        // without this extra onHandleIntent would use the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads the specified playlist. To be called by a background thread only.
     *
     * @param fileName
     * @param maxAgeMillisec maximum file age; no age check when not positive
     * @return the loaded playlist, or null when it could not be loaded
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisec) {
        Playlist playlist = null;

        // Assigned before loading begins so a CANCEL arriving meanwhile can reach this loader.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {

            try {
                // Taken before loading, so the file age is measured against the time the request
                // started.
                long now = System.currentTimeMillis();

                playlistLoader.load(this, fileName);
                // A failure only records the status; the block below is then skipped and null is
                // returned.
                if (playlistLoader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }

                // A cancelled open sets no new status. The caller then reports cancellation.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long fileAge = now - playlistLoader.timestamp;

                    // A negative age (timestamp after now) also counts as stale. Example: max age
                    // 86400000 and a timestamp 90000000 ms before now gives STALE, and null is
                    // returned without reading.
                    if (maxAgeMillisec > 0 && (fileAge < 0 || fileAge > maxAgeMillisec)) {
                        updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    }

                    playlist = playlistLoader.read(this);
                    updateStatus(PlaylistStatus.FRESH);

                    // AudioService is told about the playlist before onHandleIntent broadcasts
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first to report NOT_FOUND instead of ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read the playlist status from the shared preferences.
     *
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // The preferences file name is the key prefix without its trailing dot; saveStatus derives
        // the same name, and both must match for the status to be found.
        final SharedPreferences shPrefs = context.getSharedPreferences(
                getKeyPrefix().substring(0, getKeyPrefix().length() - 1), Context.MODE_PRIVATE);

        if (shPrefs != null && shPrefs.contains(PREF_STATUS)) {
            // A stored string that names no PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            playlistStatus = PlaylistStatus.valueOf(shPrefs.getString(
                    PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getKeyPrefix() {
        // Ends with a dot for use as a key prefix; the preference lookups strip that last
        // character.
        return "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1600866963_85eb4be175_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Saves the given playlist under the specified filename.
     */
    private void savePlaylist(Playlist playlistToSave, String toFileName) {
        // Null playlist or null or empty file name reports ERROR_SAVING; broadcastError then sends
        // that status along with the file name, if any.
        if (playlistToSave == null || toFileName == null || "".equals(toFileName)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(toFileName, null);
        } else {
            // Besides marking progress, SAVING stops onDestroy from cancelling the loader, so a
            // write in progress is not cut short.
            updateStatus(PlaylistStatus.SAVING);

            playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, toFileName);

                // Success returns here, so the error lines below run only after an IOException.
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(toFileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }

            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(toFileName, null);
        }
    }

    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError, called right after many updates, reads it
        // for the status extra.
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intentBcast = new Intent();
        intentBcast.setAction(BROADCAST_PLAYLIST_SAVED);
        intentBcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

        intentBcast.putExtra(EXTRA_FILENAME, fileName);

        quickBroadcaster.sendBroadcast(intentBcast);
    }

    private void saveStatus(String aKey, PlaylistStatus playlistStatus) {
        final SharedPreferences shPrefs = getSharedPreferences(
                getKeyPrefix().substring(0, getKeyPrefix().length() - 1), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;

        if (shPrefs != null) {
            prefsEditor = shPrefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(aKey, playlistStatus.name());
                // commit writes synchronously, so once it returns readStatus in another component
                // sees the new value.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intentBcast = new Intent();
        intentBcast.setAction(BROADCAST_ERROR);
        intentBcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

        // Carries the status set just before the call, so receivers can tell which step failed or
        // was cancelled.
        intentBcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intentBcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intentBcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        quickBroadcaster.sendBroadcast(intentBcast);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status, not the field, so callers only need a context,
        // not this service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);

        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);

        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        quickBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left to finish its write; a running expander is cancelled in
        // every status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load, including the
                // file-name check.
                updateStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Intents without this extra get a one-day limit; newLoadIntent passes 0 to turn
                // the check off.
                final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                boolean loadNotCancelled = false;
                Playlist playlist;

                if (fileName == null || "".equals(fileName)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                } else {
                    playlist = loadPlaylist(fileName, maxAgeMillisec);
                    // Checked after loading, since a CANCEL can arrive while loadPlaylist runs;
                    // any of the flag, the loader or the expander being cancelled counts.
                    loadNotCancelled = !cancelled
                            && (playlistLoader == null || !playlistLoader.isCancelled())
                            && (playlistExpander == null || !playlistExpander.isCancelled());
                }

                // Cancellation wins over the result, so a playlist read just before the cancel is
                // dropped and not stored.
                if (!loadNotCancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent intentBcast = new Intent();
                        intentBcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        intentBcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast so receivers calling getLoadedPlaylist get
                        // this playlist.
                        Audioplayer_1600866963_85eb4be175_PlaylistManager.loadedPlaylist = playlist;

                        intentBcast.putExtra(EXTRA_FILENAME, fileName);
                        intentBcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        quickBroadcaster.sendBroadcast(intentBcast);
                    }
                } else {
                    // Covers stale, missing and unreadable files; the status extra carries the
                    // cause set in loadPlaylist.
                    Intent intentBcast = new Intent();
                    intentBcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intentBcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

                    intentBcast.putExtra(EXTRA_STATUS, status.name());
                    intentBcast.putExtra(EXTRA_FILENAME, fileName);

                    quickBroadcaster.sendBroadcast(intentBcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = getLoadedPlaylist();
                // Expansion works on the playlist stored by an earlier LOAD or expansion, so one
                // must exist.
                if (currentPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                Playlist expandedPlaylist = null;

                String toPlaylistId = currentPlaylist.id;
                // Each of the four array ids must be supplied; 0 names no resource, and
                // getStringArray throws for an unknown id.
                int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int trackDescrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag plus a non-empty name. A null name still passes this test,
                // and savePlaylist then reports ERROR_SAVING for it.
                boolean savePlaylistAfterExpansion = ("".equals(fileName) == false
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true);

                // Lets a CANCEL received before this intent started stop it before any resource is
                // read.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // Stored in the field so a CANCEL can reach it; id, title and the three
                        // fields below are copied so the expanded playlist keeps the current
                        // metadata.
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (playlistExpander != null) {
                            final String[] fileNames = resources.getStringArray(trackFilesResId);
                            final String[] trackTitles = resources
                                    .getStringArray(trackTitlesResId);
                            final String[] trackDescriptions = resources
                                    .getStringArray(trackDescrResId);
                            final String[] trackTypes = resources
                                    .getStringArray(trackTypesResId);

                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.author = currentPlaylist.author;
                            playlistExpander.artwork = currentPlaylist.artwork;

                            expandedPlaylist = playlistExpander.addTracks(fileNames, trackTitles, trackDescriptions,
                                    trackTypes).build();
                        }
                    }
                }
                // Checked after building, so a cancel during addTracks or build discards the
                // result as CANCELLED_EXPANDING.
                if (playlistExpander == null || !playlistExpander.isCancelled()) {
                    if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is notified before the static playlist is replaced and
                        // before the broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent intentBcast = new Intent();
                            intentBcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentBcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);

                            // Replacing the stored playlist makes a later SAVE intent write the
                            // expanded version.
                            Audioplayer_1600866963_85eb4be175_PlaylistManager.loadedPlaylist = expandedPlaylist;

                            intentBcast.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.id);

                            quickBroadcaster.sendBroadcast(intentBcast);
                        }

                        if (savePlaylistAfterExpansion) {
                            // Runs after the EXPANDED broadcast, moving the status on to SAVING
                            // and then SAVED or ERROR_SAVING with its own broadcast.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Uses the id captured before expansion, since expandedPlaylist is null
                        // here.
                        broadcastError(null, toPlaylistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, toPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);

                // Saves whatever the static field holds; with nothing loaded, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a CANCEL takes effect while an
        // earlier intent is still being handled on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    // The loader is cancelled by setting its state directly; loadPlaylist and
                    // onHandleIntent detect it through isCancelled.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // Asks the service to stop; onDestroy then cancels the loader (unless saving) and
                // the expander once more.
                stopSelf(); // halt execution
            }
        }

        // The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
