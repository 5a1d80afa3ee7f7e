/*
 * Runs FileDownloader under Robolectric against a real HTTP server on the loopback address, and
 * supplies that server and shared helpers to AudioCacheServiceTest. Each test builds a request
 * intent with source, target, Accept header and refused MIME types. It runs the service's
 * onHandleIntent on the test thread, or on a worker thread for the cancel test, then idles the
 * main looper. It checks the recorded broadcasts in order, the bytes on disk and what the server
 * saw. Two latches pace the slow transfer against the cancel.
 */
package com.brirenex.lguagnezoffln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    static final String P = "com.exampledev.lguagnezoffln.";
    static final byte[] AUDIO = new byte[3000];
    static {
        // The cast wraps, so the bytes run 0 to 127, then -128 to -1, and repeat; e.g. index 300
        // holds (byte) 300 = 44.
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) i;
    }
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, so /slow can hold back its last MiB while most of the
     * body is already sent.
     */
    static final int BIG = 3 * 1024 * 1024;

    // A server on this machine standing in for the internet: /track.mp3 (audio), /page (html),
    // /slow (BIG bytes, the last MB held until cancelled is counted down), anything else 500.
    HttpServer server;
    String base;
    final AtomicInteger requests = new AtomicInteger();
    /**
     * Written on the server thread and read by the test, hence volatile.
     */
    volatile String accept;
    /**
     * firstPartSent opens once /slow has flushed its first 2 MiB; cancelled releases the last MiB.
     */
    final CountDownLatch firstPartSent = new CountDownLatch(1);
    final CountDownLatch cancelled = new CountDownLatch(1);

    private List<Intent> got;
    private File target;

    @Before
    public void startServer() throws Exception {
        // Resetting before listen keeps receivers of earlier tests out of this test's records.
        resetBroadcasts();
        got = listen("FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.DOWNLOADED", "FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.CANCELLED");
        target = new File(app().getCacheDir(), "track.mp3");
        // Port 0 picks a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releases a /slow handler that is still waiting, so it doesn't hold its thread for up to
        // 10 seconds; stop(0) then closes without waiting for open exchanges.
        cancelled.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        requests.incrementAndGet();
        // Records the Accept header of the latest request, which downloadsAFile compares with the
        // request's ACCEPT_HEADER.
        accept = exchange.getRequestHeaders().getFirst("Accept");
        String path = exchange.getRequestURI().getPath();
        try (OutputStream out = exchange.getResponseBody()) {
            // /page serves the same bytes as /track.mp3 but labelled text/html, so only its MIME
            // type differs.
            if (path.equals("/track.mp3") || path.equals("/page")) {
                exchange.getResponseHeaders().set("Content-Type",
                        path.equals("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
                exchange.sendResponseHeaders(200, AUDIO.length);
                out.write(AUDIO);
            } else if (path.equals("/slow")) {
                // Declares BIG bytes, then sends and flushes BIG − 1 MiB = 2,097,152, signals the
                // test, and holds the last 1,048,576 until cancelled counts down or 10 seconds
                // pass.
                exchange.sendResponseHeaders(200, BIG);
                out.write(new byte[BIG - 1024 * 1024]);
                out.flush();
                firstPartSent.countDown();
                cancelled.await(10, TimeUnit.SECONDS);
                out.write(new byte[1024 * 1024]);
            } else {
                // Length -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
        } catch (java.io.IOException | InterruptedException ignore) {
            // the client went away
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    // The local broadcast manager is a process singleton: drop the previous test's receivers.
    static void resetBroadcasts() {
        // Clearing the static field makes the next getInstance build a new manager with no
        // receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where local broadcasts are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Records the local broadcasts of the given actions (P + name).
    static List<Intent> listen(String... actions) {
        List<Intent> got = Collections.synchronizedList(new ArrayList<>());
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(P + action);
        // Every category of an intent must be in the filter, so adding the default one lets
        // broadcasts that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    static List<String> actions(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        // Keeps the text after the last dot, e.g. "X.broadcast.DOWNLOADED" becomes "DOWNLOADED".
        for (Intent intent : intents) names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        return names;
    }

    private Intent request(String path) {
        return new Intent(app(), FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", base + path)
                .putExtra(P + "extra.TO_PATH", target.getPath())
                .putExtra(P + "extra.ACCEPT_HEADER", "audio/*")
                .putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(List.of("text/html")));
    }

    private void run(Intent intent) {
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
        idle();
    }

    @Test
    public void downloadsAFile() throws Exception {
        run(request("/track.mp3"));
        assertEquals(List.of("DOWNLOADING", "PROGRESS", "DOWNLOADED"), actions(got));
        for (Intent intent : got) {
            assertEquals(base + "/track.mp3", intent.getStringExtra(P + "extra.FROM_URI"));
            assertEquals(target.getAbsolutePath(), intent.getStringExtra(P + "extra.TO_PATH"));
        }
        assertEquals(AUDIO.length, got.get(1).getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        assertEquals("audio/*", accept);
        assertArrayEquals(AUDIO, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void serverErrorAnswersError() {
        run(request("/missing.mp3"));
        assertEquals(List.of("DOWNLOADING", "ERROR"), actions(got));
        assertTrue(got.get(1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("500"));
    }

    @Test
    public void unacceptableMimeTypeAnswersErrorAndLeavesNoFile() {
        run(request("/page"));
        assertEquals(List.of("DOWNLOADING", "ERROR"), actions(got));
        assertTrue(got.get(1).getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        // No file whose name starts with track remains, so neither the target nor any partial file
        // was kept.
        assertEquals(0, target.getParentFile().list((dir, name) -> name.startsWith("track")).length);
    }

    @Test
    public void missingFromUriAnswersInvalidParameters() {
        run(request("/track.mp3").putExtra(P + "extra.FROM_URI", (String) null));
        assertEquals(List.of("ERROR"), actions(got));
        assertEquals(app().getString(R.string.error_invalid_parameters),
                got.get(0).getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void existingTargetWithoutOverwriteIsAnsweredWithoutARequest() throws Exception {
        Files.write(target.toPath(), new byte[] {1, 2});
        // With OVERWRITE false and the target present, DOWNLOADED comes without contacting the
        // server, and the old two bytes stay.
        run(request("/track.mp3").putExtra(P + "extra.OVERWRITE", false));
        assertEquals(List.of("DOWNLOADED"), actions(got));
        assertEquals(0, requests.get());
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void cancelWithoutExtrasIsAnsweredOnceAndDownloadsNothing() {
        Intent cancel = new Intent(P + "FileDownloader.action.CANCEL", null, app(), FileDownloader.class);
        IntentServiceController<FileDownloader> controller = Robolectric.buildIntentService(FileDownloader.class, cancel).create();
        // the system hands the CANCEL to onStartCommand, and then queues it for onHandleIntent
        controller.get().onStartCommand(cancel, 0, 1);
        controller.handleIntent();
        idle();
        assertEquals(List.of("CANCELLED"), actions(got));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        Intent request = request("/slow");
        IntentServiceController<FileDownloader> controller = Robolectric.buildIntentService(FileDownloader.class, request).create();
        // onHandleIntent runs on its own thread so the main thread stays free to deliver the
        // cancel.
        Thread worker = new Thread(() -> controller.get().onHandleIntent(request));
        worker.start();
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));

        // the system hands the CANCEL to onStartCommand on the main thread while the worker downloads
        Intent cancel = new Intent(P + "FileDownloader.action.CANCEL", null, app(), FileDownloader.class)
                .putExtra(P + "extra.FROM_URI", base + "/slow");
        controller.get().onStartCommand(cancel, 0, 2);
        // The server's last MiB is released only after the cancel, so the worker sees the cancel
        // before the transfer could finish.
        cancelled.countDown();
        worker.join(10_000);
        idle();

        assertFalse(worker.isAlive());
        assertTrue(actions(got).contains("CANCELLED"));
        assertFalse(actions(got).contains("DOWNLOADED") || actions(got).contains("ERROR"));
        // A cancelled download leaves neither the target nor its .part file.
        assertFalse(target.exists() || new File(target.getPath() + ".part").exists());
    }
}
