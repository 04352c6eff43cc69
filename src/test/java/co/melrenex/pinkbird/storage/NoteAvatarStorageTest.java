/*
 * Robolectric tests that drive the note editor and the profile screen, then check what ends up in
 * the storage bucket that StandIns serves. The servers start once for the class, and Installs.wipe
 * resets the app to a new install before each test, so every test builds its own records and
 * profile. Uploads and downloads finish on background threads, so most checks poll through
 * Installs.waitFor, which advances the main looper between tries. A note object is addressed by
 * the key kept in the day's record, and an avatar object by the profile's icon name under a fixed
 * folder prefix.
 */
package co.melrenex.pinkbird.storage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.LoginActivity;
import co.melrenex.pinkbird.activity.SettingActivity;
import co.melrenex.pinkbird.activity.TextNotesEditActivity;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.RecordsRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.sync.Installs;
import co.melrenex.pinkbird.util.AvatarStorage;
import co.melrenex.pinkbird.util.NoteCache;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;
import co.melrenex.pinkbird.view.GImageView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: note text and avatar kept in the storage service (the stand-in), through the app's
 * own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAvatarStorageTest {

    /**
     * Both note and avatar objects live in this bucket. Avatar keys get a folder prefix, while
     * note keys are used exactly as the record holds them.
     */
    private static final String BUCKET = "pb-icon";

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class because every test in it shares the same servers.
        StandIns.start();
    }

    @Before
    public void newInstall() throws Exception {
        // Clears records, session and login left by an earlier test, since the app keeps them in
        // process-wide singletons.
        Installs.wipe();
    }

    /** Typed, uploaded when the app comes back, and read back on a fresh install of the account. */
    @Test
    public void noteIsUploadedAndReadBackOnFreshInstall() throws Exception {
        // A past day, two days of milliseconds (2 * 86400000) before now.
        CalendarDay day = CalendarDay.from(System.currentTimeMillis() - 2 * 86400000L);
        // openNote makes this day's record the current one before the editor is built.
        ActivityController<TextNotesEditActivity> edit = openNote(day);
        ((EditText) edit.get().findViewById(R.id.etNoteContent)).setText("cramps after lunch");
        // The pause and stop, then start, cycle is what the test relies on to save and upload the
        // typed text; without it the text stays only in the EditText.
        edit.pause().stop();
        edit.start();
        // The record's note field holds the object key, not the text. The assertion below proves
        // this by reading the typed text back from the bucket under that key.
        String key = RecordsRepository.INSTANCE.get(day.getDate().getTime()).getNote();
        Installs.waitFor("the note uploaded", () -> StandIns.storage.getObject(BUCKET, key) != null);
        assertEquals("cramps after lunch", new String(StandIns.storage.getObject(BUCKET, key), StandardCharsets.UTF_8));

        // The push runs first, and the account is then bound to the session the push used, so a
        // later login on that account finds the data.
        Installs.runStartedSyncService();
        StandIns.api.addAccount("notes@example.com", "pw", Prefs.getPkSession());
        Installs.wipe();
        // Removing the cached text for this key forces the note shown later to come from the
        // bucket, not from memory.
        NoteCache.getNoteCache().remove(key);
        LoginActivity login = Installs.logIn("notes@example.com", "pw");
        // Login counts as finished once the login screen starts its next activity.
        Installs.waitFor("the main screen", () -> shadowOf(login).getNextStartedActivity() != null);

        // The same day is reopened on the new install. The text arrives asynchronously, so it is
        // polled rather than checked at once.
        EditText shown = openNote(day).get().findViewById(R.id.etNoteContent);
        Installs.waitFor("the note shown", () -> "cramps after lunch".equals(shown.getText().toString()));
    }

    /** Clearing a day's note text deletes the stored object. */
    @Test
    public void deletingNoteTextDeletesObject() throws Exception {
        // Yesterday, one day of milliseconds before now.
        CalendarDay day = CalendarDay.from(System.currentTimeMillis() - 86400000L);
        ActivityController<TextNotesEditActivity> edit = openNote(day);
        ((EditText) edit.get().findViewById(R.id.etNoteContent)).setText("to be removed");
        // Only a pause is used here. The key is then read from the current record rather than from
        // the repository.
        edit.pause();
        String key = UserDataManager.INSTANCE.getCurrentRecord().getNote();
        Installs.waitFor("the note uploaded", () -> StandIns.storage.getObject(BUCKET, key) != null);

        ActivityController<TextNotesEditActivity> again = openNote(day);
        EditText text = again.get().findViewById(R.id.etNoteContent);
        // Waiting until the reopened editor shows text makes the clear below an edit of the loaded
        // note, not of a field that is still empty.
        Installs.waitFor("the note shown", () -> text.getText().length() > 0);
        text.setText("");
        again.pause();
        // Once the empty text is saved on pause, both the bucket object and the record's key must
        // be gone.
        Installs.waitFor("the note deleted", () -> StandIns.storage.getObject(BUCKET, key) == null);
        assertTrue(TextUtils.isEmpty(UserDataManager.INSTANCE.getCurrentRecord().getNote()));
    }

    /** Profile screen: a picked picture is uploaded and shown again once its local copy is gone. */
    @Test
    public void avatarIsUploadedAndShownAfterLocalCopyIsGone() throws Exception {
        // An empty profile is inserted, and the test waits until it reaches the live data that the
        // later checks read.
        ProfileRepository.INSTANCE.insert(new UserProfile());
        Installs.waitFor("the profile", () -> AppLiveData.INSTANCE.getProfileData().getValue() != null);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ivSettingAvatar).performClick();
        // Tapping the avatar starts an activity for result. The shadow captures that request so
        // that a result can be returned against it.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/picked/1");
        byte[] png = picture();
        // The content resolver shadow hands out a new stream over the PNG bytes each time the app
        // opens this uri.
        shadowOf(setting.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        // Returning RESULT_OK with the uri as data is what the screen would get back from a
        // picker.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        Installs.waitFor("the avatar uploaded", () -> {
            String icon = AppLiveData.INSTANCE.getProfileData().getValue().getIcon();
            // The upload counts as done only when the profile has a non-empty icon name and the
            // bucket holds an object under PinkBirdUserIcons/iOS/ plus that name.
            return !TextUtils.isEmpty(icon) && StandIns.storage.getObject(BUCKET, "PinkBirdUserIcons/iOS/" + icon) != null;
        });
        String icon = AppLiveData.INSTANCE.getProfileData().getValue().getIcon();
        // Deleting the local copy must succeed, so the next screen cannot show the avatar from
        // disk.
        assertTrue(new File(AvatarStorage.getCachePath(icon)).delete());

        // A new settings screen has to fetch the avatar again. Once it shows as a BitmapDrawable,
        // the cache file must exist again.
        ImageView avatar = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ivSettingAvatar);
        Installs.waitFor("the avatar shown", () -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(new File(AvatarStorage.getCachePath(icon)).exists());
    }

    /** An image view given a picture's content uri shows that picture. */
    @Test
    public void contentUriIsLoadedIntoImageView() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Uri picture = Uri.parse("content://media/picked/2");
        byte[] png = picture();
        shadowOf(setting.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        GImageView view = setting.findViewById(R.id.ivSettingAvatar);
        // Only the layer at index 1 of the resulting TransitionDrawable is checked, and it must be
        // a GlideDrawable.
        view.setImage(picture, R.drawable.img_profile);
        Installs.waitFor("the picture shown", () -> view.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) view.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    /** An avatar that cannot be uploaded (no network) leaves the profile on the avatar it had. */
    @Test
    public void failedAvatarUploadKeepsTheOldAvatar() throws Exception {
        UserProfile profile = new UserProfile();
        // A known icon name makes it possible to tell whether the failed upload changed the
        // profile.
        profile.setIcon("avatar-before.jpg");
        ProfileRepository.INSTANCE.insert(profile);
        Installs.waitFor("the profile", () -> AppLiveData.INSTANCE.getProfileData().getValue() != null
                && "avatar-before.jpg".equals(AppLiveData.INSTANCE.getProfileData().getValue().getIcon()));
        // The static s3Client field is swapped by reflection for a client pointed at loopback port
        // 1, with retries set to zero so the failure comes at once.
        Field client = AvatarStorage.class.getDeclaredField("s3Client");
        client.setAccessible(true);
        Object online = client.get(null);
        AmazonS3Client offline = new AmazonS3Client(new BasicAWSCredentials("key", "secret"),
                new ClientConfiguration().withMaxErrorRetry(0));
        offline.setEndpoint("http://127.0.0.1:1");
        client.set(null, offline);
        try {
            // saveAndUploadAvatar is private, so it is called by reflection. Anything it throws
            // arrives wrapped in InvocationTargetException.
            Method upload = AvatarStorage.class.getDeclaredMethod("saveAndUploadAvatar", Bitmap.class);
            upload.setAccessible(true);
            upload.invoke(null, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        } catch (InvocationTargetException failedUpload) {
            // the upload throws, as it does offline
        } finally {
            // The original client is put back in finally, so later tests in the process use it
            // even when the call throws.
            client.set(null, online);
        }
        // The profile is read from the repository, not from the live data, and must still carry
        // the old name.
        assertEquals("avatar-before.jpg", ProfileRepository.INSTANCE.get().getIcon());
    }

    /** A note that could not be downloaded (not stored yet) is downloaded once it is there. */
    @Test
    public void noteIsDownloadedAfterAFailedTry() throws Exception {
        // A key for the current time that nothing has stored yet, so the first fetch fails.
        String key = AvatarStorage.getNoteKey(System.currentTimeMillis());
        List<String> shown = new CopyOnWriteArrayList<>();
        // Results go into a thread-safe list because the callback may run off the test thread. A
        // failed download still adds one entry.
        NoteCache.fetchNote(key, shown::add);
        Installs.waitFor("the failed download", () -> shown.size() == 1);

        // Another device of the account stores the note.
        HttpURLConnection put = (HttpURLConnection) new URL(StandIns.storage.url() + "/" + BUCKET + "/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("late note".getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response confirms the object is stored before the second fetch.
        assertEquals(200, put.getResponseCode());

        // The second fetch of the same key must reach the server again rather than repeat the
        // earlier failure. Its text lands at index 1.
        NoteCache.fetchNote(key, shown::add);
        Installs.waitFor("the second download", () -> shown.size() == 2);
        assertEquals("late note", shown.get(1));
    }

    /** The calendar's way into a day's note: that day's record becomes the current one. */
    private static ActivityController<TextNotesEditActivity> openNote(CalendarDay day) {
        // The record is set before the editor is built and set up. idle then runs whatever setup
        // posted to the main looper.
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(day));
        ActivityController<TextNotesEditActivity> edit = Robolectric.buildActivity(TextNotesEditActivity.class).setup();
        Installs.idle();
        return edit;
    }

    /**
     * Builds a 300x300 bitmap filled with magenta and returns it as PNG bytes. Each call returns a
     * new array.
     */
    private static byte[] picture() {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
