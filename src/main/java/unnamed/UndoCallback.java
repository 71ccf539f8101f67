/*
 * Receives the token from the last UndoBar.show when undo is pressed.
 */
package unnamed;

import android.os.Parcelable;

public interface UndoCallback {
    void onUndo(Parcelable token);
}
