/*
 * Drives a real AudioCacheService under Robolectric against FileDownloaderTest's local HTTP
 * server. Commands reach the service through onStartCommand. The worker services it starts
 * (FileDownloader, AudioCacheSaver, AudioCacheLoader, AudioCacheUpdater) are only queued, so each
 * test takes them from the started-services queue with next and runs them one by one, then idles
 * the main looper so broadcasts arrive. The got list records the cache's broadcasts, and tests
 * compare their short action names in order.
 */
package com.brirenex.lguagnezoffln;

import static com.brirenex.lguagnezoffln.FileDownloaderTest.AUDIO;
import static com.brirenex.lguagnezoffln.FileDownloaderTest.P;
import static com.brirenex.lguagnezoffln.FileDownloaderTest.actions;
import static com.brirenex.lguagnezoffln.FileDownloaderTest.app;
import static com.brirenex.lguagnezoffln.FileDownloaderTest.idle;
import static com.brirenex.lguagnezoffln.FileDownloaderTest.listen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Used only as a helper: its startServer and stopServer are called by hand, and startServer
     * also resets the local broadcast manager, so it must run before listen here.
     */
    private final FileDownloaderTest web = new FileDownloaderTest();
    private List<Intent> got;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    private String track;

    @Before
    public void setUp() throws Exception {
        web.startServer();
        track = web.base + "/track.mp3";
        // FileDeleteTask's background work runs as it is executed; its answer waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        got = listen("AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE",
                "AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR", "AudioCache.broadcast.LOADED");
        // Only create runs, so the service is alive but has received no command yet.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        web.stopServer();
    }

    // Takes the next service the app started; it must be of class cls.
    private static Intent next(Class<?> cls) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends IntentService> void run(Class<T> cls, Intent intent) {
        // handleIntent runs the worker's onHandleIntent on the test thread; idle then delivers
        // whatever it broadcast or posted.
        Robolectric.buildIntentService(cls, intent).create().handleIntent();
        idle();
    }

    private static <T extends IntentService> void run(Class<T> cls) {
        run(cls, next(cls));
    }

    private void send(String action, String extra, String value) {
        // Calls onStartCommand directly with flags 0 and start id 1; e.g. send("DELETE",
        // "FROM_URI", u) delivers action AudioCache.action.DELETE with extra FROM_URI set to u,
        // both under the shared prefix.
        service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
        idle();
    }

    private void download(String uri) {
        send("DOWNLOAD", "FROM_URI", uri);
        run(FileDownloader.class);
    }

    // Saves the current cache to filename and forgets the saved map, as a new process would.
    private void saveAndStop(String filename) {
        send("SAVE_CACHE", "FILENAME", filename);
        run(AudioCacheSaver.class);
        controller.destroy();
        AudioCacheService.registerCacheMap(filename, null);
        // A fresh instance replaces the field, so later sends reach a service that has not seen
        // the saved map, while controller still points at the destroyed one.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @Test
    public void boundClientDownloadsIntoTheCache() throws Exception {
        AudioCacheService[] bound = new AudioCacheService[1];
        ComponentName name = new ComponentName(app(), AudioCacheService.class);
        // The shadow returns this binder to bindService for the component, so the connection gets
        // the very service under test.
        shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(null));
        app().bindService(new Intent(app(), AudioCacheService.class), new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ServiceBinder<AudioCacheService>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        // The test expects binding to leave an AudioCacheService entry in the started-services
        // queue; taking it here keeps the later run aimed at FileDownloader.
        next(AudioCacheService.class);

        assertTrue(bound[0].download(track));
        run(FileDownloader.class);

        CacheItem item = service.getCacheItem(track);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, item.status);
        // The file lands directly in the cache directory's audio_cache folder.
        assertEquals(new File(app().getCacheDir(), "audio_cache").getAbsolutePath(), new File(item.path).getParent());
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(item.path).toPath()));
        assertEquals(List.of("DOWNLOADED"), actions(got));
        assertEquals(track, got.get(0).getStringExtra(P + "extra.FROM_URI"));
        assertEquals(item.path, got.get(0).getStringExtra(P + "extra.TO_PATH"));
    }

    @Test
    public void secondDownloadIsAnsweredFromTheCache() {
        download(track);
        send("DOWNLOAD", "FROM_URI", track);
        assertEquals(List.of("DOWNLOADED", "ALREADY_IN_CACHE"), actions(got));
        assertEquals(service.getItemPath(track), got.get(1).getStringExtra(P + "extra.TO_PATH"));
        // The server counts one request, so the second answer came from the cache without a fetch.
        assertEquals(1, web.requests.get());
        assertNull(shadowOf(app()).getNextStartedService());
        // No download runs, so the download notification is gone again.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheFile() {
        download(track);
        String path = service.getItemPath(track);
        send("DELETE", "FROM_URI", track);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(track));
        assertEquals(List.of("DOWNLOADED", "DELETED"), actions(got));
    }

    @Test
    public void savedCacheIsLoadedByANewService() {
        download(track);
        String path = service.getItemPath(track);
        saveAndStop("saved");

        send("LOAD_CACHE", "FILENAME", "saved");
        run(AudioCacheLoader.class);
        service.switchCache("saved");
        assertTrue(service.isCached(track));
        assertEquals(path, service.getItemPath(track));
    }

    @Test
    public void failingDownloadLeavesTheItemInError() {
        download(web.base + "/gone.mp3");
        assertEquals(CacheItem.CacheStatus.ERROR, service.getCacheItem(web.base + "/gone.mp3").status);
        assertEquals(List.of("ERROR"), actions(got));
        assertEquals(web.base + "/gone.mp3", got.get(0).getStringExtra(P + "extra.FILE"));
        // The message carries the 500 status that the server gives every unknown path.
        assertTrue(got.get(0).getStringExtra(P + "extra.ERROR_MESSAGE").contains("500"));
    }

    @Test
    public void prefetchMergesASavedCacheAndDeletesItsFile() {
        download(track);
        saveAndStop("prefetched");

        service.prefetchCache("prefetched");
        run(AudioCacheLoader.class);
        assertTrue(service.isCached(track));
        // After merging, the saved file is gone from the app's files directory, and the service
        // broadcasts LOADED.
        assertFalse(app().getFileStreamPath("prefetched").exists());
        assertEquals(List.of("DOWNLOADED", "LOADED"), actions(got));
    }

    @Test
    public void downloadForACacheNoLongerCurrentUpdatesThatCacheFile() throws Exception {
        // Sets up a download that finishes after its cache stopped being current: the
        // FileDownloader intent is taken but held while the service switches to "new", which runs
        // a saver and a loader, and only then is it run.
        service.switchCache("old");
        run(AudioCacheLoader.class);
        send("DOWNLOAD", "FROM_URI", track);
        Intent download = next(FileDownloader.class);
        service.switchCache("new");
        run(AudioCacheSaver.class);
        run(AudioCacheLoader.class);

        // The finished download reaches the file of cache "old" through AudioCacheUpdater and is
        // read back with AudioCacheLoader.read, while the current service does not hold the item.
        run(FileDownloader.class, download);
        run(AudioCacheUpdater.class);
        AudioCacheMap old = AudioCacheLoader.read(app(), "old");
        assertTrue(old.isCached(track));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, old.getItemStatus(track));
        assertTrue(new File(old.getItemPath(track)).exists());
        assertFalse(service.containsItem(track));
        // Two ERROR broadcasts precede the download's DOWNLOADED in the recorded order.
        assertEquals(List.of("ERROR", "ERROR", "DOWNLOADED"), actions(got));
    }
}
