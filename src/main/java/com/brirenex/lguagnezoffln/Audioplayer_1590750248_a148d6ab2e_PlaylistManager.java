/*
 * Background service for one player variant that loads a playlist from a file, expands the current
 * playlist with tracks from four string-array resources, and saves a playlist to a file.
 * onHandleIntent dispatches each queued intent by action, calls loadPlaylist or savePlaylist, and
 * announces the outcome with a local broadcast. Steps hand data to each other through the static
 * currentPlaylist, so EXPAND and SAVE work on whatever the last successful LOAD or EXPAND left
 * there. Every step is recorded through setStatus. Cancellation arrives through onStartCommand on
 * the main thread, where it flags the running loader or expander.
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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. It stores each
 * status change in SharedPreferences, so other components can query progress through readStatus
 * without binding.
 */
public class Audioplayer_1590750248_a148d6ab2e_PlaylistManager extends IntentService {
    
    /**
     * SharedPreferences file name. getPrefix exposes it with a trailing dot.
     */
    private static final String PREFS = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager";

    /**
     * Set in onCreate, which runs before any intent is handled. Every broadcast goes through it,
     * so only receivers registered locally in this process hear them.
     */
    private LocalBroadcastManager broadcastManager;
    
    /**
     * These are private, so other classes must use the same literal strings. For example,
     * a148d6ab2e's playlistActionPrefix plus "action.SAVE" gives exactly ACTION_SAVE.
     */
    private static final String ACTION_LOAD       = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND     = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE       = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL     = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT. Their extras differ as built in
     * onHandleIntent, broadcastError and broadcastPlaylistSaved.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.broadcast.ERROR";
   
    /**
     * The extra keys carry no player id, unlike the action and broadcast names, so they match
     * playlistExtraPrefix in every player variant.
     */
    public static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME"; 
    public static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read only for LOAD. createLoadIntent always sets it to 0.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only for EXPAND, and only when the filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    
    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * loader is replaced by every load and every save, so cancellation in onStartCommand or
     * onDestroy reaches whichever ran last. expander is replaced by every expansion.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Starts as UNKNOWN in each new instance. The copy stored in SharedPreferences outlives the
     * instance, so readStatus can return a status from an earlier run until the next setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
 
    /**
     * Static, so activities can read the result with getCurrentPlaylist after receiving a LOADED
     * or EXPANDED broadcast.
     */
    private static Playlist currentPlaylist;
    
    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1590750248_a148d6ab2e_PlaylistManager() {
        super("Audioplayer_1590750248_a148d6ab2e_PlaylistManager");
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * Max age 0 turns off the freshness check in loadPlaylist, so a saved file of any age loads.
     */
    static Intent createLoadIntent(Context context, String filename){
        // The explicit class means this intent can only start this service. The data URI is null.
        Intent intent = new Intent(ACTION_LOAD,null,context,Audioplayer_1590750248_a148d6ab2e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Null until a LOAD or EXPAND succeeds in this process or setCurrentPlaylist is called, since
     * the field is static and never persisted.
     */
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    
    /**
     * Like isLoading and isSaving, it reads the stored status rather than the field, so it works
     * from any context without a running service.
     */
    static boolean isExpanding(ContextWrapper context){
    	PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING counts as loading and as saving, because an expand can be followed by a save.
     */
    static boolean isLoading(ContextWrapper context){
    	PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context){
    	PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
     * the stored name matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context){
    	// The getString default is never used, because contains is checked first.
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = context.getSharedPreferences(PREFS,MODE_PRIVATE);
        if (prefs != null){
            if (prefs.contains("STATUS")){
            	String statusName = prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusName);
            }
        }
        return result;
    }
    
    /**
     * For example, the result equals a148d6ab2e's playlistActionPrefix, the common start of every
     * action and broadcast name here.
     */
    public static String getPrefix(){
        return PREFS + ".";
    }
    
    /**
     * Static, so it replaces the playlist seen by every later EXPAND, SAVE and getCurrentPlaylist
     * caller.
     */
    static void setCurrentPlaylist(Playlist playlist){
    	currentPlaylist = playlist;
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and leaves the stored status as it was.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is checked, so even a rejected filename passes
                // through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME); 
                // Default when the extra is absent is one day: 1000*60*60*24 = 86,400,000 ms.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);
                if ((filename != null) && (!"".equals(filename))){
                    // loadPlaylist sets the final status for every outcome except cancellation,
                    // which is decided below.
                    Playlist playlist = loadPlaylist(filename,maxAge);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING rather than NOT_LOADED.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);                
                    }else if (playlist == null){
                        // EXTRA_STATUS tells why no playlist came back. It is STALE, NOT_FOUND or
                        // ERROR_LOADING as set in loadPlaylist, or FRESH if read returned null.
                        // For example, a two-day-old file with the one-day default gives dt
                        // 172,800,000 > 86,400,000, so the status is STALE.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(i);
                    }else{
                        if (playlist != null){
                            // LOADED carries the filename and playlist id but no status. The
                            // stored status is FRESH at this point.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers already see the new playlist
                            // through getCurrentPlaylist.
                            setCurrentPlaylist(playlist);
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);
                        }
                    }
                }else{
                    // A null or empty filename is rejected without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,null);
                }
            }else if (ACTION_EXPAND.equals(action)) {
                // While EXPANDING is stored, isLoading, isSaving and isExpanding all return true.
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist from an earlier load. Without one it ends in
                // ERROR_EXPANDING.
                Playlist playlist = getCurrentPlaylist();
                // Kept outside the branches so every error broadcast below carries the id of the
                // playlist being expanded.
                String playlistId = null; 
                if (playlist != null){
                    playlistId = playlist.id;
                    // Callers must supply all four array ids. 0 names no resource.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = false;
                    // A null filename still reads the flag. savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)){
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expanded = null; 
                    // Checked once, before the expander exists. A CANCEL that arrives later is
                    // caught through expander.isCancelled below.
                    if (cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlist.id);
                        return;
                    }else{
                        if (playlist != null){
                            Resources resources = getResources();
                            if (resources != null){
                                // Stored in the field before building, so a CANCEL handled on the
                                // main thread during addTracks or build can call cancel on this
                                // expander.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null){
                                    // An id of 0, or any id with no string array, makes
                                    // getStringArray throw Resources.NotFoundException. Nothing
                                    // here catches it, so the stored status stays EXPANDING.
                                    String[] files = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                    // id and title go to the constructor. description, author and
                                    // artwork are copied from the source playlist before building.
                                    expander.description = playlist.description;
                                    expander.author = playlist.author;
                                    expander.artwork = playlist.artwork; 
                                    Playlist p = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                    expanded = p;
                                }
                            }
                        }   
                    }
                    // Expander cancellation wins over a built result, so a cancelled expansion is
                    // never published.
                    if (expander != null && expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,playlistId);
                    }else if (expanded != null){
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before currentPlaylist is replaced and before the
                        // EXPANDED broadcast goes out.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null){
                            Intent b = new Intent();
                            b.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers read the expanded
                            // playlist.
                            setCurrentPlaylist(expanded);
                            b.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(b);
                        }
                        // The save runs after the EXPANDED broadcast, so status moves EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING.
                        if (save){
                            savePlaylist(expanded,filename);
                        }
                    }else{
                        // Reached when resources or expanded is null. The error carries only the
                        // playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,playlistId);                
                    }
                }else{
                    // With no loaded playlist, playlistId is still null, so this error broadcast
                    // carries only EXTRA_STATUS.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,playlistId);
                }
            }else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist. With a null playlist or
                // filename, the status moves straight on to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(playlist,filename);
            }else if (ACTION_CANCEL.equals(action)) {
            	// la cancelación se atiende en onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent != null){
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)){
                // Handled here on the main thread rather than in the queue, because the worker
                // thread is busy with the running action and a queued CANCEL would only run after
                // it finished.
                cancelled = true;
                if (loader != null){
                    // The loader is flagged by setting its state directly, while the expander gets
                    // cancel(). The running step sees either through isCancelled.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null){
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Still called after stopSelf, so the CANCEL intent is queued as well and reaches
        // onHandleIntent as a no-op.
        return super.onStartCommand(intent,flags,startId);
    }
    
    @Override
    public void onDestroy(){
        // A save in progress is left to finish. Only loading or processing work is cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())){
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status. The loader, by contrast, is left alone
        // while SAVING.
        if ((expander != null) && (expander.isPending() || expander.isRunning())){
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * The outcome is read from the status and the return value. A fresh file gives the read
     * playlist with FRESH; otherwise null comes back with STALE, NOT_FOUND or ERROR_LOADING. A
     * cancelled load returns null and leaves LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAge){
        Playlist result = null;
        // Stored in the field before load starts, so onStartCommand and onDestroy can flag it
        // while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null){
            try{
                // Taken before loading, so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A failure records ERROR_LOADING here. The check below then skips the age test,
                // so null is returned.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A cancelled or failed load returns null.
                if ((!loader.isCancelled()) &&  (!loader.hasFailed())){
                    // timestamp comes from the file just loaded, so dt is its age in milliseconds.
                    long dt = now - loader.timestamp;
                    // For example, with maxAge one day and a timestamp two hours old, dt =
                    // 7,200,000 <= 86,400,000, so the playlist is FRESH. A negative dt (timestamp
                    // in the future) counts as STALE.
                    if ((maxAge <= 0L) || ((dt >= 0L) && (dt <= maxAge))){
                        // read is called only after the age test passes, so a stale file yields
                        // null without reading.
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the result before onHandleIntent sets currentPlaylist
                        // and broadcasts LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }else{
                        setStatus(PlaylistStatus.STALE);
                        result = null;
                    }
                }
            }catch(FileNotFoundException e){ 
            	setStatus(PlaylistStatus.NOT_FOUND);
            }catch(IOException e){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**
     * Only IOException is caught. A successful save ends SAVED with a SAVED broadcast. Anything
     * else ends ERROR_SAVING with an error broadcast carrying the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename){
    	try{ 
        	if ((playlist != null) && (filename != null) && (!"".equals(filename))){
        		setStatus(PlaylistStatus.SAVING);
        		// Stored in the shared field so onStartCommand and onDestroy can reach the save.
        		loader = new Playlist.PlaylistLoader(playlist);
        		if (loader == null){
        			return;
        		}
        		// SAVED is set only after save returns, so a stored SAVED means the write finished
        		// without an exception.
        		loader.save(this, filename);
        		setStatus(PlaylistStatus.SAVED);
        		broadcastPlaylistSaved(filename);
        		return;
        	}
        }catch(IOException e){
            e.printStackTrace();
        }
    	// Reached on any rejected argument or IOException.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename,null);
    } 
    
    /**
     * Keeps the field and the stored copy in step. commit writes synchronously, so readStatus sees
     * the value once this returns.
     */
    private void setStatus(PlaylistStatus status){
        // The field is updated first because the broadcasts read status.name() from the field, not
        // from the stored copy.
        this.status = status;
        saveStatus("STATUS", status);
    }
    
    /**
     * Stores the constant's name, which readStatus turns back with valueOf. Renaming a constant
     * makes readStatus throw for values stored under the old name.
     */
    private void saveStatus(String key, PlaylistStatus status){
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Load and save errors pass the filename, and expansion errors pass the playlist id. Receivers
     * tell them apart by which extra is present and by EXTRA_STATUS.
     */
    private void broadcastError(String filename, String trackListingId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status field at send time. Filename and id are added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null){
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (trackListingId != null){
            intent.putExtra(EXTRA_PLAYLIST_ID, trackListingId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Sent only after SAVED is stored. It carries the filename but neither a status nor a playlist
     * id.
     */
    private void broadcastPlaylistSaved(String filename){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
