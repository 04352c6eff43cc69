/*
 * Stores user avatars and per-entry notes in an S3 bucket and keeps local copies in caches.
 * Avatars are written as JPEG into a folder under the external cache dir, uploaded under a folder
 * prefix with public read access, recorded in the profile, and the previous remote avatar is then
 * deleted. Notes go through the cacheNotes KeyValueCache, which supplies the local file that is
 * uploaded or downloaded, and reads try that cache before the network. Load and avatar upload run
 * on TaskRunner, while saveNote and deleteRemote block the caller. One lazily built S3 client and
 * credentials provider serve every call.
 */
package co.melrenex.pinkbird.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarStorage {
    public interface AvatarCallback {
        void onLoaded(File avatarFile);

        void onError();
    }

    public interface NoteCallback {
        void onLoaded(String note);

        void onError();
    }

    /**
     * Built once by getCredentials and then reused; which constructor builds it depends on the
     * storage endpoint property at the first call.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * Resolved when the class is loaded, so App.context must already be set by then; getCachePath
     * creates the folder on demand.
     */
    private static final String cacheDir = App.context.getExternalCacheDir() + File.separator + "userAvatars";

    public static void uploadAvatar(final Bitmap avatar) {
        // Runs off the caller's thread; any exception, a failed upload included, is only printed
        // and nothing reports it back.
        TaskRunner.getInstance().submit(() -> {
            try {
                saveAndUploadAvatar(avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private static void saveAndUploadAvatar(Bitmap avatar) {
        // A fresh name of the form avatar-<android id>-<millis>.jpg is built per upload, so the
        // new object never reuses the key of the old one.
        String photoName = buildAvatarFileName();
        String cacheFilePath = getCachePath(photoName);

        File file = new File(cacheFilePath);
        // Removes a leftover file of the same name so the JPEG is written from an empty file.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; an IOException is printed, and the upload
            // below still runs if the file was created.
            avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamReader.closeQuietly(out);
        }

        if (file.exists()) {
            // The old name is read before the profile is updated, so the delete below targets the
            // previous object rather than the one just uploaded.
            String oldPhotoName = AppLiveData.INSTANCE.getProfileData().getValue().getIcon();
            String key = "PinkBirdUserIcons/iOS/" + photoName;
            PutObjectRequest photoRequest = new PutObjectRequest("pb-icon", key, file)
                    .withCannedAcl(CannedAccessControlList.PublicRead);
            getS3Client().putObject(photoRequest);
            // The profile takes the new name and the old file is removed only after the new upload
            // succeeds, so a failed put throws first and keeps the old avatar in place.
            ProfileRepositoryKt.updateAvatar(ProfileRepository.INSTANCE, photoName);
            deleteAvatarAsync(oldPhotoName);
        }
    }

    public static void deleteAvatarAsync(String fileName) {
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteAvatar(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects a bare file name and adds the avatar folder prefix itself.
     */
    private static void deleteAvatar(String filename) {
        String key = "PinkBirdUserIcons/iOS/" + filename;
        DeleteObjectRequest request = new DeleteObjectRequest("pb-icon", key);
        getS3Client().deleteObject(request);
    }

    public static boolean saveNote(String noteKey, String note) {
        // Performs the network call on the calling thread, and S3 failures reach the caller as
        // exceptions.
        return uploadNote(noteKey, note);
    }

    public static String getNoteKey(long entityId) {
        // For entity 42 with session id abc the key is PinkBirdNotes/android/note-abc-42.txt.
        return "PinkBirdNotes/android/" + buildNoteFileName(entityId);
    }

    private static boolean uploadNote(@NonNull String noteKey, String note) {
        // Writing to the cache first gives a local file to upload, and the cached note stays even
        // if the upload throws.
        KeyValueCache.get("cacheNotes").put(noteKey, note);
        File localFile = KeyValueCache.get("cacheNotes").getFile(noteKey);
        if (localFile != null) {
            PutObjectRequest fileRequest = new PutObjectRequest("pb-icon", noteKey, localFile)
                    .withCannedAcl(CannedAccessControlList.Private);
            getS3Client().putObject(fileRequest);
        }
        // Returns true whenever no exception is thrown, whether or not a file was found to upload.
        return true;
    }

    public static void loadNote(String noteKey, AvatarStorage.NoteCallback noteCallback) {
        TaskRunner.getInstance().submit(() -> {
            try {
                // Any failure, including a download error that fetchNote rethrows, reaches the
                // caller through onError.
                fetchNote(noteKey, noteCallback);
            } catch (Exception e) {
                e.printStackTrace();
            if (noteCallback != null) {
                noteCallback.onError();
            }
            }
        });
    }

    private static void fetchNote(String noteKey, AvatarStorage.NoteCallback callback) {
        String note = KeyValueCache.get("cacheNotes").getString(noteKey);
        // A non-empty cached value is returned without any network call; a missing or empty one
        // falls through to a download.
        if (!TextUtils.isEmpty(note)) {
            if (callback != null) {
                callback.onLoaded(note);
            }
            return;
        }
        // A single-space placeholder is cached before the download, so the cache can give a target
        // file for the download to write into; a failed download removes it again.
        KeyValueCache.get("cacheNotes").put(noteKey, " ");
        GetObjectRequest getObjectRequest = new GetObjectRequest("pb-icon", noteKey);
        File localFile = KeyValueCache.get("cacheNotes").getFile(noteKey);
        try {
            getS3Client().getObject(getObjectRequest, localFile);
        } catch (RuntimeException e) {
            KeyValueCache.get("cacheNotes").remove(noteKey);
            throw e;
        }
        if (callback != null) {
            // The callback gets the string re-read from the cache, which now holds the downloaded
            // content.
            if (localFile.exists()) {
                callback.onLoaded(KeyValueCache.get("cacheNotes").getString(noteKey));
            } else {
                callback.onError();
            }
        }
    }

    public static void loadAvatar(final String avatarFilename, final AvatarCallback callback) {
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchAvatar(avatarFilename, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    private static void fetchAvatar(String avatarFilename, AvatarCallback callback) {

        String key = avatarFilename;
        // Names already carrying the prefix are used unchanged; for example avatar-x.jpg becomes
        // the key PinkBirdUserIcons/iOS/avatar-x.jpg.
        if (!avatarFilename.startsWith("PinkBirdUserIcons/iOS/")) {
            // The remote key needs the avatar folder prefix
            key = "PinkBirdUserIcons/iOS/" + avatarFilename;
        }

        // The cache path uses the name as passed in, and an existing cached file is returned
        // without a download.
        File localFile = new File(getCachePath(avatarFilename));
        if (localFile.exists()) {
            if (callback != null) {
                callback.onLoaded(localFile);
            }
            return;
        }
        GetObjectRequest getObjectRequest = new GetObjectRequest("pb-icon", key);
        // Downloads straight into the cache file, so a later call for the same name is served
        // locally.
        getS3Client().getObject(getObjectRequest, localFile);
        if (callback != null) {
            if (localFile.exists()) {
                callback.onLoaded(localFile);
            } else {
                callback.onError();
            }
        }
    }

    public static void deleteRemote(@NonNull String remotePath) {
        // Takes the full remote key as given; no folder prefix is added.
        DeleteObjectRequest request = new DeleteObjectRequest("pb-icon", remotePath);
        getS3Client().deleteObject(request);
    }

    private static String buildAvatarFileName() {
        String filename = "avatar-" + AppUtils.getAndroidId(App.context);
        filename += "-" + System.currentTimeMillis() + ".jpg";

        return filename;
    }

    private static String buildNoteFileName(long entityId) {
        String sessionId = Prefs.getPkSession();
        // A stored session id takes priority; without one the Android id is used, so both forms
        // end in -<entityId>.txt.
        String filename = "note-" + (TextUtils.isEmpty(sessionId) ? AppUtils.getAndroidId(App.context) : sessionId);
        filename += "-" + entityId + ".txt";

        return filename;
    }

    /**
     * Creates the cache folder if needed before returning the path; the file itself is not created
     * here.
     */
    public static String getCachePath(String filename) {
        File path = new File(cacheDir);
        if (!path.exists()) {
            path.mkdirs();
        }

        return cacheDir + File.separator + filename;
    }

    private static AmazonS3Client s3Client;

    private static AmazonS3Client getS3Client() {
        // Built on first use and kept for the process, so changing the endpoint property later
        // does not affect an existing client.
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentials(App.context));
            // The storage endpoint setting (system property) points the client at another server.
            String endpoint = System.getProperty("pinkbird.storage.endpoint");
            if (endpoint != null) {
                s3Client.setEndpoint(endpoint);
                // Path style access puts the bucket name in the URL path instead of the host name.
                s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return s3Client;
    }

    private static CognitoCachingCredentialsProvider getCredentials(Context appContext) {
        String endpoint = System.getProperty("pinkbird.storage.endpoint");
        // The custom identity client is used only when the endpoint property is set at the first
        // call; otherwise the standard constructor below builds the provider.
        if (credentialsProvider == null && endpoint != null) {
            // Same pool and region, with the identity client sent to the storage endpoint setting.
            AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            identityClient.setRegion(Region.getRegion(Regions.US_EAST_1));
            identityClient.setEndpoint(endpoint);
            credentialsProvider = new CognitoCachingCredentialsProvider(appContext.getApplicationContext(), null,
                    "us-east-1:00000000-0000-0000-0000-000000000000", null, null, identityClient, null);
        }
        if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    appContext.getApplicationContext(),
                    "us-east-1:00000000-0000-0000-0000-000000000000",
                    Regions.US_EAST_1
            );
        }
        return credentialsProvider;
    }
}
