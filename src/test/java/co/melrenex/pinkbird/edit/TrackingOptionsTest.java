/*
 * Tests the editor's row visibility mask. The first test goes from the day editor to the tracking
 * options screen and turns Moods off there. It then returns and waits until the profile's mask has
 * bit 2 cleared and the editor has dropped the Moods row while keeping Symptoms. The second test
 * checks the mask helpers directly on a profile whose mask is null.
 */
package co.melrenex.pinkbird.edit;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.TrackingOptionsActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.local.model.VisibilityKtKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: a row hidden in the tracking options is gone from the day editor. */
public class TrackingOptionsTest extends EditScreens {

    @Test
    public void aRowHiddenInTrackingOptionsIsGoneFromTheEditor() {
        ActivityController<NotesEditActivity> editor = openEditor(daysAgo(2));
        assertNotNull(row(editor.get(), "Moods"));

        row(editor.get(), "Edit options").performClick();
        Intent intent = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(TrackingOptionsActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is paused while the options screen runs and resumed afterwards, so it goes
        // through a resume with the changed profile.
        editor.pause();
        ActivityController<TrackingOptionsActivity> options = Robolectric.buildActivity(TrackingOptionsActivity.class, intent).setup();
        RecyclerView active = options.get().findViewById(R.id.rvActiveTrackingOptionsListView);
        // The options list fills in after setup, so this waits for at least one child before
        // searching it.
        until(() -> active.getChildCount() > 0);
        // Only the rows the RecyclerView has laid out are searched; Moods must be among them for
        // the tap to happen.
        for (int i = 0; i < active.getChildCount(); i++) {
            View item = active.getChildAt(i);
            if ("Moods".equals(((TextView) item.findViewById(R.id.tvOption)).getText().toString())) {
                item.findViewById(R.id.ivAction).performClick();
            }
        }
        idle();
        options.get().onBackPressed();
        // The options activity is torn down fully before the editor resumes.
        options.pause().stop().destroy();
        editor.resume();
        // Bit 2 of the edit visibility mask is the Moods row in these tests; both the profile and
        // the editor must reflect the change.
        until(() -> (AppLiveData.INSTANCE.getProfileData().getValue().getEditVisibility() & 2) == 0
                && row(editor.get(), "Moods") == null);

        assertEquals(0, AppLiveData.INSTANCE.getProfileData().getValue().getEditVisibility() & 2);
        assertEquals(null, row(editor.get(), "Moods"));
        assertNotNull(row(editor.get(), "Symptoms"));
    }

    /** A profile with no mask yet (every row shown) hides the row turned off, and only that one. */
    @Test
    public void aRowTurnedOffOnAProfileWithoutMaskIsHidden() {
        UserProfile profile = new UserProfile();
        profile.setEditVisibility(null);
        // With a null mask every row counts as shown, so turning row 2 off must leave the others,
        // such as 4, on.
        VisibilityKtKt.setEditable(profile, 2, false);
        assertFalse(VisibilityKtKt.isEditable(profile, 2));
        assertTrue(VisibilityKtKt.isEditable(profile, 4));
    }
}
