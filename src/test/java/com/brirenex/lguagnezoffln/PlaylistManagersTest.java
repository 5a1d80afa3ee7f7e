/*
 * Tests the playlist manager IntentServices. EveryManager runs one expand-save-load round trip
 * against each manager class, and Branches drives the error, stale and cancel paths on the
 * PlaylistManager class. Manager builds each class's action and extra strings from a prefix and a
 * screen id. It starts intents through the application so Robolectric records them, runs them
 * synchronously and collects the local broadcasts they send. Each manager's current playlist is
 * reached through its static methods by reflection, so a test sets it before every step that needs
 * one.
 */
package com.brirenex.lguagnezoffln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/**
 * Enclosed runs each nested public static class as its own test class, so each one can use its own
 * runner.
 */
@RunWith(Enclosed.class)
public class PlaylistManagersTest {

    /**
     * One file name is used for the EXPAND's save and the later LOAD and SAVE, so they all meet
     * the same file in filesDir.
     */
    static final String FILE = "test-playlist.json";
    /**
     * The broadcast name suffixes that handle listens for; each one becomes prefix + "broadcast."
     * + name.
     */
    static final String[] BROADCASTS =
            {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"};

    /** A manager's intents and broadcasts, built from its class, the prefix of its strings and its screen id. */
    static class Manager {
        final Class<? extends IntentService> cls;
        final String prefix;
        /**
         * Extra names leave out the screen id, so screens with the same prefix share them, while
         * action names differ per screen.
         */
        final String extra;
        /**
         * Holds the broadcasts of the latest handle call; handle clears it before running.
         */
        final List<Intent> received = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Manager(String className, String company, String screenId) throws ClassNotFoundException {
            // Throws ClassNotFoundException if a listed manager class does not exist, which fails
            // that parameter row.
            cls = (Class<? extends IntentService>) Class.forName("com.brirenex.lguagnezoffln." + className);
            prefix = company + "." + screenId + ".PlaylistManager.";
            extra = company + ".PlaylistManager.extra.";
        }

        Intent intent(String action) {
            // setClass makes the intent explicit, so startService records it against the manager
            // class.
            return new Intent(prefix + "action." + action).setClass(RuntimeEnvironment.getApplication(), cls);
        }

        Intent expand(boolean save) {
            // EXPAND carries the four resource array ids, whether to save afterwards, and FILE as
            // the name to save under.
            return intent("EXPAND").putExtra(extra + "FILES_RES_ID", R.array.playlist_files)
                    .putExtra(extra + "TITLES_RES_ID", R.array.playlist_titles)
                    .putExtra(extra + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                    .putExtra(extra + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                    .putExtra(extra + "SAVE_AFTER_EXPANDING", save).putExtra(extra + "FILENAME", FILE);
        }

        /** Starts the intent as a screen does, runs the recorded request, returns the broadcast names. */
        List<String> run(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            // Starting through the application records the intent, and the recorded copy is what
            // the service is built with, as a screen's start would deliver it.
            app.startService(intent);
            IntentServiceController<? extends IntentService> service =
                    Robolectric.buildIntentService(cls, shadowOf(app).getNextStartedService()).create();
            return handle(service);
        }

        List<String> handle(IntentServiceController<? extends IntentService> service) {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
            IntentFilter filter = new IntentFilter();
            // An intent filter matches intents without categories anyway; adding DEFAULT also lets
            // broadcasts that carry that category match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (String name : BROADCASTS) {
                filter.addAction(prefix + "broadcast." + name);
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            };
            // Registered before handling so that no broadcast is missed.
            broadcasts.registerReceiver(receiver, filter);
            received.clear();
            try {
                // handleIntent runs the request synchronously on this thread.
                // LocalBroadcastManager delivers through the main looper, so idling it is what
                // fills received.
                service.handleIntent().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                // Unregistered even when handling throws, so a receiver never carries over into
                // the next run.
                broadcasts.unregisterReceiver(receiver);
            }
            List<String> names = new ArrayList<>();
            for (Intent intent : received) {
                // Strips prefix + "broadcast." and keeps only the short name, e.g. ERROR.
                names.add(intent.getAction().substring((prefix + "broadcast.").length()));
            }
            return names;
        }

        String status() {
            // Reads the status of the last broadcast and throws IndexOutOfBoundsException if none
            // came.
            return received.get(received.size() - 1).getStringExtra(extra + "STATUS");
        }

        /** The manager's own static member with the given return and parameter types. */
        Object call(Class<?> returns, Class<?> parameter, Object argument) throws Exception {
            // Takes the first static method whose return type matches and whose parameters are
            // exactly the given one, or none. The order of getDeclaredMethods is not fixed, so two
            // methods with the same signature would make the pick arbitrary.
            for (Method method : cls.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                        && Arrays.equals(method.getParameterTypes(),
                                parameter == null ? new Class<?>[0] : new Class<?>[] {parameter})) {
                    method.setAccessible(true);
                    // The method is static, so null is passed as the receiver.
                    return parameter == null ? method.invoke(null) : method.invoke(null, argument);
                }
            }
            // Fails with the class and return type named when no method matches.
            throw new AssertionError(cls.getSimpleName() + " has no static " + returns.getSimpleName());
        }

        void setCurrent(Playlist playlist) throws Exception {
            // The void static method taking a Playlist sets the current playlist.
            call(void.class, Playlist.class, playlist);
        }

        Playlist current() throws Exception {
            return (Playlist) call(Playlist.class, null, null);
        }

        PlaylistStatus storedStatus() throws Exception {
            // The parameter type must be ContextWrapper exactly; a method declared with Context
            // would not match.
            return (PlaylistStatus) call(PlaylistStatus.class, ContextWrapper.class, RuntimeEnvironment.getApplication());
        }
    }

    static void assertTracks(Playlist playlist) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] files = res.getStringArray(R.array.playlist_files);
        String[] titles = res.getStringArray(R.array.playlist_titles);
        String[] descriptions = res.getStringArray(R.array.playlist_descriptions);
        String[] types = res.getStringArray(R.array.playlist_track_types);
        // The track count must equal the length of the files array, and track i must match entry i
        // of all four arrays, in order.
        assertEquals(files.length, playlist.tracks.size());
        for (int i = 0; i < files.length; i++) {
            AudioItem item = playlist.tracks.get(i);
            assertEquals(Arrays.asList(files[i], titles[i], descriptions[i], types[i]),
                    Arrays.asList(item.path, item.title, item.description, item.type));
        }
    }

    /** Every manager, with its own strings: expand, save, then load the saved file. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class EveryManager {

        @Parameters(name = "{0}")
        public static List<Object[]> managers() {
            // Each row holds the class name, the action prefix and the screen id; the last row is
            // the PlaylistManager class that Branches also drives.
            return Arrays.asList(new Object[][] {
                {"AudioplayerPlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740351_c33a8d1ee9"},
                {"Audioplayer_1590740558_b4d80d7adb_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740558_b4d80d7adb"},
                {"Audioplayer_1590740625_a925402d90_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740625_a925402d90"},
                {"Audioplayer_1590740772_2f2f4b2786_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740772_2f2f4b2786"},
                {"Audioplayer_1590740841_e321680c19_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740841_e321680c19"},
                {"Audioplayer_1590740917_cbeb0c570e_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590740917_cbeb0c570e"},
                {"Audioplayer_1590740998_28cd9d92c2_PlaylistManager", "com.example.lguagnezoffln", "Audioplayer_1590740998_28cd9d92c2"},
                {"Audioplayer_1590741064_c502ba63e0_PlaylistManager", "com.acmesoft.lguagnezoffln", "Audioplayer_1590741064_c502ba63e0"},
                {"Audioplayer_1590741137_732269ac2e_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590741137_732269ac2e"},
                {"Audioplayer_1590743970_6d9ad54608_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590743970_6d9ad54608"},
                {"Audioplayer_1590744045_971255b609_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590744045_971255b609"},
                {"Audioplayer_1590744105_677ad7568c_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590744105_677ad7568c"},
                {"Audioplayer_1590744169_765ec1336a_PlaylistManager", "com.example.audioplayer", "Audioplayer_1590744169_765ec1336a"},
                {"Audioplayer_1590744249_480fff3a7f_PlaylistManager", "com.example.offlineplayer", "Audioplayer_1590744249_480fff3a7f"},
                {"Audioplayer_1590744361_ecc597cd3e_PlaylistManager", "com.example.lguagnezoffln", "Audioplayer_1590744361_ecc597cd3e"},
                {"Audioplayer_1590744438_fe0b275bb3_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590744438_fe0b275bb3"},
                {"Audioplayer_1590745784_177943817a_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590745784_177943817a"},
                {"Audioplayer_1590745851_97a9a29f22_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590745851_97a9a29f22"},
                {"Audioplayer_1590745926_7bab128b3f_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590745926_7bab128b3f"},
                {"Audioplayer_1590746038_563cec6bc9_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590746038_563cec6bc9"},
                {"Audioplayer_1590749786_03ebb28b43_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590749786_03ebb28b43"},
                {"Audioplayer_1590749910_b9c84fefa9_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590749910_b9c84fefa9"},
                {"Audioplayer_1590749985_bdeca0534c_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590749985_bdeca0534c"},
                {"Audioplayer_1590750080_71d9783734_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750080_71d9783734"},
                {"Audioplayer_1590750147_f1c4102e12_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750147_f1c4102e12"},
                {"Audioplayer_1590750248_a148d6ab2e_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750248_a148d6ab2e"},
                {"Audioplayer_1590750323_40a2f60f51_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750323_40a2f60f51"},
                {"Audioplayer_1590750388_16182de5fa_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750388_16182de5fa"},
                {"Audioplayer_1590750456_b3ccff1777_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750456_b3ccff1777"},
                {"Audioplayer_1590750531_57d8bbcd8c_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750531_57d8bbcd8c"},
                {"Audioplayer_1590750614_557f6f199d_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590750614_557f6f199d"},
                {"Audioplayer_1590752676_ec98d91f87_PlaylistManager", "com.examplestudio.lguagnezoffln", "Audioplayer_1590752676_ec98d91f87"},
                {"Audioplayer_1590752792_c242464e3d_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590752792_c242464e3d"},
                {"Audioplayer_1590752985_2f3c21e2a2_PlaylistManager", "com.examplesoft.lguagnezoffln", "Audioplayer_1590752985_2f3c21e2a2"},
                {"Audioplayer_1590753096_36855e131b_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753096_36855e131b"},
                {"Audioplayer_1590753245_af03241091_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753245_af03241091"},
                {"Audioplayer_1590753313_a808ea7c8f_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753313_a808ea7c8f"},
                {"Audioplayer_1590753391_740a146926_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753391_740a146926"},
                {"Audioplayer_1590753459_c75ab3ae1c_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753459_c75ab3ae1c"},
                {"Audioplayer_1590753530_d1bb23d494_PlaylistManager", "com.example.lguagnezoffln", "Audioplayer_1590753530_d1bb23d494"},
                {"Audioplayer_1590753599_8441592e8e_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753599_8441592e8e"},
                {"Audioplayer_1590753666_0bfe65c1fc_PlaylistManager", "com.exampledev.lguagnezoffln", "Audioplayer_1590753666_0bfe65c1fc"},
                {"Audioplayer_1590753738_9cd23dec85_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753738_9cd23dec85"},
                {"Audioplayer_1590753824_3e8d03004b_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753824_3e8d03004b"},
                {"Audioplayer_1590753894_0ac14b51f6_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590753894_0ac14b51f6"},
                {"Audioplayer_1590753968_b5a96e4ab6_PlaylistManager", "com.exampledev.lguagnezoffln", "Audioplayer_1590753968_b5a96e4ab6"},
                {"Audioplayer_1590754043_87a71af897_PlaylistManager", "com.brirenex.lguagnezoffln", "Audioplayer_1590754043_87a71af897"},
                {"Audioplayer_1600866963_85eb4be175_PlaylistManager", "com.samplestudio.lguagnezoffln", "Audioplayer_1600866963_85eb4be175"},
                {"PlaylistManager", "com.example.lguagnezoffln", "Audioplayer_1590740687_268920fb29"},
            });
        }

        private final Manager manager;

        public EveryManager(String className, String company, String screenId) throws Exception {
            manager = new Manager(className, company, screenId);
        }

        @Test
        public void expandSavesAndALaterLoadGivesTheSameTracks() throws Exception {
            // EXPAND needs a current playlist, so one is set first.
            manager.setCurrent(new Playlist("test", "Test playlist"));
            // With save true, the manager must broadcast EXPANDED and then SAVED, in that order.
            assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), manager.run(manager.expand(true)));
            assertTracks(manager.current());
            // The expanded playlist must be the very object that AudioService returns.
            assertSame(manager.current(), AudioService.getPlaylist());

            // Clearing the current playlist means the LOAD's result can only come from the saved
            // file.
            manager.setCurrent(null);
            assertEquals(Arrays.asList("PLAYLIST_LOADED"),
                    manager.run(manager.intent("LOAD").putExtra(manager.extra + "FILENAME", FILE)));
            assertEquals("test", manager.current().id);
            assertTracks(manager.current());
            // A successful load must store FRESH.
            assertEquals(PlaylistStatus.FRESH, manager.storedStatus());
        }
    }

    /** The branches, on the manager of the Audioplayer screen. */
    @RunWith(RobolectricTestRunner.class)
    public static class Branches {

        private final Manager manager;
        private final Application app = RuntimeEnvironment.getApplication();

        public Branches() throws Exception {
            manager = new Manager("PlaylistManager", "com.example.lguagnezoffln", "Audioplayer_1590740687_268920fb29");
        }

        @Test
        public void loadReportsAMissingNameAMissingFileAndAStaleFile() throws Exception {
            // A LOAD with no FILENAME broadcasts ERROR with ERROR_LOADING; a name whose file does
            // not exist gives PLAYLIST_NOT_LOADED with NOT_FOUND.
            assertEquals(Arrays.asList("ERROR"), manager.run(manager.intent("LOAD")));
            assertEquals("ERROR_LOADING", manager.status());

            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"),
                    manager.run(manager.intent("LOAD").putExtra(manager.extra + "FILENAME", "missing.json")));
            assertEquals("NOT_FOUND", manager.status());

            // Expands and saves FILE so that there is a real file to backdate.
            PlaylistManager.setCurrentPlaylist(new Playlist("test", "Test playlist"));
            manager.run(manager.expand(true));
            // Backdates the saved file by 25 hours; a LOAD with no max age extra must then report
            // it STALE and store that status.
            assertTrue(new File(app.getFilesDir(), FILE).setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
            assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"),
                    manager.run(manager.intent("LOAD").putExtra(manager.extra + "FILENAME", FILE)));
            assertEquals("STALE", manager.status());
            assertEquals(PlaylistStatus.STALE, PlaylistManager.getStatus(app));

            // createLoadIntent sends a max age of 0, which accepts a file of any age.
            assertEquals(Arrays.asList("PLAYLIST_LOADED"), manager.run(PlaylistManager.createLoadIntent(app, FILE)));
            assertTracks(PlaylistManager.getCurrentPlaylist());
            // The loaded playlist must be the very object that AudioService returns.
            assertSame(PlaylistManager.getCurrentPlaylist(), AudioService.getPlaylist());
            assertEquals(PlaylistStatus.FRESH, PlaylistManager.getStatus(app));
        }

        @Test
        public void expandAndSaveNeedAPlaylistAndAName() throws Exception {
            PlaylistManager.setCurrentPlaylist(null);
            // With no current playlist, EXPAND and SAVE each fail with their own status.
            assertEquals(Arrays.asList("ERROR"), manager.run(manager.expand(true)));
            assertEquals("ERROR_EXPANDING", manager.status());
            assertEquals(Arrays.asList("ERROR"),
                    manager.run(manager.intent("SAVE").putExtra(manager.extra + "FILENAME", FILE)));
            assertEquals("ERROR_SAVING", manager.status());

            PlaylistManager.setCurrentPlaylist(new Playlist("test", "Test playlist"));
            // With save false, EXPAND broadcasts only EXPANDED and writes no file.
            assertEquals(Arrays.asList("PLAYLIST_EXPANDED"), manager.run(manager.expand(false)));
            assertSame(PlaylistManager.getCurrentPlaylist(), AudioService.getPlaylist());
            assertFalse(new File(app.getFilesDir(), FILE).exists());
            // SAVE fails without a FILENAME even when a playlist exists; with the name it saves
            // and stores SAVED.
            assertEquals(Arrays.asList("ERROR"), manager.run(manager.intent("SAVE")));
            assertEquals("ERROR_SAVING", manager.status());
            assertEquals(Arrays.asList("PLAYLIST_SAVED"),
                    manager.run(manager.intent("SAVE").putExtra(manager.extra + "FILENAME", FILE)));
            assertEquals(PlaylistStatus.SAVED, PlaylistManager.getStatus(app));
        }

        @Test
        public void cancelSentWhileALoadOrExpandRunsCancelsIt() throws Exception {
            PlaylistManager.setCurrentPlaylist(new Playlist("test", "Test playlist"));
            // Saves FILE first so the LOAD below has a file to read.
            manager.run(manager.expand(true));

            assertEquals("CANCELLED_LOADING",
                    cancelWhen("LOADING", manager.intent("LOAD").putExtra(manager.extra + "FILENAME", FILE)));
            assertEquals(PlaylistStatus.CANCELLED_LOADING, PlaylistManager.getStatus(app));
            assertEquals("CANCELLED_EXPANDING", cancelWhen("EXPANDING", manager.expand(true)));

            // A CANCEL that reaches the service before the EXPAND starts is reported once.
            IntentServiceController<PlaylistManager> service =
                    Robolectric.buildIntentService(PlaylistManager.class, manager.expand(true)).create();
            // Calling onStartCommand directly hands the CANCEL to the same instance that holds the
            // pending EXPAND, before handleIntent runs it.
            service.get().onStartCommand(manager.intent("CANCEL"), 0, 1);
            // Only one ERROR may come out, with CANCELLED_EXPANDING as its status.
            assertEquals(Arrays.asList("ERROR"), manager.handle(service));
            assertEquals("CANCELLED_EXPANDING", manager.status());
        }

        /** Runs the request and sends CANCEL to the same service once it stores the given status. */
        private String cancelWhen(final String running, Intent request) {
            // Builds the service first so the listener can reach that same instance from inside
            // the handling.
            final IntentServiceController<PlaylistManager> service =
                    Robolectric.buildIntentService(PlaylistManager.class, request).create();
            // The preference file name is the manager's action prefix without its trailing dot;
            // the listener watches it for the running status.
            SharedPreferences prefs = app.getSharedPreferences(
                    "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager", Context.MODE_PRIVATE);
            SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> {
                // The listener fires on every write, so CANCEL is sent only when the stored value
                // equals the given status, while the work is in progress.
                if (running.equals(p.getString(key, null))) {
                    // The manager must report itself busy while that status is stored.
                    assertTrue(PlaylistManager.isLoadingOrExpanding(app));
                    service.get().onStartCommand(manager.intent("CANCEL"), 0, 2);
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(listener);
            // The first broadcast must be ERROR; the listener is removed afterwards so it cannot
            // fire in a later step.
            assertEquals("ERROR", manager.handle(service).get(0));
            prefs.unregisterOnSharedPreferenceChangeListener(listener);
            // Reads the status of the first broadcast, unlike status(), which reads the last.
            return manager.received.get(0).getStringExtra(manager.extra + "STATUS");
        }
    }
}
