/*
 * Tests helper code in the erprevandroidclient package that callers may use. It covers hashing and
 * download-name parsing in Utilities, form posting in SaveDataAs, and BrowserApp's server calls
 * when a connection drops. It also checks how DownloadManager reacts to a refused download.
 * Network cases run against a LocalServer with an answer per path, and AsyncTask work is forced
 * onto the calling thread so the download's outcome is known before the toast is read.
 */
package com.zentenia.erprevandroidclient;

import static org.junit.Assert.*;

import com.zentenia.baseandroidclient.ActivityMain;
import com.zentenia.baseandroidclient.AppTestSupport;
import com.zentenia.erprevandroidclient.tools.SaveDataAs;
import com.zentenia.erprevandroidclient.tools.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The other version's helpers, bridge and download manager, which callers may use. */
@RunWith(RobolectricTestRunner.class)
public class ErprevHelpersTest extends AppTestSupport {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hashesCoverEveryByteAndDownloadNamesComeWhole() {
        // The input is a non-ASCII character, so the fixed digests also pin down how the string is
        // turned into bytes before hashing.
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", Utilities.md5("é"));
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", Utilities.sha1("é"));
        // The quoted name is taken whole and the parameter after it is ignored. With no header,
        // the name is the last URL path segment: "report.docx" with its query dropped, and
        // "readme" kept as it is without an extension.
        assertEquals("prueba.xls", Utilities.getFileNameFromContentDisposition("attachment; filename=\"prueba.xls\"; size=10", "http://s/get"));
        assertEquals("report.docx", Utilities.getFileNameFromContentDisposition(null, "http://s/files/report.docx?v=2"));
        assertEquals("readme", Utilities.getFileNameFromContentDisposition(null, "http://s/files/readme"));
    }

    @Test
    public void fopenSendsEmptyValuesAndGivesNullWhenTheConnectionDrops() throws Exception {
        try (LocalServer server = new LocalServer().answer("/data", "200 line").answer("/cut", "cut one\ntw")) {
            File photo = folder.newFile("photo.png");
            // Passing files along with the fields makes the body multipart, and the answer "line"
            // comes back as "line\n".
            assertEquals("line\n", SaveDataAs.fopen_(server.url("/data"), "qty=2&note=", new File[] {photo}));
            // The empty note still goes out as its own part: its header lines, the blank line,
            // then empty content before the next CRLF.
            assertTrue(server.body.contains("name=\"note\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n\r\n"));
            // Both the form call and the file call give null when the answer is cut short.
            assertNull(withinSeconds(() -> SaveDataAs.fopen_(server.url("/cut"))));
            assertNull(withinSeconds(() -> SaveDataAs.fopen_file(server.url("/cut"))));
        }
    }

    @Test
    public void serverCallsFailWhenTheConnectionDrops() throws Exception {
        BrowserApp app = new BrowserApp(start());
        try (LocalServer server = new LocalServer().answer("/cut", "cut one\ntw").answer("/s/erprevbrowser", "cut 12\n3")) {
            assertNull(withinSeconds(() -> app.getUrlContent(server.url("/cut"))));
            assertFalse(withinSeconds(() -> app.confirmURL(server.url("/s"))));
            assertTrue(app.activity.confirmulrMessage.startsWith("Could not connect to the server"));
        }
    }

    @Test
    public void refusedDownloadIsNotReportedAsCompleted() throws Exception {
        ActivityMain activity = start();
        // AsyncTask work now runs straight on the calling thread, so the download request ends
        // inside onDownloadStart.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (LocalServer server = new LocalServer().answer("/denied.pdf", "403 denied")) {
            // The arguments are the URL, an empty user agent, no Content-Disposition, the MIME
            // type and a length of 6.
            new DownloadManager(activity).onDownloadStart(server.url("/denied.pdf"), "", null, "application/pdf", 6);
            // Runs the main-thread tasks the download posted, which include the toast.
            ShadowLooper.idleMainLooper();
            // After the 403, the latest toast is still the start message, so no completion toast
            // followed it.
            assertEquals("File Download Started. You would be notified when completed", ShadowToast.getTextOfLatestToast());
        }
    }
}
