/*
 * Edits one reminder chosen by the integer "id" extra and saves it as it changes. onCreate looks
 * the reminder up in AppLiveData's list or builds a preset one, marks it enabled, copies its first
 * time entry into remindTime and fills the time label, text field and hour/minute picker from it.
 * The picker's save button, onPause and the end of onCreate all call saveRemind, which replaces
 * the reminder's time list with remindTime and hands the object to RemindInsertOrUpdater on the io
 * scheduler. Text typed in the field reaches editingRemind only through saveContentToRemind, which
 * runs in onPause.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.local.model.RemindTime
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.createPresetRemind
import co.melrenex.pinkbird.local.model.findRemindByUid
import co.melrenex.pinkbird.local.model.timeList
import co.melrenex.pinkbird.local.model.getTitleOrDefault
import co.melrenex.pinkbird.util.AppUtils
import co.melrenex.pinkbird.util.KeyboardUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_remind.*

/**
 * 编辑提醒
 */
class RemindEditActivity : BaseActivity() {
  // Working copy of the edited time; the picker writes hour and min into it, while day keeps the
  // value copied in onCreate.
  private var remindTime = RemindTime()
  private var remindId: Int = -1
  private var content: String? = null
  private lateinit var editingRemind: UserRemind

  override fun getLayoutId(): Int {
    return R.layout.activity_edit_remind
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    toolbarTitleTv.text = intent.getStringExtra("title")
    remindId = intent.getIntExtra("id", -1)

    // A missing extra yields -1 and fails here with IllegalArgumentException, before any view is
    // filled.
    require(remindId >= 0) { "the id not supported" }

    editingRemind = AppLiveData.remindsData.value.findRemindByUid(remindId) ?: createPresetRemind(remindId)
    editingRemind.enable = true

    // Assumes the found or preset reminder has at least one time entry; only the first is edited,
    // and any others are dropped when saveRemind replaces the list.
    remindTime.hour = editingRemind.timeList[0].hour
    remindTime.min = editingRemind.timeList[0].min
    remindTime.day = editingRemind.timeList[0].day

    // Both values are zero padded, so hour 7 and minute 5 go into text_min_hour as "07" and "05".
    tvRemindTime.text = getString(
        R.string.text_min_hour,
        AppUtils.formatLocalized("%02d", remindTime.hour),
        AppUtils.formatLocalized("%02d", remindTime.min)
    )
    val text = getTitleOrDefault(remindId, editingRemind.content)
    etRemindContent.setText(text)

    if (!TextUtils.isEmpty(etRemindContent.text)) {
      etRemindContent.setSelection(etRemindContent.text.length)
    }
    // Picker labels are plain indices, so the selected index of column 0 is the hour (0 to 23) and
    // of column 1 the minute (0 to 59).
    val hours = Array(24) { "$it" }
    val minutes = Array(60) { "$it" }
    pvRemindTimePickView?.setPickerData(0, hours, remindTime.hour)
    pvRemindTimePickView?.setPickerData(1, minutes, remindTime.min)
    pvRemindTimePickView?.setOnSaveClickListener(onSaveClickListener)

    etRemindContent?.apply {
      // Deferred so the gravity check runs after the text has been laid out; before layout
      // lineCount is 0.
      postDelayed({
        refreshContentGravity()
      }, 100)

      addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(
          s: CharSequence,
          start: Int,
          before: Int,
          count: Int
        ) {
          refreshContentGravity()
        }

        override fun afterTextChanged(s: Editable) {
        }
      })

      setOnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
          if (pvRemindTimePickView.isExpanded) {
            pvRemindTimePickView.collapse()
          }
        }
      }
    }

    bindClickListeners()

    // Persists at once, so opening the screen stores the reminder as enabled even if nothing is
    // changed.
    saveRemind()
  }

  // Multi-line content is left aligned, a single line is aligned to the end
  private fun refreshContentGravity() {
    if (etRemindContent?.lineCount!! >= 2) {
      etRemindContent?.gravity = Gravity.LEFT
    } else {
      etRemindContent?.gravity = Gravity.END
    }
  }

  private fun bindClickListeners() {
    viewBlank.setOnClickListener(this::onClick)
    vgRemindTimeContainer.setOnClickListener(this::onClick)
    vgRemindContentContainer.setOnClickListener(this::onClick)
  }

  private val onSaveClickListener = View.OnClickListener {
    remindTime.hour = pvRemindTimePickView.getPickerSelected(0)
    remindTime.min = pvRemindTimePickView.getPickerSelected(1)
    runOnUiThread {
      tvRemindTime.text = getString(
          R.string.text_min_hour,
          AppUtils.formatLocalized("%02d", remindTime.hour),
          AppUtils.formatLocalized("%02d", remindTime.min)
      )
    }
    saveRemind()
  }

  fun onClick(view: View) {
    when (view.id) {
      R.id.viewBlank -> {
        etRemindContent.clearFocus()
        KeyboardUtils.hideKeyboard(this, etRemindContent)
      }
      R.id.vgRemindTimeContainer -> {
        if (pvRemindTimePickView.isExpanded) {
          pvRemindTimePickView.collapse()
        } else {
          pvRemindTimePickView.expand()
        }

        etRemindContent.clearFocus()
        KeyboardUtils.hideKeyboard(this, etRemindContent)
      }
    }
  }

  override fun onPause() {
    super.onPause()

    saveContentToRemind()
    saveRemind()
  }

  private fun saveContentToRemind() {
    // An empty field falls back to the default message for ids 0 to 4; any other id stores the
    // empty string.
    content = etRemindContent.text.toString()
    if (TextUtils.isEmpty(content)) {
      content = when (remindId) {
        0 -> getString(R.string.text_msg_period_start)
        1 -> getString(R.string.text_msg_period_end)
        2 -> getString(R.string.text_msg_ovulation_start)
        3 -> getString(R.string.text_msg_ovulation_day)
        4 -> getString(R.string.text_msg_ovulation_end)
        else -> content
      }
    }
    editingRemind.content = content!!
  }

  private fun saveRemind() {
    // Each call sends the whole reminder, with its text as of the last saveContentToRemind.
    editingRemind.timeList = listOf(remindTime)
    Observable.just(editingRemind)
        .observeOn(Schedulers.io())
        .subscribe(RemindInsertOrUpdater)
  }
}
