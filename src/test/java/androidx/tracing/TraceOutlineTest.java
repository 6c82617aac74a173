/*
 * Checks under Robolectric, which supplies Android's EditorInfo on the JVM, that two static
 * helpers of Trace$$ExternalSyntheticApiModelOutline0 pass their arguments on unchanged: one into
 * an EditorInfo's contentMimeTypes, the other into a new FileSystemException's file, other file
 * and reason.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.inputmethod.EditorInfo;

import java.nio.file.FileSystemException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {

    @Test
    public void outlinesHandTheirArgumentsOnUnchanged() {
        EditorInfo editorInfo = new EditorInfo();
        String[] mimeTypes = {"image/png"};
        Trace$$ExternalSyntheticApiModelOutline0.setContentMimeTypes(editorInfo, mimeTypes);
        // assertSame: the very array given must be stored, not a copy.
        assertSame(mimeTypes, editorInfo.contentMimeTypes);

        FileSystemException exception =
                Trace$$ExternalSyntheticApiModelOutline0.newNoSuchFileExceptionWithDetails("file", "other", "reason");
        assertEquals("file", exception.getFile());
        assertEquals("other", exception.getOtherFile());
        assertEquals("reason", exception.getReason());
    }
}
