/*
 * Parameterized Robolectric tests that run the same user flows against every screen in
 * MainActivity.SCREENS: opening it from the launcher, loading the shipped playlist, tapping
 * tracks, long-pressing for tag info and playing remote tracks. Robolectric only records service
 * starts, so runServices drains them. It runs each IntentService once per intent and keeps other
 * services in the running map, so later intents reach the same instance. Remote tests start a
 * loopback HTTP server, point the remote base-URL preference at it and bind AudioCacheService by
 * hand, and the requests counter shows how often the network was hit.
 */
package com.brirenex.lguagnezoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives every screen of the launcher as a user does; the services run as the system would run them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreensTest {

    /**
     * Each row holds the display name, then the class, in the constructor's argument order; the
     * name only labels the run.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        List<Object[]> screens = new ArrayList<Object[]>();
        for (Class<?> screen : MainActivity.SCREENS) {
            screens.add(new Object[] {screen.getSimpleName(), screen});
        }
        return screens;
    }

    /**
     * The constructor's cast assumes every entry of SCREENS is Audioplayer or a subclass of it.
     */
    private final Class<? extends Audioplayer> screen;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The started services that keep running between intents. */
    private final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();
    /** Requests the local server answered. */
    private final AtomicInteger requests = new AtomicInteger();

    @SuppressWarnings("unchecked")
    public PlayerScreensTest(String name, Class<?> screen) {
        this.screen = (Class<? extends Audioplayer>) screen;
    }

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration with no preparation delay, so
        // ShadowMediaPlayer can prepare any path the services give it, the cached file included.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Serves the remote track (with the given status) on this machine and points the setting at it. */
    private HttpServer serve(int status) throws IOException {
        final byte[] body;
        // The body is the bundled track1.wav asset, read once, so every request gets the same
        // bytes.
        try (InputStream in = app.getAssets().open("track1.wav")) {
            body = in.readAllBytes();
        }
        // Port 0 lets the system pick a free port, which is read back below to build the URL;
        // backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // A length of -1 tells HttpServer that no body follows, so any status other than 200
            // sends headers only; 200 sends the exact length and then the bytes.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The handler at / answers every path, so whatever track name the screen appends to the
        // /audio/ base gets the same response. commit is synchronous, so the setting is stored
        // before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(
                TrackLoader.SETTING_REMOTE_TRACK_BASE_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/").commit();
        // The cache is created here and registered twice: in running, so runServices sends its
        // started intents to this same instance, and as the binder that Robolectric returns for a
        // bindService to it.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        running.put(AudioCacheService.class, cache);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        return server;
    }

    /** Runs each started service intent as the system would, until none is left; returns them. */
    @SuppressWarnings("unchecked")
    private List<Intent> runServices() throws Exception {
        List<Intent> handled = new ArrayList<Intent>();
        // Loops because running one service, or the main-looper work it posts, can start more; the
        // loop ends only when nothing is left after idling.
        do {
            // getNextStartedService removes each recorded start as it returns it, so every intent
            // is handled once.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // The type comes from the intent's explicit component, so every recorded start
                // must name a class, or this throws NullPointerException.
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (type == AudioCacheService.class && intent.getAction() == null) {
                    continue; // Robolectric records a bindService as a start too; the binder serves it
                }
                handled.add(intent);
                // An IntentService gets a fresh instance per intent and handles it synchronously
                // on this thread; any other service is built once and kept, as the system keeps a
                // started service.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
                } else {
                    Service service = running.get(type);
                    if (service == null) {
                        service = Robolectric.buildService((Class<Service>) type).create().get();
                        running.put(type, service);
                    }
                    service.onStartCommand(intent, 0, 1);
                }
            }
            // Idling runs the callbacks the services posted; these may start further services,
            // which the loop condition checks for.
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
        return handled;
    }

    /** Taps the screen's entry in the launcher and starts the activity it asks for. */
    private Audioplayer open() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = LauncherTest.list(launcher);
        // The launcher lists SCREENS in order, so the index in SCREENS is also the adapter
        // position.
        int index = Arrays.asList(MainActivity.SCREENS).indexOf(screen);
        // Scrolling to the position before the manual layout binds that row even for screens far
        // down the list.
        list.scrollToPosition(index);
        list.measure(0, 0);
        list.layout(0, 0, 320, 4000);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        // The launcher's recorded intent is handed to buildActivity, so the screen starts with
        // exactly what the launcher sent.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Opens the screen and lets it load its playlist. */
    private Audioplayer started() throws Exception {
        Audioplayer player = open();
        // Loading the playlist goes through the services, so the screen lists nothing until they
        // have run.
        runServices();
        return player;
    }

    private static ListView trackList(Activity player) {
        return player.findViewById(android.R.id.list);
    }

    private static List<String> listed(Activity player) {
        ListView list = trackList(player);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    private static void tap(Activity player, int position) {
        ListView list = trackList(player);
        // Clicks with a null view; the id passed is the position.
        list.performItemClick(null, position, position);
    }

    private static void longPress(Activity player, int position) {
        ListView list = trackList(player);
        // Calls the long-click listener directly with a null view, so this throws
        // NullPointerException if the screen set none.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private File bundled(String name) {
        // The playback test expects bundled tracks to be played from a tracks folder under
        // filesDir.
        return new File(new File(app.getFilesDir(), "tracks"), name);
    }

    private AudioService audio() {
        return (AudioService) running.get(AudioService.class);
    }

    private static String text(View view) {
        // Collects the text of every TextView depth first, one per line, so assertions can search
        // a dialog's whole view tree.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The text of the info dialog (2), which must be showing in place of the progress dialog (3). */
    private static String infoDialogText(Activity player) {
        // The progress dialog must be gone entirely, not only hidden, and the info dialog must be
        // showing.
        assertNull(shadowOf(player).getDialogById(3));
        Dialog dialog = shadowOf(player).getDialogById(2);
        assertTrue(dialog.isShowing());
        return text(dialog.getWindow().getDecorView());
    }

    /** Does the text name the track (by its title or its file)? */
    private static boolean names(String text, AudioItem item) {
        return text.contains(item.title) || text.contains(item.path);
    }

    /** The values of the screen's own fields and Audioplayer's. */
    private Map<Field, Object> state(Audioplayer player) throws Exception {
        Map<Field, Object> state = new HashMap<Field, Object>();
        // Walks from the screen class up to, but not including, Activity, so the screen's fields
        // and Audioplayer's are captured but no framework fields. Values are compared with equals,
        // so a field replaced by an equal object counts as unchanged.
        for (Class<?> type = screen; type != Activity.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields are skipped, because they are shared between instances and are not
                // part of this screen's state.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    state.put(field, field.get(player));
                }
            }
        }
        return state;
    }

    @Test
    public void firstStartExpandsAndSavesTheShippedPlaylistAndTheNextStartLoadsIt() throws Exception {
        Audioplayer player = open();
        List<Intent> first = runServices();
        // The expected titles come straight from the resource array that the expansion reads.
        List<String> titles = Arrays.asList(app.getResources().getStringArray(R.array.playlist_titles));
        assertEquals(titles, listed(player));
        String prefix = player.playlistActionPrefix();
        // On a first start, the screen must start a LOAD and then an EXPAND, both with its own
        // action prefix.
        assertEquals(Arrays.asList(prefix + "action.LOAD", prefix + "action.EXPAND"),
                Arrays.asList(first.get(0).getAction(), first.get(1).getAction()));
        // The EXPAND goes to the screen's own playlist manager class.
        assertEquals(player.playlistManager().getName(), first.get(1).getComponent().getClassName());
        // The EXPAND's filename extra names the file that must now exist in filesDir.
        String saved = first.get(1).getStringExtra(player.playlistExtraPrefix() + "FILENAME");
        assertTrue(new File(app.getFilesDir(), saved).exists());

        // A second open finds the saved file, so only the LOAD is started, and it yields the same
        // titles.
        Audioplayer again = open();
        List<Intent> second = runServices();
        assertEquals(1, second.size());
        assertEquals(prefix + "action.LOAD", second.get(0).getAction());
        assertEquals(titles, listed(again));
    }

    @Test
    public void tappingABundledTrackPlaysItThroughTheScreensOwnCallbacks() throws Exception {
        Audioplayer player = started();
        AudioItem item = player.tracks.get(1);
        // Screens other than Audioplayer must supply their own callback classes: none of the four
        // factory results may be a nested or anonymous class of Audioplayer, whose names start
        // with Audioplayer$.
        if (screen != Audioplayer.class) {
            for (Object callback : new Object[] {player.newDownloadListener(item),
                    player.newTrackInfoCallback(item), player.newTrackInfoFallback(item),
                    player.newTrackInfoError(item)}) {
                assertFalse(callback.getClass().getName().startsWith(Audioplayer.class.getName() + "$"));
            }
        }
        // Position 1 must play track2.wav from the bundled tracks folder.
        tap(player, 1);
        runServices();
        assertTrue(audio().player.isPlaying());
        assertEquals(DataSource.toDataSource(bundled("track2.wav").getPath()),
                shadowOf(audio().player).getDataSource());
    }

    @Test
    public void longPressShowsProgressThenTheTagsAndPausesPlayback() throws Exception {
        Audioplayer player = started();
        tap(player, 1);
        runServices();
        String path = bundled("track1.wav").getPath();
        // Shadow metadata is keyed by the file path, so only track1.wav, the track at position 0,
        // gets these tags.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Some title");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some artist");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some album");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_GENRE, "Some genre");
        // Long-presses track 0 while the tap on track 1 is still playing.
        longPress(player, 0);
        // The progress dialog shows at once. The tags are read on infoHandler's looper, which the
        // test idles by hand.
        assertTrue(shadowOf(player).getDialogById(3).isShowing());
        shadowOf(player.infoHandler.getLooper()).idle();
        runServices();
        String text = infoDialogText(player);
        // The title line may show either the tag or the track's own title or path.
        assertTrue(text, names(text, player.tracks.get(0)) || text.contains("Some title"));
        assertTrue(text, text.contains("Some artist") && text.contains("Some album"));
        // Only the base Audioplayer screen is required to show the year.
        if (screen == Audioplayer.class) {
            assertTrue(text, text.contains("1999"));
        }
        // Asking for track info must pause the playback that the tap started.
        assertFalse(audio().player.isPlaying());
    }

    @Test
    public void tagsThatNeverComeGiveBlankTagsAfterTheTimeout() throws Exception {
        Audioplayer player = started();
        String path = bundled("track1.wav").getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Late artist");
        // Pausing the info looper keeps the tag read from running, so only the timeout on the main
        // looper can replace the progress dialog.
        shadowOf(player.infoHandler.getLooper()).pause();
        longPress(player, 0);
        // Advancing by exactly TRACK_INFO_TIMEOUT_MILLIS fires the timeout; the dialog must then
        // name the track without any tags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Audioplayer.TRACK_INFO_TIMEOUT_MILLIS));
        String text = infoDialogText(player);
        assertTrue(text, names(text, player.tracks.get(0)));
        // The answer that comes after the timeout is dropped.
        shadowOf(player.infoHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer must leave the dialog text unchanged.
        assertEquals(text, infoDialogText(player));
        assertFalse(text, text.contains("Late artist"));
    }

    @Test
    public void unreadableTrackInfoShowsTheToastAndNoInfoDialog() throws Exception {
        Audioplayer player = started();
        // The exception is keyed by data source, so reading the tags of track1.wav throws.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bundled("track1.wav").getPath()),
                new IllegalArgumentException("not a media file"));
        longPress(player, 0);
        shadowOf(player.infoHandler.getLooper()).idle();
        // Also idles past the timeout, so the assertions below would catch an info dialog opened
        // by the timeout after the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Audioplayer.TRACK_INFO_TIMEOUT_MILLIS));
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getDialogById(3));
        assertNull(shadowOf(player).getDialogById(2));
    }

    @Test
    public void downloadListenerKeepsACancelledLoadsMessageAndIgnoresOtherCodes() throws Exception {
        Audioplayer player = started();
        AudioItem item = player.tracks.get(2);
        // The state is a snapshot of all instance fields. Code -2 must leave every field equal to
        // the snapshot, and code -3 must change at least one.
        Map<Field, Object> before = state(player);
        player.newDownloadListener(item).onError("Refused", -2);
        assertEquals(before, state(player));
        player.newDownloadListener(item).onError("Cancelled", -3);
        assertNotEquals(before, state(player));
    }

    @Test
    public void remoteTrackDownloadsOnceThroughTheCacheAndPlaysFromIt() throws Exception {
        // Every test that serves stops its server in finally, so the port is freed even when an
        // assertion fails.
        HttpServer server = serve(200);
        try {
            Audioplayer player = started();
            tap(player, 2);
            runServices();
            // Exactly one HTTP request: the cache fetched the track once.
            assertEquals(1, requests.get());
            assertTrue(audio().player.isPlaying());
            AudioCacheService cache = (AudioCacheService) running.get(AudioCacheService.class);
            // The address is the base URL plus track3.wav, the file of position 2; the cache maps
            // that address to the local path that must be played.
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/track3.wav";
            DataSource cached = DataSource.toDataSource(cache.getItemPath(address));
            assertEquals(cached, shadowOf(audio().player).getDataSource());

            // Tapping again must not reach the server: only an AudioService start follows, and the
            // same cached path plays.
            tap(player, 2);
            List<Intent> second = runServices();
            assertEquals(1, requests.get());
            assertEquals(1, second.size());
            assertEquals(AudioService.class.getName(), second.get(0).getComponent().getClassName());
            assertEquals(cached, shadowOf(audio().player).getDataSource());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failingRemoteTrackKeepsTheErrorAndPlaysNothing() throws Exception {
        HttpServer server = serve(404);
        try {
            Audioplayer player = started();
            Map<Field, Object> before = state(player);
            tap(player, 2);
            runServices();
            assertEquals(1, requests.get());
            assertNotEquals(before, state(player)); // the screen's $16 kept the -1 failure
            // Only the base screen is checked for the exact message, built from
            // unable_to_load_track and the track's title.
            if (screen == Audioplayer.class) {
                assertEquals(app.getString(R.string.unable_to_load_track, player.tracks.get(2).title),
                        player.lastErrorMessage);
            }
            // No AudioService was started, so running holds none.
            assertNull(audio());
        } finally {
            server.stop(0);
        }
    }
}
