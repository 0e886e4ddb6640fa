/*
 * Checks the hot-update path: a cached bundle runs only when manifest.txt names its MD5 and the
 * file's content still hashes to that value. It also checks the MD5 and file-reading helpers.
 */
package com.elvetor.x6mc.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvetor.x6mc.android.AppTest;

import org.junit.Test;

import java.io.FileWriter;
import java.io.IOException;

public class FileUtilsTest extends AppTest {
    private static final String BUNDLE = "var x=9;";
    /**
     * The MD5 of BUNDLE in lowercase hex, beginning with 0, which the helper must keep.
     */
    private static final String BUNDLE_MD5 = "011b21c4780bd87496b85a8cfc0a81bb";

    private static void writeCache(String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(FileUtils.getPathInCache(name))) {
            writer.write(text);
        }
    }

    @Test
    public void theStartRunsTheHotUpdatedBundleOnlyWhenItsMd5Matches() throws IOException {
        // Nothing is cached yet, so the host falls back to the built-in bundle.
        assertNull(FileUtils.getJSCacheFilePath());
        String bundle = FileUtils.getPathInCache(BUNDLE_MD5 + ".bundle");
        writeCache(BUNDLE_MD5 + ".bundle", BUNDLE);
        // manifest.txt holds the MD5, and the bundle file in the cache is named after it.
        writeCache("manifest.txt", BUNDLE_MD5 + "\n");
        start();
        assertEquals(bundle, host().getReactInstanceManager().jsBundleFile);

        // A single extra space breaks the hash match, so the path goes back to null.
        writeCache(BUNDLE_MD5 + ".bundle", BUNDLE + " ");
        assertNull(FileUtils.getJSCacheFilePath());
    }

    @Test
    public void md5KeepsLeadingZerosAndAMissingFileReadsEmpty() throws IOException {
        writeCache("a.js", BUNDLE);
        assertEquals(BUNDLE_MD5, FileUtils.getMD5(FileUtils.getPathInCache("a.js")));
        // A missing file reads as an empty string instead of failing.
        assertEquals("", FileUtils.readFromFile(FileUtils.getPathInCache("missing.txt")));
    }
}
