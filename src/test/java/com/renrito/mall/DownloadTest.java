/*
 * Robolectric tests for downloads that start when the page opens a link in a new window. A local
 * HttpServer answers every path with the Content-Disposition held in disposition, and records each
 * request's Cookie header. openInNewWindow drives onCreateWindow and then the popup's
 * shouldOverrideUrlLoading. The tests then read the queued DownloadManager requests, their titles
 * and the latest toast.
 */
package com.renrito.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private HttpServer server;
    private String disposition;
    /** The Cookie header of each request the server got. */
    private final List<String> cookies = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Content-Disposition", disposition);
            // A length of -1 sends no body, since only the headers matter here.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // AsyncTask work now runs on the calling thread, so any such work the download path starts
        // finishes inside openInNewWindow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Plays the page opening url in a new window, as the WebView would. */
    private MainActivity openInNewWindow(String url) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.mywebview);
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The Message carries the transport into onCreateWindow, and the test then reads the popup
        // WebView back from that transport.
        Message response = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, response));
        WebView popup = transport.getWebView();
        // A dynamic proxy implements WebResourceRequest and answers every method call with the
        // parsed url, so getUrl returns the link under test.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> Uri.parse(url));
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request));
        // This drains work posted to the main looper, so its effects are visible to the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private String title(long id) {
        return shadowOf(downloads().getRequest(id)).getTitle().toString();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void serverNamesTheDownload() {
        grant();
        CookieManager.getInstance().setCookie(url("/"), "sid=42");
        // The quoted filename has a directory part, while filename* gives the bare name. The
        // expected title name.ext shows the directory part is dropped.
        disposition = "attachment; filename=\"docs/name.ext\"; filename*=UTF-8''name.ext";
        openInNewWindow(url("/get"));
        assertEquals(1, downloads().getRequestCount());
        assertEquals("name.ext", title(0));
        // The cookie set for the origin must travel with the request to the server.
        assertEquals("sid=42", cookies.get(0));
        assertEquals("下载文件name.ext", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dottedUrlNameEmptyHeaderNameAndNoPermission() {
        // Without the permission nothing is queued, and WRITE_EXTERNAL_STORAGE is requested
        // instead.
        MainActivity denied = openInNewWindow(url("/files/report.pdf"));
        assertEquals(0, downloads().getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);

        grant();
        openInNewWindow(url("/files/report.pdf"));
        assertEquals("report.pdf", title(0));
        // The URL already ends in a dotted name, so the server is never asked and no Cookie is
        // recorded.
        assertTrue(cookies.isEmpty());

        // A header name of ".." is not used, so the title falls back to the last path segment,
        // get.
        disposition = "attachment; filename=\"..\"";
        openInNewWindow(url("/get"));
        assertEquals("get", title(1));

        // There is no filename in the header and the path is empty, so the fallback name download
        // is used. Request ids count up from 0 across this test, which is why this one is 2.
        disposition = "attachment";
        openInNewWindow(url("/"));
        assertEquals("download", title(2));
    }
}
