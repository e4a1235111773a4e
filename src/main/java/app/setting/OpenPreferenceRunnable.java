/*
 * Finds the row of the root adapter whose item is the preference with the given key and clicks it
 * through the screen, as a tap would. If the key is not among the root rows, nothing happens.
 */
package app.setting;

import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import valneria.viewcontroller.SettingActivity;

/**
 * Opens a preference of the settings screen as if the user tapped it.
 */
public class OpenPreferenceRunnable implements Runnable {
    public final SettingActivity activity;
    public final String key;

    public OpenPreferenceRunnable(SettingActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are compared by reference with the Preference found for key, and only
            // top-level rows are searched.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
                return;
            }
        }
    }
}
