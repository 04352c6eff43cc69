/*
 * Sends a feedback email. sendFeedbackEmail builds a send intent, asks writeBackupFile for a
 * diagnostics file and attaches it through a FileProvider URI when one is produced.
 * writeBackupFile serialises the JSON from buildDiagnosticsJson into app storage. Failures while
 * writing the file are caught so the mail still goes out without an attachment, and any other
 * failure aborts the send silently. The intent targets one mail app package when it is installed
 * and otherwise opens a chooser.
 */
package co.melrenex.pinkbird.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.room.RecordsRepository
import com.google.gson.JsonObject
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.io.File
import java.io.FileOutputStream

class FeedbackHelper {
    companion object {
        fun sendFeedbackEmail(context: Context){
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "vnd.android.cursor.dir/email"
                val to = arrayOf("feedback@support.example")
                intent.putExtra(Intent.EXTRA_EMAIL, to)

                var backupLocation: String? = null
                // A failure here leaves backupLocation null, so the email is still sent, just
                // without an attachment.
                try {
                    backupLocation = FeedbackHelper.writeBackupFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // writeBackupFile returns null when the written file is 10 bytes or smaller, which
                // also skips the attachment.
                if (backupLocation != null && backupLocation.isNotBlank()) {
                    // The authority must match a FileProvider declared for this package whose
                    // paths cover the backup directory; otherwise getUriForFile throws and the
                    // outer catch cancels the whole send.
                    val backupFileUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(backupLocation))
                    // Without this flag the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(Intent.EXTRA_STREAM, backupFileUri)
                }

                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.suggestion_feedback))
                // When that package is installed, the intent goes straight to it; otherwise the
                // user picks a client from a chooser.
                if (isPackageInstalled(context, "com.google.android.gm")) {
                    intent.`package` = "com.google.android.gm"
                    context.startActivity(intent)
                } else {
                    context.startActivity(
                        Intent.createChooser(intent, "choose an Email client:"))
                }

            } catch (e: Exception) {
                // Every error, including no activity being able to handle the intent, is only
                // printed, so the user gets no feedback.
                e.printStackTrace()
            }
        }

        /**
         * getPackageInfo throws NameNotFoundException for packages that are not installed, which
         * is turned into false; other exceptions propagate.
         */
        private fun isPackageInstalled(context: Context, packagename: String): Boolean {
            val pm = context.packageManager
            return try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        }

        /**
         * Uses the app-specific external files directory when external storage is mounted and the
         * internal files directory otherwise, in both cases inside a "backup" subdirectory.
         */
        private fun writeBackupFile(): String? {
            val backupDirectory: String = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                App.context.getExternalFilesDir(null).toString() + File.separator + "backup"
            } else {
                App.context.filesDir.toString() + File.separator + "backup"
            }

            val myDir = File(backupDirectory)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }

            val backupLocation = backupDirectory + File.separator + "additionalInfo.pbData"
            val backupFile = File(backupLocation)
            // Removing any earlier file ensures its contents come only from this call.
            if (backupFile.exists())
                backupFile.delete()

            backupFile.createNewFile()
            val fOut = FileOutputStream(backupFile)
            // use closes the stream even when the write throws; the exception then reaches
            // sendFeedbackEmail's inner catch.
            fOut.use {
                val crashInfo = buildDiagnosticsJson()
                // Kotlin's toByteArray encodes as UTF-8.
                fOut.write(crashInfo.toByteArray())
            }
            return if (backupFile.length() > 10) backupLocation else null
        }

        /**
         * Builds three nested objects: userInfo, appInfo and deviceInfo. Each is filled inside its
         * own try and attached in finally, so an exception keeps the fields added before it and
         * the later sections still run.
         */
        private fun buildDiagnosticsJson(): String {

            val diagnosticsJson = JsonObject()

            val userInfo = JsonObject()
            try {
                userInfo.addProperty("user-acLogin-account", Prefs.getLoginAccount())
                // The integer preference values are stored as strings.
                userInfo.addProperty("user-acLogin-type", Integer.toString(Prefs.getLoginType()))
                userInfo.addProperty("user-id", Integer.toString(Prefs.getUserId()))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                diagnosticsJson.add("userInfo", userInfo)

            }

            val appInfo = JsonObject()
            try {
                val pInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)

                appInfo.addProperty("app-version", pInfo.versionName)
                appInfo.addProperty("app-version-code", Integer.toString(pInfo.versionCode))
                appInfo.addProperty("app-language", Prefs.getAppLang())
                // Stores the CalendarDay's hashCode for the launch time instead of the raw
                // timestamp value.
                appInfo.addProperty("first-launch-app", Integer.toString(CalendarDay.from(Prefs.getAppLaunchTime()).hashCode()))
                val updateTime = AppUtils.getLastUpdateTime()
                // The update time is included only when it is positive.
                if (updateTime > 0) {
                    appInfo.addProperty("update-app-time", Integer.toString(CalendarDay.from(updateTime).hashCode()))
                }

                // Predicted values come from RecordCache, while the setting values below come from
                // the profile LiveData and fall back to 0 when no profile is loaded.
                appInfo.addProperty("app-predict-loc", Integer.toString(RecordCache.instance.cycleLength))
                appInfo.addProperty("app-predict-lop", Integer.toString(RecordCache.instance.periodLength))
                val loc = AppLiveData.profileData.value?.loc?:0
                appInfo.addProperty("app-setting-loc", Integer.toString(loc))
                val lop = AppLiveData.profileData.value?.lop?:0
                appInfo.addProperty("app-setting-lop", Integer.toString(lop))

                appInfo.addProperty("records-count", Integer.toString(RecordsRepository.getRecordsCount()))

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                diagnosticsJson.add("appInfo", appInfo)
            }

            val deviceInfo = JsonObject()
            try {
                deviceInfo.addProperty("device-id", AppUtils.getAndroidId(App.context))
                deviceInfo.addProperty("Board", Build.BOARD)
                deviceInfo.addProperty("Brand", Build.BRAND)
                deviceInfo.addProperty("Device", Build.DEVICE)
                deviceInfo.addProperty("Model", Build.MODEL)
                deviceInfo.addProperty("Product", Build.PRODUCT)

                // The key text, including trailing spaces and colons, is written exactly as given,
                // so anything reading the file has to match it literally.
                deviceInfo.addProperty("Build release ", Build.VERSION.RELEASE + ", Inc: '" + Build.VERSION.INCREMENTAL + "'")
                deviceInfo.addProperty("Display build: ", Build.DISPLAY)
                deviceInfo.addProperty("Finger print: ", Build.FINGERPRINT)
                deviceInfo.addProperty("Build ID: ", Build.ID)
                // Unlike appInfo, the numeric device and display values here are added as JSON
                // numbers, not strings.
                deviceInfo.addProperty("Api level: ", Build.VERSION.SDK_INT)

                val metrics = App.context.getResources().getDisplayMetrics()

                deviceInfo.addProperty("density: ", metrics.density)
                deviceInfo.addProperty("densityDpi: ", metrics.densityDpi)
                deviceInfo.addProperty("scaledDensity: ", metrics.scaledDensity)
                deviceInfo.addProperty("xdpi: ", metrics.xdpi)
                deviceInfo.addProperty("ydpi: ", metrics.ydpi)
                deviceInfo.addProperty("heightPixels: ", metrics.heightPixels)
                deviceInfo.addProperty("widthPixels: ", metrics.widthPixels)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                diagnosticsJson.add("deviceInfo", deviceInfo)

            }

            return diagnosticsJson.toString()
        }
    }
}
