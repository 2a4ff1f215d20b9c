/*
 * Checks the MD5 helper: a string digests to lowercase hex, a file holding the same UTF-8 bytes
 * digests to the same value, and a file that does not exist gives null rather than an exception.
 */
package android.yjy.connectall.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MD5Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stringAndFileDigestsAreLowercaseHexOrNullForAMissingFile() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.GetMD5Code("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.GetMD5Code(""));

        File file = folder.newFile("apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("123456".getBytes("UTF-8"));
        out.close();
        // The file's digest is compared with the string's, so both paths must hash identical bytes
        // alike.
        assertEquals(MD5.GetMD5Code("123456"), MD5.getFileMD5(file));

        assertNull(MD5.getFileMD5(new File(folder.getRoot(), "missing")));
    }
}
