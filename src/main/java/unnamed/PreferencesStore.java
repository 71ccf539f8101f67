/*
 * Base for settings objects stored in a named, private SharedPreferences file. The constructor
 * loads values through the subclass's readPreferences. savePreferences lets the subclass fill an
 * editor and then commits it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesStore {
    private String preferencesName;
    protected Context context;

    public PreferencesStore(Context context, String preferencesName) {
        this.context = context;
        this.preferencesName = preferencesName;

        // readPreferences runs inside this constructor, before the subclass's field initializers.
        // An initializer on a field set there would overwrite the loaded value.
        loadPreferences();
    }

    private void loadPreferences() {
        SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        readPreferences(settings);
    }

    protected void savePreferences() {
        SharedPreferences settings = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        writePreferences(editor);
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    protected abstract void writePreferences(SharedPreferences.Editor prefs);

    protected abstract void readPreferences(SharedPreferences prefs);
}
