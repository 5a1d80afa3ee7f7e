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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PlaylistManager extends IntentService {

    /** Helper object to load/save playlists */
    private volatile Playlist.PlaylistLoader loader;
    /** Helper object to expand playlists */
    private volatile Playlist.PlaylistExpander expander;
    /** Are we going to cancel the current load, expand or save operation? */
    private volatile boolean cancelled;
    /** Status of the last playlist operation */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Instance of the broadcast manager to send broadcasts back to the UI thread */
    private LocalBroadcastManager broadcastManager;
    /** The most recent playlist. */
    private static Playlist currentPlaylist;

    /**
     * Creates an IntentService with a named worker thread.
     */
    public PlaylistManager() {
        // Requests are queued and run one at a time on this worker thread, so a queued CANCEL
        // would only run after the current request ends. That is why cancel is handled in
        // onStartCommand.
        super( "Audioplayer_1590740687_268920fb29_PlaylistManager" );
    }

    /** Returns the common prefix of this service's names */
    public static String getPrefsName() { return "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager."; }

    /** Returns the status of the last playlist operation in the instance storage */
    static PlaylistStatus getStatus( ContextWrapper cw ) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                cw.getSharedPreferences( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager",
                        android.content.Context.MODE_PRIVATE );
        if ( prefs != null && prefs.contains( "STATUS" ) ) {
            // The status is stored by enum name. A stored name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }
        return result;
    }

    /** Is a playlist currently being expanded? */
    static boolean isExpanding( ContextWrapper cw ) {
        return getStatus( cw ) == PlaylistStatus.EXPANDING;
    }

    /** Is a playlist currently being loaded or expanded? */
    static boolean isLoadingOrExpanding( ContextWrapper cw ) {
        // This reads the persisted status, which outlives the service, so a stored LOADING stays
        // until the next setStatus.
        PlaylistStatus s = getStatus( cw );
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    /** Is a playlist currently being saved or expanded? */
    static boolean isSavingOrExpanding( ContextWrapper cw ) {
        PlaylistStatus s = getStatus( cw );
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /** Creates and returns a suitable Intent to load a playlist. */
    static Intent createLoadIntent( Context context, String filename ) {
        Intent result = new Intent( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.LOAD", null,
                context, PlaylistManager.class );
        result.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", filename );
        // A max age of 0 turns off the staleness check, so this load accepts a file of any age.
        // Without the extra, the default of 86,400,000 ms (24 h) applies.
        result.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
        return result;
    }

    /** This method is invoked on the worker thread with a request to process.
     * Faulty intents or unknown actions will be silently ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.LOAD".equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                final String filename =
                        intent.getStringExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME" );
                // A missing extra means 86,400,000 ms, so files older than 24 h are rejected as
                // STALE.
                final long max_age =
                    intent.getLongExtra( "com.example.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
                // Check data function parameters
                if ( filename == null || "".equals( filename ) ) {
                    // We have no file name! Report and fail!
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    // The filename may be null here; broadcastError then leaves out the FILENAME
                    // extra.
                    broadcastError( filename, null );
                    return;
                }
                Playlist pl = loadPlaylist( filename, max_age );
                // A cancel can arrive through the flag, the loader state or the expander, all of
                // which are set from onStartCommand on the main thread.
                if ( cancelled ||
                        ( loader != null && loader.isCancelled() ) ||
                        ( expander != null && expander.isCancelled() ) ) {
                    // Report cancellation to calling activity
                    setStatus( PlaylistStatus.CANCELLED_LOADING );
                    broadcastError( filename, null );
                } else if ( pl == null ) {
                    // Report playlist not loaded
                    Intent intent1 = new Intent();
                    intent1.setAction( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                    intent1.addCategory( Intent.CATEGORY_DEFAULT );
                    // STATUS tells the receiver why nothing was loaded (NOT_FOUND, STALE,
                    // ERROR_LOADING).
                    intent1.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.STATUS", status.name() );
                    intent1.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", filename );
                    broadcastManager.sendBroadcast( intent1 );
                } else if ( pl != null ) {// Report playlist loaded
                    Intent intent1 = new Intent();
                    intent1.setAction( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                    intent1.addCategory( Intent.CATEGORY_DEFAULT );
                    // The current playlist is set before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one.
                    PlaylistManager.setCurrentPlaylist( pl );
                    intent1.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", filename );
                    intent1.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", pl.id );
                    broadcastManager.sendBroadcast( intent1 );
                }
            } else if ( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.EXPAND".equals( action ) ) {
                setStatus( PlaylistStatus.EXPANDING );
                // Get current playlist
                Playlist pl = PlaylistManager.getCurrentPlaylist();
                // Test function parameters
                if ( pl == null ) {
                    // No current playlist...
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                    return;
                }
                // Get original data to expand current playlist
                String playlist_id = pl.id;
                // A missing resource id extra gives 0, for which getStringArray throws
                // Resources.NotFoundException.
                final int files_res_id =
                    intent.getIntExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0 );
                final int titles_res_id =
                    intent.getIntExtra( "com.example.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0 );
                final int descriptions_res_id =
                        intent.getIntExtra( "com.example.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                final int track_types_res_id =
                        intent.getIntExtra( "com.example.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                final String saveFilename =
                        intent.getStringExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME" );
                // Initialize working variables
                final boolean saveData = ( !"".equals( saveFilename ) &&
                        intent.getBooleanExtra( "com.example.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );
                Playlist expanded = null;
                if ( cancelled ) {
                    // Report cancelation to calling activity
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, pl.id );
                    return;
                } else if ( pl != null ) { // Expand current playlist
                    Resources resources = this.getResources();
                    if ( resources != null ) {
                        // The expander is stored in the field before the long addTracks call, so a
                        // cancel from onStartCommand can reach it while it runs.
                        expander = new Playlist.PlaylistExpander(
                                pl.id, pl.title );
                        if ( expander != null ) {
                            String[] files_array =
                                    resources.getStringArray( files_res_id );
                            String[] titles_array =
                                    resources.getStringArray( titles_res_id );
                            String[] descriptions_array =
                                    resources.getStringArray( descriptions_res_id );
                            String[] track_types_array =
                                    resources.getStringArray( track_types_res_id );
                            // Copy the playlist properties to the expander
                            expander.description = pl.description;
                            expander.author = pl.author;
                            expander.basePath = pl.basePath;
                            expander.artwork = pl.artwork;
                            expanded = expander.addTracks(
                                    files_array, titles_array,
                                    descriptions_array, track_types_array ).build();
                        }
                    }
                }
                if ( expander != null && expander.isCancelled() ) {
                    // Report cancelation to calling activity
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlist_id );
                    return;
                } else if ( expanded != null ) {
                    // Report success to calling activity
                    setStatus( PlaylistStatus.EXPANDED );
                    AudioService.onPlaylistExpanded( expanded );
                    if ( expanded != null ) {// Report playlist expanded
                        Intent intent1 = new Intent();
                        intent1.setAction( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                        intent1.addCategory( Intent.CATEGORY_DEFAULT );
                        PlaylistManager.setCurrentPlaylist( expanded );
                        intent1.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", expanded.id );
                        broadcastManager.sendBroadcast( intent1 );
                    }
                    // If needed, launch savePlaylist( expanded, saveFilename );
                    if ( saveData ) {
                        // Saving runs after the EXPANDED broadcast. savePlaylist moves the status
                        // on to SAVING, then SAVED or ERROR_SAVING, and sends its own broadcast.
                        savePlaylist( expanded, saveFilename );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, playlist_id );
                }
            } else if ( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.SAVE".equals( action ) ) {
                setStatus( PlaylistStatus.SAVING );
                Playlist pl = PlaylistManager.getCurrentPlaylist();
                final String filename =
                    intent.getStringExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME" );
                // savePlaylist itself reports ERROR_SAVING when there is no current playlist or no
                // filename.
                savePlaylist( pl, filename );
            } else if ( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.CANCEL".equals( action ) ) {
                // Cancel requests are handled in onStartCommand()
            }
        }
    }

    /**
     * Cancel requests are handled here, on the main thread, so that they can
     * stop the loader and expander while they are running.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if ( intent != null && "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.action.CANCEL".equals( intent.getAction() ) ) {
            // The flag is volatile because it is written here on the main thread and read by the
            // worker thread.
            cancelled = true;
            if ( loader != null ) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ( expander != null ) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand or onHandleIntent, so the broadcast helpers can
        // rely on this being set.
        broadcastManager =
                LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy() {
        // Stop any running load, but never interrupt a save
        if ( status != PlaylistStatus.SAVING &&
                loader != null &&
                ( loader.isRunning() || loader.isPending() ) ) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( expander != null &&
                ( expander.isRunning() || expander.isPending() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns null on a missing file, an I/O error, cancellation, loader failure or a stale file;
     * the stored status says which.
     */
    private Playlist loadPlaylist( String filename, long max_age ) {
        Playlist result = null;
        try {
            loader = new Playlist.PlaylistLoader();
            if ( loader != null ) {
                // The time is taken before loading, so the time spent loading does not count
                // toward the file's age.
                final long current_time = System.currentTimeMillis();
                loader.load( this, filename );
                if ( loader.hasFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
                if ( !loader.isCancelled() && !loader.hasFailed() ) {
                    // Compute the age of the playlist file; when max_age is
                    // positive, older files are rejected as stale
                    final long age = current_time - loader.timestamp;
                    // A negative age (modified in the future) is rejected when max_age is
                    // positive. Example: with max_age 86,400,000, a file modified 25 h ago has age
                    // 90,000,000 and is STALE.
                    if ( max_age <= 0L || ( age >= 0L && age <= max_age ) ) {
                        result = loader.read( this );
                        setStatus( PlaylistStatus.FRESH );
                        // Hand the loaded playlist to the audio service
                        AudioService.onPlaylistLoaded( result );
                    } else {
                        // Playlist file is too old
                        setStatus( PlaylistStatus.STALE );
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Report failure to calling activity
            setStatus( PlaylistStatus.NOT_FOUND );
        } catch (IOException e) {
            e.printStackTrace();
            // Report failure to calling activity
            setStatus( PlaylistStatus.ERROR_LOADING );
        }
        return result;
    }

    /**
     * The field feeds this instance's broadcasts; the preferences copy feeds the static getStatus
     * readers.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        saveStatus( "STATUS", status );
        return;
    }

    /** Saves the given status under the given key in the private preferences
     * of this service.
     */
    private void saveStatus( String key, PlaylistStatus status ) {
        final SharedPreferences prefs =
            this.getSharedPreferences( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager", Context.MODE_PRIVATE );
        if ( prefs != null ) {
            final SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                // The enum name is what getStatus parses, so renaming a constant makes old stored
                // values unreadable. commit() writes synchronously before returning.
                editor.putString( key, status.name() );
                editor.commit();
            }
        }
        return;
    }

    /**
     * Sends exactly one broadcast: PLAYLIST_SAVED on success, otherwise ERROR.
     */
    private void savePlaylist( Playlist pl, String filename ) {
        if ( pl == null || filename == null || "".equals( filename ) ) {
            // We have no playlist, or we have no file name! Report and fail!
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
            return;
        }
        // SAVING is set before the loader is replaced, so onDestroy does not cancel this loader
        // mid-save.
        setStatus( PlaylistStatus.SAVING );
        // Save the playlist to file
        loader = new Playlist.PlaylistLoader( pl );
        if ( loader == null ) {
            return;
        }
        try {
            loader.save( this, filename );
            // Report success to calling activity
            setStatus( PlaylistStatus.SAVED );
            broadcastSaved( filename );
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Report it to calling activity
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    private void broadcastSaved( String filename ) {
        Intent intent = new Intent();
        intent.setAction( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.broadcast.PLAYLIST_SAVED" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", filename );
        broadcastManager.sendBroadcast( intent );
    }

    /**
     * STATUS is always included; FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(
            final String filename,
            final String playlist_id ) {
        Intent intent = new Intent();
        intent.setAction( "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.broadcast.ERROR" );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null ) {
            intent.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.FILENAME", filename );
        }
        if ( playlist_id != null ) {
            intent.putExtra( "com.example.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist_id );
        }
        broadcastManager.sendBroadcast( intent );
    }

    /**
     * Static, so the playlist outlives each service instance for as long as the process lives.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist( Playlist pl ) {
        currentPlaylist = pl;
    }
}
