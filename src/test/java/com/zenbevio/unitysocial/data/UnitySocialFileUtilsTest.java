/*
 * Tests UnitySocialFileUtils against Robolectric's internal and external storage folders. The
 * first test registers an activity through ApiKeyProvider. It then checks each directory getter's
 * path against its expected base and that calling the getter left a .nomedia file there. The
 * second test drives the file helpers in a temporary directory through success and then failure
 * cases, and ends with recursive removal.
 */
package com.zenbevio.unitysocial.data;

import android.app.Activity;
import android.os.Environment;

import com.zenbevio.unitysocial.ApiKeyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UnitySocialFileUtilsTest {
    /** UnitySocialFileUtils directories: each under its base, created with a .nomedia file. */
    @Test
    public void directoriesAreUnderTheirBasesAndCreated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiKeyProvider.setActivity(activity);
        // The internal base is the app files directory plus unitysocial. Prefetch and analytics
        // sit below it, while the recording settings and account details use it directly.
        String files = activity.getApplicationContext().getFilesDir().getPath() + "/unitysocial";
        String pub = Environment.getExternalStorageDirectory() + "/.UnitySocialCache";
        assertEquals(files + "/prefetch", UnitySocialFileUtils.getPrefetchDirectoryPath());
        String[][] cases = {
            {files + "/prefetch", UnitySocialFileUtils.getPrefetchDirectory()},
            {files, UnitySocialFileUtils.getRecordingSettingsDirectory()},
            {files, UnitySocialFileUtils.getAccountDetailsDirectory()},
            {files + "/analytics", UnitySocialFileUtils.getAnalyticsDirectory()},
            {activity.getApplicationContext().getExternalCacheDir() + "/sessions",
                UnitySocialFileUtils.getRecordingSessionsDirectory()},
            {pub, UnitySocialFileUtils.getExternalPublicCacheDirectory()},
            {pub + "/images", UnitySocialFileUtils.getImageDirectory()},
            {pub + "/" + activity.getPackageName(), UnitySocialFileUtils.getExternalPublicApplicationCacheDirectory()},
        };
        // Each getter was already called while the table was built, so the .nomedia check shows
        // that the getter itself created the directory and its marker file.
        for (String[] c : cases) {
            assertEquals(c[0], c[1]);
            assertTrue(c[0], new File(c[0], ".nomedia").isFile());
        }
        // True after the prefetch directory was created by the getter calls above.
        assertTrue(UnitySocialFileUtils.didCreatePrefetchDir());
    }

    /** UnitySocialFileUtils file helpers: write/read line breaks, copy, rename refusal, sizes, removal and failures. */
    @Test
    public void fileHelpersHandleContentAndFailures() throws Exception {
        File dir = Files.createTempDirectory("usfu").toFile();
        String a = dir + "/sub/a.txt";
        String b = dir + "/b.txt";
        assertTrue(UnitySocialFileUtils.createDirectory(dir + "/sub"));
        // Creating a directory that already exists reports false.
        assertFalse(UnitySocialFileUtils.createDirectory(dir + "/sub"));
        // Written with a CRLF break. readFile with true ends every line with \n, giving "x\ny\n".
        // With false the lines are joined without separators, giving "xy".
        assertTrue(UnitySocialFileUtils.writeFile(a, "x\r\ny"));
        assertEquals("x\ny\n", UnitySocialFileUtils.readFile(a, true));
        assertEquals("xy", UnitySocialFileUtils.readFile(a, false));
        assertTrue(UnitySocialFileUtils.copyFile(a, b));
        assertEquals("xy", UnitySocialFileUtils.readFile(b, false));
        try {
            // Renaming onto an existing target throws IOException and leaves the source in place.
            UnitySocialFileUtils.renameFile(a, b);
            fail("rename over an existing file");
        } catch (IOException expected) {
            assertTrue(new File(a).exists());
        }
        // After the rename, b no longer exists. That is why its size reads as -1 and its
        // last-modified time as 0 below.
        assertTrue(UnitySocialFileUtils.renameFile(b, dir + "/c.txt"));
        assertEquals(4, UnitySocialFileUtils.getSizeForFile(dir + "/c.txt"));
        assertEquals(-1, UnitySocialFileUtils.getSizeForFile(b));
        assertEquals(0, UnitySocialFileUtils.getFileLastModified(b).getTime());
        // Failure cases: a missing source reads as null and cannot be copied. Writes or streams
        // into a missing parent directory fail rather than creating it.
        assertNull(UnitySocialFileUtils.readFile(b, true));
        assertFalse(UnitySocialFileUtils.copyFile(b, dir + "/d.txt"));
        assertFalse(UnitySocialFileUtils.writeFile(dir + "/none/e.txt", "e"));
        assertNull(UnitySocialFileUtils.getOutputStreamFor(dir + "/none/e.txt"));
        // Removes the whole temporary tree, including sub/ and the files in it.
        UnitySocialFileUtils.removeDirectory(dir.getPath());
        assertFalse(dir.exists());
    }
}
