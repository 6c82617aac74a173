/*
 * Groups static one-line helpers that build an accessibility TouchDelegateInfo or a java.nio.file
 * exception, assign an EditorInfo field, or do nothing; they share no state and need no call
 * order.
 */
package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;
import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The map goes straight to the TouchDelegateInfo constructor.
     */
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * The empty body means calling this has no effect.
     */
    public static /* synthetic */ void noOp() {
    }

    public static /* synthetic */ void setContentMimeTypes(EditorInfo receiver, String[] value) {
        // Only the array reference is stored, so later edits to value show through receiver.
        receiver.contentMimeTypes = value;
    }

    public static /* synthetic */ FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static /* synthetic */ void noOpSecond() {
    }

    /**
     * The second path and reason become part of the exception's message.
     */
    public static /* synthetic */ FileSystemException newFileSystemExceptionWithDetails(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static /* synthetic */ FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Takes the same three arguments as the FileSystemException helper above.
     */
    public static /* synthetic */ NoSuchFileException newNoSuchFileExceptionWithDetails(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
