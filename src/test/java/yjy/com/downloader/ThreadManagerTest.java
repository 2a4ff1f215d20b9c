/*
 * Runs ThreadManager downloads against a loopback HttpServer that serves one fixed 3000-byte body
 * and records each request's Range header and query string. download queues one task and blocks on
 * a latch until the listener reports finish, error or cancel, then returns that word. The recorded
 * ranges show where each attempt started: a 1000-byte part file is asked for from byte 990, so the
 * last ten bytes it already has are fetched again and compared.
 */
package yjy.com.downloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import yjy.com.downloader.net.callback.IHttpDownloadListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Downloads through the pool from a file server on loopback that honours Range requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Serves as both the served content and the expected file content; startServer fills it so
     * that neighbouring bytes differ.
     */
    private final byte[] body = new byte[3000];
    /**
     * Synchronized because the server's handler threads append while the test thread reads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    private String url;

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7 + i / 256);
        }
        // Port 0 lets the system choose a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                queries.add(exchange.getRequestURI().getQuery());
                // Only the open-ended form is read: all non-digits are stripped, so "bytes=990-"
                // gives 990 and no header gives 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Content length is what remains, 3000 - 990 = 2010 for that resume.
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(body, from, body.length - from);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The file name doubles as the task name; retries reaches the downloader through
     * getNetworkRetryTime.
     */
    private String download(File file, final int retries) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        ThreadManager.getInstance().addDownloadTask(file.getName(), url, file.getPath(), listener(retries, result, done));
        // Fails the test if no finish, error or cancel callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    private IHttpDownloadListener listener(final int retries, final String[] result, final CountDownLatch done) {
        return new IHttpDownloadListener() {
            @Override
            public int getNetworkRetryTime() {
                return retries;
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, long totalReceived, long fileTotalSize) {
                // Expects the whole file's size even when a resumed request returns only the
                // remaining bytes.
                assertEquals(body.length, fileTotalSize);
            }

            @Override
            public void onFinish(String url) {
                result[0] = "finish";
                done.countDown();
            }

            @Override
            public void onNotEnoughSpace() {
            }

            @Override
            public void onError(String url) {
                result[0] = "error";
                done.countDown();
            }

            @Override
            public void onCancel(String url) {
                result[0] = "cancel";
                done.countDown();
            }
        };
    }

    /**
     * Writes head as an existing part file for the downloader to resume or discard.
     */
    private File partial(String name, byte[] head) throws IOException {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(head);
        out.close();
        return file;
    }

    @Test
    public void newFileIsDownloadedWhole() throws Exception {
        // The sub folder does not exist yet, so the download has to create it.
        File file = new File(folder.getRoot(), "sub/new.apk");
        assertEquals("finish", download(file, 0));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Even a file with no local part is requested with an explicit Range from zero.
        assertEquals(Arrays.asList("bytes=0-"), ranges);
    }

    @Test
    public void partFileResumesAfterCheckingItsLastTenBytes() throws Exception {
        File file = partial("resume.apk", Arrays.copyOf(body, 1000));
        assertEquals("finish", download(file, 0));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("bytes=990-"), ranges);
    }

    @Test
    public void partFileThatDiffersIsDroppedAndTheRetryStartsOver() throws Exception {
        byte[] wrong = Arrays.copyOf(body, 1000);
        // Byte 995 falls inside the re-fetched tail 990..999, so the comparison fails.
        wrong[995]++;
        File file = partial("mismatch.apk", wrong);
        assertEquals("finish", download(file, 2));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The first attempt's tail does not match, and the next request starts again from zero.
        assertEquals(Arrays.asList("bytes=990-", "bytes=0-"), ranges);

        // With a retry count of 1 the same mismatch ends in error instead.
        assertEquals("error", download(partial("once.apk", wrong), 1));
    }

    @Test
    public void waitingDownloadsRunInTheOrderAdded() throws Exception {
        // one worker; the urls are added against the order of their hashes
        List<String> order = new ArrayList<>(Arrays.asList("0", "1", "2", "3"));
        // Sorted by descending hashCode of each full url, so adding in this order differs from an
        // order by hash.
        order.sort(Comparator.comparing((String q) -> (url + "?" + q).hashCode()).reversed());
        CountDownLatch done = new CountDownLatch(order.size());
        for (String q : order) {
            ThreadManager.getInstance().addDownloadTask("queue", url + "?" + q, new File(folder.getRoot(), q + ".apk").getPath(),
                    listener(0, new String[1], done));
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Queries are logged in request order and must match the order the tasks were added.
        assertEquals(order, queries);
    }
}
