/*
 * Edits the profile taken from AppLiveData.profileData. The birthday is kept as milliseconds in
 * birthMillis while editing, with 0 meaning unset, and saved in seconds. Height is stored in whole
 * centimetres but shown and typed in the unit from UnitPrefs. A picked avatar is decoded scaled
 * down, uploaded through AvatarStorage and shown circle-cropped. Save writes the nickname, plus
 * the birthday and height when they are valid, and returns RESULT_OK with "close_main" false.
 */
package co.melrenex.pinkbird.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.room.ProfileRepository
import co.melrenex.pinkbird.room.updateBirthDay
import co.melrenex.pinkbird.room.updateHeight
import co.melrenex.pinkbird.room.updateNickName
import co.melrenex.pinkbird.units.HeightUnit
import co.melrenex.pinkbird.units.UnitPrefs
import co.melrenex.pinkbird.util.AvatarStorage
import co.melrenex.pinkbird.util.BitmapUtils
import co.melrenex.pinkbird.util.UiUtils
import co.melrenex.pinkbird.util.formatFloat
import co.melrenex.pinkbird.util.toMillis
import co.melrenex.pinkbird.view.GImageView
import java.util.Calendar

/**
 * Profile screen (Me -> user info, request 108): avatar from a picked image, nickname, birthday
 * and height in the chosen height unit (stored in centimetres). Save returns "close_main"=false
 * to MeFragment: nothing here needs the main screen closed.
 */
class SettingActivity : BaseActivity() {

    /**
     * Milliseconds; 0 means no birthday, which leaves the label unchanged and skips the birthday
     * on save.
     */
    private var birthMillis: Long = 0

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.setting_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val profile = AppLiveData.profileData.value
        val avatarView = findViewById<GImageView>(R.id.ivSettingAvatar)!!
        UiUtils.loadImage(this, avatarView, AVATAR_SIZE, profile?.icon, R.drawable.img_profile)
        avatarView.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_PICK_AVATAR)
        }

        findViewById<EditText>(R.id.etSettingNickname)!!.setText(profile?.nickname)

        // The stored birth value is converted here to milliseconds; saveProfile divides by 1000 to
        // store it again.
        birthMillis = (profile?.birth ?: 0L).toMillis()
        showBirthday()
        findViewById<TextView>(R.id.tvSettingBirthday)!!.setOnClickListener { pickBirthday() }

        val heightUnit = UnitPrefs.heightUnit
        findViewById<TextView>(R.id.tvSettingHeightUnit)!!.text = heightUnit.label
        val heightCm = profile?.height ?: 0
        // A missing or zero height leaves the field empty rather than showing 0.
        if (heightCm > 0) {
            // The centimetre value is shown in feet only when that unit is chosen, then formatted
            // with one decimal.
            val height = if (heightUnit == HeightUnit.FEET) HeightUnit.CM.withFactor(heightCm.toFloat()).toFeet().value else heightCm.toFloat()
            findViewById<EditText>(R.id.etSettingHeight)!!.setText(height.formatFloat(1))
        }

        findViewById<Button>(R.id.btnSettingSave)!!.setOnClickListener { saveProfile() }
    }

    private fun showBirthday() {
        if (birthMillis > 0) {
            findViewById<TextView>(R.id.tvSettingBirthday)!!.text =
                    DateUtils.formatDateTime(this, birthMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        }
    }

    private fun pickBirthday() {
        val calendar = Calendar.getInstance()
        // With no birthday the picker opens on today's date.
        if (birthMillis > 0) {
            calendar.timeInMillis = birthMillis
        }
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val picked = Calendar.getInstance()
            // Clearing zeroes the time fields, so the birthday is midnight of the picked day in
            // the default time zone.
            picked.clear()
            picked.set(year, month, dayOfMonth)
            birthMillis = picked.timeInMillis
            showBirthday()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun saveProfile() {
        // The nickname is always saved, trimmed, even when it is empty.
        ProfileRepository.updateNickName(findViewById<EditText>(R.id.etSettingNickname)!!.text.toString().trim())
        if (birthMillis > 0) {
            // Stored in seconds: 1,500,000,000,000 ms is saved as 1,500,000,000.
            ProfileRepository.updateBirthDay(birthMillis / 1000)
        }
        // Text that does not parse gives null and leaves the stored height unchanged; zero and
        // negative values are skipped too.
        val height = findViewById<EditText>(R.id.etSettingHeight)!!.text.toString().toFloatOrNull()
        if (height != null && height > 0) {
            // Feet are converted back to centimetres and rounded, so a height worth 167.6 cm is
            // stored as 168.
            val heightCm = if (UnitPrefs.heightUnit == HeightUnit.FEET) HeightUnit.FEET.withFactor(height).toCentimeters().value else height
            ProfileRepository.updateHeight(Math.round(heightCm))
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("close_main", false))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK && uri != null) {
            // An image that cannot be decoded returns early, so nothing is uploaded and the avatar
            // stays as it was.
            val bitmap = decodeAvatar(uri) ?: return
            AvatarStorage.uploadAvatar(bitmap)
            findViewById<GImageView>(R.id.ivSettingAvatar)!!.setImageBitmap(BitmapUtils.circleCrop(bitmap))
        }
    }

    /**
     * Decodes the picked image scaled down near AVATAR_SIZE, then crops it to a square of that size.
     */
    private fun decodeAvatar(uri: Uri): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The first pass reads only the image size; the stream is then used up, so a second stream
        // is opened below for the real decode.
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, AVATAR_SIZE, AVATAR_SIZE)
        options.inJustDecodeBounds = false
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
        // Returns a square AVATAR_SIZE bitmap; onActivityResult circle-crops it only for display.
        return BitmapUtils.centerCropScale(bitmap, AVATAR_SIZE, AVATAR_SIZE)
    }

    companion object {
        private const val REQUEST_PICK_AVATAR = 1
        /**
         * Side in pixels, used both for the sample size and for the final square crop.
         */
        private const val AVATAR_SIZE = 256
    }
}
