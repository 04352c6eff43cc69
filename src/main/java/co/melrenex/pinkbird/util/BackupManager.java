/*
 * Saves and restores the user's profile, reminders and cached records as a JSON file in an
 * app-specific backup folder. buildBackupData serializes these into inner JSON, together with the
 * login account, login type and device id. It Base64-encodes that JSON and pairs it with an MD5 of
 * the Base64 text in an outer object, which writeBackup writes with Gson. parseBackup reverses
 * this and yields the inner data only when the stored and recomputed MD5 agree. A snapshot under a
 * fixed file name is rewritten only while change records exist, and it is restored through
 * UserDataManager.
 */
package co.melrenex.pinkbird.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.bean.BackupInnerData;
import co.melrenex.pinkbird.bean.BackupOuterData;
import co.melrenex.pinkbird.calendar.RecordCache;
import co.melrenex.pinkbird.local.model.ChangeRecord;
import co.melrenex.pinkbird.room.AppDatabase;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.List;

public class BackupManager {
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * 写入备份文件并返回该文件 <br/>
     * 备份到本地备份目录
     */
    public static File getBackupFile() {
        // A null name makes writeBackup build a new timestamped file name, so each call creates a
        // separate backup file.
        return writeBackup(null);
    }

    /**
     * 如果有更改记录，则重新写入数据快照
     */
    public static void createSnapshotIfChanged() {
        // Pending change records in the Room database show whether the snapshot is out of date; a
        // null or empty list leaves the existing snapshot untouched.
        List<ChangeRecord> changeList = AppDatabase.Companion.getInstance(App.context).changesDao().get();
        if (changeList != null && changeList.size() > 0) {
            // The fixed name means each snapshot overwrites the previous one.
            writeBackup("data-snapshot.pinkbirddata");
        }
    }

    /**
     * 判断是否有数据快照
     */
    public static boolean hasSnapshot() {
        try {
            String filePath = getBackupPath("data-snapshot.pinkbirddata");
            File file = new File(filePath);
            // A file of 10 bytes or fewer counts as no snapshot; an exception while resolving the
            // path also yields false.
            if (!file.exists() || file.length() <= 10) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从数据快照恢复用户数据
     */
    public static void restoreSnapshot() {
        try {
            String filePath = getBackupPath("data-snapshot.pinkbirddata");
            File file = new File(filePath);

            FileInputStream inputStream = new FileInputStream(file);
            String content = FileUtils.readFile(inputStream);
            BackupInnerData backupData = readBackup(content);
            // parseBackup returns null on malformed content or an MD5 mismatch, so only a verified
            // backup reaches restoreUserData; I/O errors are caught and printed.
            if (isValidBackup(backupData)) {
                Log.d("pinkBird::", "PbBackupManager.restoreFromSnapshotData restore user data");
                UserDataManager.INSTANCE.restoreUserData(backupData, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * boolean 备份数据是否有效
     */
    private static boolean isValidBackup(BackupInnerData backupData) {
        if (backupData != null) {
            backupData.getExtraInfo();
            return true;
        }
        return false;
    }

    private static File writeBackup(String backupFileName) {
        BackupOuterData backupData = buildBackupData();
        File fp = null;
        try {
            // Empty names resolve to "<account prefix>-backdata-<timestamp>.pinkbirddata", so a
            // login of "abc@host" gives "abc-backdata-" followed by the timestamp.
            fp = new File(getBackupPath(TextUtils.isEmpty(backupFileName) ? buildBackupFileName(null) : backupFileName));
            // An earlier file of the same name is removed before writing starts.
            if (fp.exists()) {
                fp.delete();
            }
            Writer writer = new FileWriter(fp);
            AppUtils.getGson().toJson(backupData, writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fp;
    }

    private static BackupOuterData buildBackupData() {

        BackupInnerData innerData = new BackupInnerData();
        innerData.setProfile(AppLiveData.INSTANCE.getProfileData().getValue());
        innerData.setAlerts(AppLiveData.INSTANCE.getRemindsData().getValue());
        innerData.setRecords(RecordCache.instance.getRecords());
        innerData.extraInfo = new BackupInnerData.ExtraBackupInfo();
        innerData.extraInfo.setLoginAccount(Prefs.getLoginAccount());
        innerData.extraInfo.setLoginType(Prefs.getLoginType());
        innerData.extraInfo.setUUID(AppUtils.getAndroidId(App.context));
        // The MD5 is taken over the Base64 text, not the raw JSON, and parseBackup recomputes it
        // over that same stored text, so both sides must hash the identical string. Base64.DEFAULT
        // inserts line breaks, and these become part of the hashed text.
        String data = Base64.encodeToString(AppUtils.getGson().toJson(innerData, BackupInnerData.class).getBytes(utf8Charset), Base64.DEFAULT);
        String md5 = Md5Util.md5(data);
        BackupOuterData dataContent = new BackupOuterData();
        dataContent.setData(data);
        dataContent.setMD5(md5);
        return dataContent;
    }

    private static String buildBackupFileName(String backupFileName) {
        if (TextUtils.isEmpty(backupFileName)) {
            String accountPrefix = getAccountPrefix();
            if (TextUtils.isEmpty(accountPrefix)) {
                accountPrefix = "pinkBird";
            }
            // The timestamp format comes from DateFormatter, so file names sort and differ by
            // whatever precision it gives.
            String timeStamp = DateFormatter.format(CalendarUtils.getInstance());
            return accountPrefix + "-backdata-" + timeStamp + ".pinkbirddata";
        } else {
            return backupFileName;
        }
    }

    private static String getBackupPath(String backupFileName) {
        String backupDir;
        // 外部存储可用时使用外部应用目录，否则使用内部目录
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            backupDir = App.context.getExternalFilesDir(null) + File.separator + "backup";
        } else {
            backupDir = App.context.getFilesDir() + File.separator + "backup";
        }

        File mediaDir = new File(backupDir);
        if (!mediaDir.exists()) {
            // The folder is created on every lookup, so callers can open a file under the returned
            // path straight away.
            mediaDir.mkdirs();
        }
        return (backupDir + File.separator + backupFileName);
    }

    private static String getAccountPrefix() {
        String account = Prefs.getLoginAccount();
        if (!TextUtils.isEmpty(account)) {
            int i = account.indexOf("@");
            // Only an "@" after at least one character yields a prefix; "@host" or a name without
            // "@" gives null, and the caller falls back to "pinkBird".
            if (i > 0) {
                return account.substring(0, i);
            }
        }
        return null;
    }

    /**
     * 读取备份 <br/>
     * 如果解析出错或者md5值不等，则认为是无效的备份数据
     */

    public static BackupInnerData readBackup(String backupContent) {
        return parseBackup(backupContent);
    }

    /**
     * 解析备份 <br/>
     * 如果解析出错或者md5值不等，则认为是无效的备份数据
     */
    private static BackupInnerData parseBackup(String fileContent) {
        BackupInnerData backup = null;
        try {
            BackupOuterData dataContent = AppUtils.getGson().fromJson(fileContent, BackupOuterData.class);
            String backupDataMD5 = dataContent.getMD5();
            String md5 = Md5Util.md5(dataContent.getData()).toLowerCase();
            // Both hashes are lowercased, so a hash stored in upper case still matches. A null MD5
            // or data field throws, is caught below, and results in null.
            if (TextUtils.equals(md5, backupDataMD5.toLowerCase())) {
                String data = new String(Base64.decode(dataContent.getData(), Base64.DEFAULT), utf8Charset);
                backup = AppUtils.getGson().fromJson(data, BackupInnerData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backup;
    }

}
