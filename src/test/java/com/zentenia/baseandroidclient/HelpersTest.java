package com.zentenia.baseandroidclient;

import static org.junit.Assert.*;

import com.zentenia.baseandroidclient.tools.SaveDataAs;
import com.zentenia.baseandroidclient.tools.Utilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mimeTypeLeavesServerPagesOutAndFallsBack() {
        assertEquals("", Utilities.getMimeType(null));
        assertEquals("", Utilities.getMimeType("orders.php"));
        assertEquals("application/xml", Utilities.getMimeType("invoice.xsl"));
        assertEquals("image/png", Utilities.getMimeType("logo.png"));
    }

    @Test
    public void numbersRoundToTheirDecimalPlacesAndEmptyIsZero() {
        assertEquals(3.14f, Utilities.tofloat("3.14159"), 0f);
        assertEquals(3f, Utilities.todecimalplaces_float(2.6f, 0), 0f);
        assertEquals(2.5f, Utilities.todecimalplaces_float(2.54f, 1), 0f);
        assertEquals(0, Utilities.toint(""));
    }

    @Test
    public void hashesCoverEveryByteOfTheText() {
        assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", Utilities.md5("é"));
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", Utilities.sha1("é"));
    }

    @Test
    public void tempDownloadFolderLiesInDownloadsAndIsCleaned() {
        File temp = new File(Utilities.getTempDownloadPath());
        assertTrue(temp.isDirectory());
        assertEquals(new File(Utilities.getDownloadPath()), temp.getParentFile());
        Utilities.cleanTempDownloadPath();
        assertFalse(temp.exists());
    }

    @Test
    public void strReplaceForms() {
        assertEquals("a-b-c", SaveDataAs.str_replace(" ", "-", "a b c"));
        assertEquals("x_y_z", SaveDataAs.str_replace(new String[] {",", ";"}, "_", "x,y;z"));
        assertEquals("1 1nd b", SaveDataAs.str_replace(new String[] {"a", "b"}, new String[] {"1"}, "a and b"));
        assertEquals("same", SaveDataAs.str_replace((String[]) null, "_", "same"));
    }

    @Test
    public void filesAreWrittenReadAndGivenFreeNames() throws Exception {
        String notes = folder.getRoot() + "/notes.txt";
        assertEquals(notes, SaveDataAs.checkfileexistandincrement(notes, 0));
        SaveDataAs.writeFile(notes, "one\ntwo\n");
        assertEquals("one\ntwo", SaveDataAs.readFile(notes));
        SaveDataAs.writeFile(folder.getRoot() + "/notes_1.txt", "");
        assertNull(SaveDataAs.readFile(folder.getRoot() + "/notes_1.txt"));
        assertNull(SaveDataAs.readFile(folder.getRoot() + "/none.txt"));
        assertEquals(folder.getRoot() + "/notes_2.txt", SaveDataAs.checkfileexistandincrement(notes, 0));
        folder.newFile("report.docx");
        assertEquals(folder.getRoot() + "/report_1.docx", SaveDataAs.checkfileexistandincrement(folder.getRoot() + "/report.docx", 0));
        folder.newFile("log");
        assertEquals(folder.getRoot() + "/log_1", SaveDataAs.checkfileexistandincrement(folder.getRoot() + "/log", 0));
    }

    @Test
    public void downloadNameComesFromTheHeaderOrTheUrl() {
        assertEquals("prueba.xls", Utilities.getFileNameFromContentDisposition("attachment; filename=\"prueba.xls\"; size=10", "http://s/get"));
        assertEquals("report.docx", Utilities.getFileNameFromContentDisposition(null, "http://s/files/report.docx?v=2"));
        assertEquals("readme", Utilities.getFileNameFromContentDisposition(null, "http://s/files/readme"));
    }

    @Test
    public void fopenGetsPostsFormsAndFiles() throws Exception {
        try (LocalServer server = new LocalServer().answer("/data", "200 line")) {
            assertEquals("line\n", SaveDataAs.fopen_(server.url("/data")));
            assertEquals("GET", server.method);

            assertEquals("line\n", SaveDataAs.fopen_(server.url("/data"), "qty=2&item=bread"));
            assertEquals("POST", server.method);
            assertTrue(server.contentType.startsWith("application/x-www-form-urlencoded"));
            assertEquals("qty=2&item=bread", server.body);

            File photo = folder.newFile("photo.png");
            SaveDataAs.writeFile(photo, "PNGDATA");
            assertEquals("line\n", SaveDataAs.fopen_(server.url("/data"), "qty=2&note=", new File[] {photo}));
            String boundary = server.contentType.substring("multipart/form-data; boundary=".length());
            assertTrue(server.body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"qty\""));
            assertTrue(server.body.contains("\r\n\r\n2\r\n"));
            assertTrue(server.body.contains("name=\"note\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n\r\n"));
            assertTrue(server.body.contains("name=\"binaryFile[]\"; filename=\"photo.png\"\r\nContent-Type: image/png"));
            assertTrue(server.body.endsWith("\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n"));
        }
    }

    @Test
    public void fopenGivesNullOnNotFoundOrServerErrorUnlessCritical() throws Exception {
        try (LocalServer server = new LocalServer().answer("/broken", "500 oops").answer("/cut", "cut one\ntw")) {
            assertNull(SaveDataAs.fopen_(server.url("/missing")));
            assertNull(withinSeconds(() -> SaveDataAs.fopen_(server.url("/cut"))));
            assertNull(withinSeconds(() -> SaveDataAs.fopen_file(server.url("/cut"))));
            assertNull(SaveDataAs.fopen_(server.url("/broken"), "a=1"));
            try {
                SaveDataAs.fopen_(server.url("/broken"), null, null, false, true);
                fail();
            } catch (IOException expected) {
                assertEquals("Invalid Server Response: 500", expected.getMessage());
            }
        }
    }
}
