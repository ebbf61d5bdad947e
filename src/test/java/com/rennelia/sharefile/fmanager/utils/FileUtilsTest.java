/*
 * Checks two FileUtils helpers. getMediaType maps a file to a media kind by its extension, and
 * formatFileSize renders byte counts in units that step by 1024. The temporary folder rule
 * supplies a real directory, used to show that a folder named like an image is still reported as a
 * folder.
 */
package com.rennelia.sharefile.fmanager.utils;

import static org.junit.Assert.assertEquals;

import com.rennelia.sharefile.fmanager.MediaConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mediaKindFollowsTheExtensionWhateverItsCase() throws Exception {
        assertEquals(MediaConstants.MEDIA_IMAGE, FileUtils.getMediaType(new File("/x/Photo.JPG")));
        assertEquals(MediaConstants.MEDIA_VIDEO, FileUtils.getMediaType(new File("/x/clip.mp4")));
        assertEquals(MediaConstants.MEDIA_AUDIO, FileUtils.getMediaType(new File("/x/song.mp3")));
        assertEquals(MediaConstants.MEDIA_APK, FileUtils.getMediaType(new File("/x/app.apk")));
        assertEquals(MediaConstants.MEDIA_PDF, FileUtils.getMediaType(new File("/x/book.pdf")));
        assertEquals(MediaConstants.MEDIA_DOC, FileUtils.getMediaType(new File("/x/letter.docx")));
        // A name with no extension and one with an unrecognised extension both fall back to the
        // generic file kind.
        assertEquals(MediaConstants.MEDIA_FILE, FileUtils.getMediaType(new File("/x/noextension")));
        assertEquals(MediaConstants.MEDIA_FILE, FileUtils.getMediaType(new File("/x/archive.unknown")));
        // The directory is named album.jpg, yet it is reported as a folder rather than an image.
        assertEquals(MediaConstants.MEDIA_FOLDER, FileUtils.getMediaType(folder.newFolder("album.jpg")));
    }

    @Test
    public void sizesStepBy1024() {
        assertEquals("0 B", FileUtils.formatFileSize(0));
        assertEquals("999 B", FileUtils.formatFileSize(999));
        // 1536 / 1024 = 1.5, so one decimal is shown. Exactly 1024 * 1024 prints as "1 MB", with
        // no decimal part.
        assertEquals("1.5 KB", FileUtils.formatFileSize(1536));
        assertEquals("1 MB", FileUtils.formatFileSize(1024 * 1024));
        // 5 * 2^30 / 2 = 2.5 * 2^30 bytes, which passes the MB step and lands at 2.5 GB.
        assertEquals("2.5 GB", FileUtils.formatFileSize(5L * 1024 * 1024 * 1024 / 2));
    }
}
