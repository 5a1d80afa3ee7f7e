/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread.
 * Each outcome is reported twice: as a status persisted in SharedPreferences, and as a local
 * broadcast whose action starts with ACTION_PREFIX. LOAD reads a file through a PlaylistLoader,
 * checks its age, and on success stores the result in the static currentPlaylist. EXPAND builds a
 * fuller playlist from currentPlaylist plus four string-array resources, and may then save it;
 * SAVE writes currentPlaylist to a file. A CANCEL intent is caught on the main thread in
 * onStartCommand, which flags the service and cancels the running loader or expander so that the
 * worker's later checks see it.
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

public class Audioplayer_1590745851_97a9a29f22_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used as the LOAD max age when the intent
     * carries no MAX_AGE_MILLISECS extra.
     */
    private static final long MILLISECSINDAY = 86400000;
    private static final String STATUS_KEY = "STATUS";
    /**
     * Static, so it outlives a single service instance. A successful LOAD or EXPAND replaces it,
     * and so does setCurrentPlaylist; EXPAND and SAVE both read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class resets it once set.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private LocalBroadcastManager broadcastManager;
    /**
     * In-memory copy of the last value given to setStatus; error and not-loaded broadcasts send
     * its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audioplayer_1590745851_97a9a29f22_PlaylistManager() {
        super("Audioplayer_1590745851_97a9a29f22_PlaylistManager");
    }
    
    static Intent createLoadIntent(Context context, String _fileName) {
        // Explicit intent aimed at this service, so only this class handles the LOAD action.
        Intent intent = new Intent("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.action.LOAD", null, context,
                                   Audioplayer_1590745851_97a9a29f22_PlaylistManager.class);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", _fileName);
        
        //obligo recargar la lista siempre
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed. A cancel after open sets no status here; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String _fileName, long _maxAge) {
        Playlist playlist = null;
        PlaylistStatus playlistStatus = null;
        
        loader = new Playlist.PlaylistLoader();
        
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when this request started rather
                // than when reading finished.
                long currentTime = System.currentTimeMillis();
                
                loader.load(this, _fileName);
                // A failure sets ERROR_LOADING but does not return; the next check then skips
                // reading and playlist stays null.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with timestamp 1,000 and currentTime 86,401,001, elapsed is
                    // 86,400,001, which exceeds a one-day max age of 86,400,000, giving STALE; a
                    // negative elapsed, a timestamp later than now, is also treated as stale.
                    long elapsedTimeSinceClosing = currentTime - loader.timestamp;
                    
                    if (_maxAge > 0 && (elapsedTimeSinceClosing < 0 || elapsedTimeSinceClosing > _maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        
                        // AudioService is told about the playlist only after FRESH is set; stale,
                        // cancelled or failed loads never reach it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            
            // A status from a caught exception is applied once here and replaces whatever the try
            // block set before the throw.
            if (playlistStatus != null) {
                setStatus(playlistStatus);
            }
        }
        return playlist;
    }
    
    /**
     * Reads the persisted copy, so any component with a Context can query it without a service
     * reference; it returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper _context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = _context.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager", MODE_PRIVATE);
        
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    /**
     * Lets callers seed the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist _playlist) {
        currentPlaylist = _playlist;
    }
    
    private void savePlaylist(Playlist _playlist, String _fileName) {
        // A null playlist, or a null or empty filename, skips saving and falls through to
        // ERROR_SAVING and an error broadcast.
        if (_playlist != null && _fileName != null && !"".equals(_fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field; onDestroy leaves it running while status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(_playlist);
            
            if (loader == null) {
                return;
            }
            
            try {
                loader.save(this, _fileName);
                setStatus(PlaylistStatus.SAVED);
                
                broadcastPlaylistSaved(_fileName);
                // Returning here keeps the success path from falling into the ERROR_SAVING code
                // below; only an IOException from save reaches it.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        
        broadcastError(_fileName, null);
    }
    
    /**
     * Both copies matter: the field feeds broadcast extras, and the persisted value feeds the
     * static getStatus helpers.
     */
    private void setStatus(PlaylistStatus _status) {
        status = _status;
        
        //Guardo el status de manera persistente
        saveStatus(STATUS_KEY, _status);
    }

    private void broadcastPlaylistSaved(String _fileName) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast" + ".PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", _fileName);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so by the time setStatus returns, getStatus already
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status name, so receivers can tell which operation
     * failed and how; FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String _fileName, String _playlistID) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast" + ".ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
        
        if (_fileName != null) {
            intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", _fileName);
        }
        
        if (_playlistID != null) {
            intent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", _playlistID);
        }
        
        broadcastManager.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * These checks read the persisted status, not the instance field, so they also work from
     * components that hold no reference to the service.
     */
    static boolean isExpanding(ContextWrapper _context) {
        return (getStatus(_context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper _context) {
        PlaylistStatus status = getStatus(_context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper _context) {
        PlaylistStatus status = getStatus(_context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast method uses broadcastManager, so it must be set here, before any intent
        // is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A loader in use while status is SAVING is left alone; otherwise a running or pending
        // loader is cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        
        // A running or pending expander is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        Playlist playlist;
        
        // LOAD sets LOADING and then ends in ERROR_LOADING, CANCELLED_LOADING, FRESH, STALE or
        // NOT_FOUND.
        if (("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            
            final String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
            // Falls back to one day when the extra is missing; intents from createLoadIntent
            // always carry 0.
            long _maxAge = intent.getLongExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", MILLISECSINDAY);
            
            // A missing or empty name ends the request before any loader is created.
            if (filename == null || "".equals(filename)) {
                final String playlistID = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, playlistID);
                return;
            }
            playlist = loadPlaylist(filename, _maxAge);
            
            // Cancellation is checked first, so a playlist that was read before the cancel arrived
            // is discarded and CANCELLED_LOADING replaces FRESH.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                final String playlistID = null;
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, playlistID);
                
            } else if (playlist != null) {
                if (playlist != null) {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(ACTION_PREFIX + "broadcast" + ".PLAYLIST_LOADED");
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only by a load that succeeded and was not
                    // cancelled.
                    currentPlaylist = playlist;
                    
                    loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
                    loadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            } else {
                // Reached when loading gave no playlist without a cancel; the STATUS extra (STALE,
                // NOT_FOUND or ERROR_LOADING) tells receivers why.
                final Intent notLoadedIntent = new Intent();
                
                notLoadedIntent.setAction(ACTION_PREFIX + "broadcast" + ".PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
                
                broadcastManager.sendBroadcast(notLoadedIntent);
            }
        } else if (("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            
            playlist = null;
            // Expansion always starts from the current playlist, so EXPAND depends on an earlier
            // LOAD or setCurrentPlaylist.
            Playlist unexpandedPlaylist = currentPlaylist;
            
            if (unexpandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            
            final String playlistId = unexpandedPlaylist.id;
            
            // Each resource ID defaults to 0 when its extra is absent.
            int fileResourceID = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
            int titleResourceID = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionResourceID = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypeResourceID = intent.getIntExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
            // An empty filename forces this flag to false. A null filename still reads the extra,
            // and if it is true, savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;
            
            // Checked before any resources are read, so a cancel that came in earlier avoids the
            // expansion work.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, unexpandedPlaylist.id);
                
                return;
            } else {
                if (unexpandedPlaylist != null) {
                    final Resources resources = getResources();
                    
                    if (resources != null) {
                        // The new playlist keeps the unexpanded playlist's id and title;
                        // description and author are copied on the next lines.
                        expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                        
                        if (expander != null) {
                            String[] files = resources.getStringArray(fileResourceID);
                            String[] titles = resources.getStringArray(titleResourceID);
                            String[] descriptions = resources.getStringArray(descriptionResourceID);
                            String[] trackTypes = resources.getStringArray(trackTypeResourceID);
                            
                            expander.description = unexpandedPlaylist.description;
                            expander.author = unexpandedPlaylist.author;
                            
                            // addTracks receives the four arrays from the intent's resource IDs,
                            // and build produces the expanded playlist.
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            
            // A cancel during the build wins over any result, and the built playlist is dropped.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                
            } else if (playlist != null) {
                // Order: set EXPANDED, notify AudioService, replace currentPlaylist and broadcast,
                // then optionally save, which moves status on to SAVING and then SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);
                
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction(ACTION_PREFIX + "broadcast" + ".PLAYLIST_EXPANDED");
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    expandedIntent.putExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                // No playlist came out, for example because getResources returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.action.SAVE").equals(action)) {
            // savePlaylist sets SAVING again on its valid path; setting it here marks invalid
            // input as SAVING too, until ERROR_SAVING follows.
            setStatus(PlaylistStatus.SAVING);
            
            final String filename = intent.getStringExtra("com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        
        if (("com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the loader and expander
            // cancellation.
            stopSelf();
        }
        // A CANCEL intent is still passed to super and queued, but onHandleIntent has no branch
        // for its action.
        return super.onStartCommand(intent, flags, startId);
    }
}
