/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. LOAD reads a named file through
 * Playlist.PlaylistLoader, rejects it if stale and keeps it in the static currentPlaylist. EXPAND
 * builds a new playlist from currentPlaylist plus four string-array resources, and SAVE writes
 * currentPlaylist to a file. Every status change goes through setStatus, which updates the
 * volatile field and commits the value to shared preferences, where the static readers poll it.
 * CANCEL skips the queue in onStartCommand, flags the loader and expander, and stops the service.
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
 * An {@link IntentService} subclass for managing playlists in the background.
 */
public class Audioplayer_1590753824_3e8d03004b_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built from this prefix, so senders and receivers must use
     * these exact strings.
     */
    private static final String PFX =
        "com.brirenex.lguagnezoffln.Audioplayer_1590753824_3e8d03004b.PlaylistManager.";
    // Intent extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PFX =
        "com.brirenex.lguagnezoffln.PlaylistManager.";

    /**
     * These are the only actions acted on; onHandleIntent ignores any other action, and
     * onStartCommand reacts only to CANCEL.
     */
    private static final String ACTION_LOAD = PFX + "action.LOAD";
    private static final String ACTION_SAVE = PFX + "action.SAVE";
    private static final String ACTION_EXPAND = PFX + "action.EXPAND";
    private static final String ACTION_CANCEL = PFX + "action.CANCEL";

    /**
     * Receivers must register for these exact names, and every broadcast sent here also carries
     * CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
        PFX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
        PFX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
        PFX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
        PFX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR =
        PFX + "broadcast.ERROR";

    /**
     * EXTRA_STATUS holds a PlaylistStatus constant name, and EXTRA_PLAYLIST_ID holds a playlist's
     * id field.
     */
    private static final String EXTRA_FILENAME = EXTRA_PFX + "extra.FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PFX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PFX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PFX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * The four resource-id extras are read only for EXPAND, and each is passed to getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PFX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PFX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PFX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PFX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PFX + "extra.PLAYLIST_ID";

    /**
     * This is the single preferences key for the status name: storeStatus writes it and readStatus
     * reads it.
     */
    private static final String STATUS = "STATUS";

    /**
     * The status is kept in these shared preferences so the static readers below can see it from
     * outside the running service.
     */
    private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590753824_3e8d03004b.PlaylistManager";

    /**
     * This is static, so it outlives a single service instance. It becomes the playlist that later
     * SAVE and EXPAND requests work on.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Returns the file name this class passes to getSharedPreferences.
     */
    public static String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * This replaces the shared playlist directly, with no status change or broadcast, and the next
     * SAVE or EXPAND works on whatever is set here, including null.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1590753824_3e8d03004b_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * The intent names this class explicitly, so it is delivered only to this service.
     */
    static Intent loadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590753824_3e8d03004b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
        // however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Returns what LOAD, EXPAND or setCurrentPlaylist last stored; it is null until one of them
     * stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * These read the status stored in shared preferences rather than the service's field, so any
     * component with a ContextWrapper can poll progress without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * A status of EXPANDING makes both this and isSavingOrExpanding true, since an expand may
     * continue into a save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }
    /**
     * Because the status lives in preferences, it outlasts the service and is never cleared by
     * this class, so a value written by an earlier run is still returned.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // With no stored status this returns UNKNOWN. A stored string that is not an enum constant
        // name makes valueOf throw IllegalArgumentException.
        if (prefs != null && prefs.contains(Audioplayer_1590753824_3e8d03004b_PlaylistManager.STATUS)) {
            // The default given to getString is only a fallback, because contains has already
            // confirmed the key.
            playlistStatus = PlaylistStatus.valueOf(
                    prefs.getString(Audioplayer_1590753824_3e8d03004b_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * This is assigned in onCreate, and the broadcast helpers rely on it being set before
     * onHandleIntent runs.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * loader and expander keep the most recent objects and are never reset to null, which is why
     * onDestroy checks isPending or isRunning before cancelling.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * This flag is set only by a CANCEL and never cleared, so once set, every later LOAD and
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1590753824_3e8d03004b_PlaylistManager() {
        // IntentService uses this as the name of its worker thread.
        super("Audioplayer_1590753824_3e8d03004b_PlaylistManager");
    }
    /**
     * Returns the playlist on success and null otherwise, and leaves the outcome in status: FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING. A cancelled load returns null without changing the
     * status. The loader is stored in the field before loading starts, so a CANCEL arriving on the
     * main thread can mark it.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMS) {
        PlaylistStatus newStatus;
        if ((loader = new Playlist.PlaylistLoader()) == null) {
            return null;
        }
        try {
            long startTime = System.currentTimeMillis();
            loader.load(this, playlistFileName);
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (loader.isCancelled() || loader.hasFailed()) {
                return null;
            }
            // Age is measured from when reading began, not from when it finished.
            long ageMS = startTime - loader.timestamp;
            // A negative age means the stored timestamp lies in the future, and it is treated as
            // stale too. With a limit of 86400000 ms, a file stamped 25 hours earlier is stale.
            if (maxAgeMS > 0L && (ageMS < 0L || ageMS > maxAgeMS)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService hears about the playlist before onHandleIntent updates currentPlaylist
            // and sends the LOADED broadcast.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            // This catch must stay before the IOException one, because FileNotFoundException is
            // its subclass.
            newStatus = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            newStatus = PlaylistStatus.ERROR_LOADING;
        }
        // Only the two catch blocks reach this line; every other path has already returned.
        setStatus(newStatus);
        return null;
    }
    /**
     * Writes the playlist through a new PlaylistLoader. It ends in SAVED with a SAVED broadcast,
     * or in ERROR_SAVING with an ERROR broadcast for a null playlist, a null or empty name, or an
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist == null || playlistFileName == null
                || "".equals(playlistFileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
            return;
        }
        // SAVING is set here as well because the expand path calls this method after setting
        // EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // From here the loader field holds this save loader, so a CANCEL marks it rather than any
        // earlier load loader.
        if ((loader = new Playlist.PlaylistLoader(playlist)) == null) {
            return;
        }
        try {
            loader.save(this, playlistFileName);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(playlistFileName);
    }
    /**
     * All status changes go through here, so the field used in broadcasts and the copy read by
     * readStatus always hold the same value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(STATUS, newStatus);
    }
    /**
     * Only the constant name is stored, and readStatus turns it back with valueOf, so renaming a
     * PlaylistStatus constant makes previously stored statuses unreadable.
     */
    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key,  value.name());
                // commit writes before returning, so the status is persisted once setStatus
                // returns.
                editor.commit();
            }
        }
    }
    /**
     * This is called only after SAVED has been committed, so a receiver that calls readStatus sees
     * SAVED.
     */
    private void broadcastSaved(String playlistFileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers must set the error status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, status.name());
        // A null file name or id is left out entirely, so receivers find the extra absent rather
        // than present with a null value.
        if (playlistFileName != null) {
            intent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and leaves the stored status untouched.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is checked, so even a request with no name
            // passes through LOADING before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
            // Without this extra, files older than 86400000 ms (24 hours) are rejected as stale.
            long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            if (playlistFileName == null || "".equals(playlistFileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }
            Playlist playlist = loadPlaylist(playlistFileName, maxAgeMS);
            // This is checked after loading returns, so a cancel that arrives mid-load reports
            // CANCELLED_LOADING even if a playlist was read.
            if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFileName, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes only after a successful, uncancelled load, so a
                    // failed load keeps the previous playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // This carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or LOADING
                // when the loader itself reported failure.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE ignores any playlist id and always uses the shared currentPlaylist.
            setStatus(PlaylistStatus.SAVING);
            // This saves the current playlist whatever the intent carries. With none loaded,
            // savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // The local copy fixes which playlist is expanded, even if setCurrentPlaylist is
            // called from another thread during the job.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is captured before expansion so that cancel and error broadcasts name the
            // original playlist.
            String id = playlist.id;
            Playlist expandedPlaylist = null;
            // Resource ids default to 0, and getStringArray throws Resources.NotFoundException for
            // an id that does not exist, so all four must be supplied.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String outputFileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty output name disables saving even when the flag is set. A null name with the
            // flag set reaches savePlaylist and ends in ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(outputFileName)
                    ? false
                    : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // Only a cancel that arrived before expansion started is caught here. The expander's
            // own flag is checked after expansion.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander starts from the current playlist's id and title and copies its
                    // description, artwork and author; the tracks added come from the four
                    // resource arrays.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;
                        expander.author = playlist.author;
                        expandedPlaylist = expander.addTracks(files, titles, descriptions,
                                trackTypes).build();
                    }
                }
            }
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
                return;
            }
            if (expandedPlaylist != null) {
                // EXPANDED is stored and AudioService notified before the broadcast and before an
                // optional save moves the status on to SAVING, then SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the current one before the optional save.
                    currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                            expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Because the save comes after the EXPANDED broadcast, receivers get EXPANDED
                // first and then either SAVED or ERROR for outputFileName.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, outputFileName);
                }
            } else {
                // A missing Resources object, or a null result from build, ends here as
                // ERROR_EXPANDING.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // There is one instance per application, and broadcasts reach only receivers registered
        // with it in this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is running while the status is SAVING is not cancelled, so a save in
        // progress can finish.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // Loaders are cancelled everywhere in this class by setting their state directly,
            // whereas the expander is cancelled through its cancel method.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here because IntentService queues intents. In onHandleIntent it
            // would run only after the current job finished.
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set first, so a job that has not yet created its loader or expander
                // still sees the cancel at its next check.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf destroys the service, which runs onDestroy above.
                stopSelf();
            }
        }
        // The super call is what queues the intent for onHandleIntent, so a CANCEL also arrives
        // there later, where it has no further effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
