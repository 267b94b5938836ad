package unnamed;

import android.content.Context;

import com.evtanix.android.theme.ThemeManager;

/** What the launcher sets up before the splash shows: the day/night theme the user saved. */
public class LaunchInitializer {
    private final Context context;

    public LaunchInitializer(Context context) {
        this.context = context;
    }

    public void init() {
        ThemeManager.setCurrentTheme(SharedPrefs.getInt(context, "_sp_system_theme", "system_theme",
                ThemeManager.getCurrentTheme()));
    }
}
