package co.melrenex.pinkbird.ui2;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

/**
 * A utility class that provides methods for the activities to adjust the UI
 */
public class WindowUtils {

    /**
     * Removes the title bar from the host AppCompatActivity
     */
    public static void removeTitleBar(AppCompatActivity activity) {
        if (activity != null) {
            // This must run before the activity sets its content view, since window features
            // cannot be requested after that.
            activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Lays the content out behind the status bar and sets dark color for icons on the status bar
     */
    public static void setLightStatusBar(AppCompatActivity activity) {
        // Light status bar icons need API 23 or later; on older versions and for a null activity
        // this does nothing.
        if (activity != null && Build.VERSION.SDK_INT >= 23) {
            Window w = activity.getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
