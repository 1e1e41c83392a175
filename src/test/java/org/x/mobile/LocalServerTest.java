/*
 * Starts the app's local HTTP server under Robolectric and checks it over real HTTP connections.
 * The version route echoes the bundle version the server reports, a root request with a hash route
 * returns the HTML index, and a missing asset gives 404. The test also checks that a client that
 * connects and stays silent doesn't block later requests.
 */
package org.x.mobile;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.x.core.Util;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalServerTest {
    /**
     * The path is appended as is, so callers pass it with its leading slash. The request only goes
     * out when a response getter such as getInputStream or getResponseCode is called.
     */
    HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(Util.localRootUri() + path).openConnection();
    }

    // the H5 routes (#/...) load the bundle's index page; its version is the one the feedback screen shows
    @Test
    public void servesTheBundledH5PagesAndTellsTheirVersion() throws Exception {
        LocalServer.startServer(RuntimeEnvironment.getApplication());
        String version = LocalServer.self.getH5Version();
        assertFalse(version.isEmpty());
        // The body is trimmed so that a trailing newline doesn't fail the comparison with
        // getH5Version.
        assertEquals(version, IOUtils.toString(get("/version").getInputStream(), "UTF-8").trim());

        // The fragment after # is never sent by HttpURLConnection, so the server only sees
        // "/?v=1". Any hash route therefore has to yield the index page.
        HttpURLConnection page = get("/?v=1#/demand/1");
        assertEquals("text/html", page.getContentType());
        assertTrue(IOUtils.toString(page.getInputStream(), "UTF-8").contains("<html>"));
        assertEquals(404, get("/app/icons/userlist/none.png").getResponseCode());

        // a client that connects and sends nothing does not keep the pages from the others
        try (Socket silent = new Socket("localhost", 20136)) {
            // The raw socket to port 20136 stays open without writing. This request must still get
            // 200 within the 20-second read timeout.
            HttpURLConnection next = get("/version");
            next.setReadTimeout(20000);
            assertEquals(200, next.getResponseCode());
        }
    }
}
