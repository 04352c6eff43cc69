/*
 * Edits the free-text note for the current record; the record's note field holds a value that
 * NoteCache turns into text and that NoteCache.saveNote replaces. onCreate shows the date, wires
 * the field and the hide-keyboard button, then loads the stored text or opens the keyboard for an
 * empty note. The text watcher sets textChanged, and both onPause and the hide button call
 * saveNote while it is set. saveNote updates NoteCache and the record, saves it in memory and
 * asynchronously to RecordsRepository, then posts id 128 to two AppLiveData values.
 */
package co.melrenex.pinkbird.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.RecordsTracker
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.application.UserDataManager
import co.melrenex.pinkbird.local.model.UserRecord
import co.melrenex.pinkbird.local.model.toEpochMillis
import co.melrenex.pinkbird.room.RecordsRepository
import co.melrenex.pinkbird.util.NoteCache

import com.prolificinteractive.materialcalendarview.CalendarDay

import kotlinx.android.synthetic.main.activity_edit_notes.*
import kotlinx.android.synthetic.main.layout_edit_note_title_toolbar.*

/**
 * 文本记录编辑界面
 *
 */
class TextNotesEditActivity : BaseActivity() {

    // Set by any text edit, cleared once the stored note is loaded into the field, and checked in
    // onPause and hideKeyboardAndUnfocus.
    private var textChanged = false
    private var resumed = false
    // Set only after the delayed keyboard request runs; it stops onResume from asking again.
    private var keyboardShown = false

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_notes
    }

    override fun getToolbarLayoutId(): Int {
        return R.layout.layout_edit_note_title_toolbar
    }

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.notes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if there is no current record, so the screen must open with one set.
        val userRecord: UserRecord = UserDataManager.currentRecord!!
        // Shows weekday, date and year, formatted for the device locale, from the record's epoch
        // millis.
        tvNotesDate.text =
            DateUtils.formatDateTime(
                this,
                userRecord.toEpochMillis(),
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_WEEKDAY
            )
        tvRightActionBtn.setOnClickListener {
            // 点击右上角按钮收起键盘并取消输入框焦点
            hideKeyboardAndUnfocus()
        }
        etNoteContent.setOnClickListener {
            //点击输入框获取焦点并出现光标
            etNoteContent.requestFocus()
            // An invisible cursor means the field was in its unfocused display state, so the caret
            // is moved to the end of the existing text; an empty field needs no move.
            if (!etNoteContent.isCursorVisible) {
                // 光标未显示时，将光标移到文本末尾
                val length = etNoteContent.text?.length ?: 0
                if (length > 0) {
                    etNoteContent.setSelection(length)
                }
            }
            etNoteContent.isCursorVisible = true
            // 输入框获取焦点的时候显示右上角收起键盘
            if (etNoteContent.text.isNotEmpty()) {
                tvRightActionBtn.visibility = View.VISIBLE
            }
        }
        addNoteTextWatcher()

        // 初始化的时候默认文本域不获取焦点，且右上角按钮不显示
        tvRightActionBtn.requestFocus()
        etNoteContent.clearFocus()
        etNoteContent.isCursorVisible = false

        // 填入初始化的灵感录文本
        loadNote(UserDataManager.currentRecord!!)

        // Done after loadNote, so the button starts hidden even when loadNote focused the field.
        tvRightActionBtn.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // keyboardShown stays false until the delayed request runs, so a resume before that asks
        // again; showKeyboardDelayed does nothing when a note is stored.
        if (!keyboardShown) {
            showKeyboardDelayed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Saving here covers leaving the screen without tapping the hide button.
        if (textChanged) {
            saveNote(etNoteContent.text.toString())
        }
    }

    private fun hideKeyboardAndUnfocus() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etNoteContent.windowToken, 0)
        etNoteContent.clearFocus()
        etNoteContent.isCursorVisible = false
        tvRightActionBtn.requestFocus()
        // Posted so the button is hidden on a later main-thread pass, after the focus moves above.
        tvRightActionBtn.post {
            tvRightActionBtn.visibility = View.INVISIBLE
        }
        if (textChanged) {
            saveNote(etNoteContent.text.toString())
            // Reset here (and when the note loads); onPause saves but leaves it set, so later
            // pauses save again.
            textChanged = false
        }
    }

    private fun loadNote(userRecord: UserRecord) {
        // 用户是否已经有灵感录内容了
        if (userRecord.note.isBlank()) {
            etNoteContent.requestFocus()
            etNoteContent.isCursorVisible = true
            showKeyboardDelayed()
        } else {
            NoteCache.fetchNote(
                userRecord.note,
                object : NoteCache.ResultCallback2 {
                    override fun onResult(content: String) {
                        // The result is applied through runOnUiThread, so the view changes run on
                        // the main thread whichever thread calls back.
                        runOnUiThread {
                            etNoteContent.clearFocus()
                            etNoteContent.isCursorVisible = false
                            // The cursor is hidden before setText, so the watcher's
                            // afterTextChanged does not show the button; setText still fires
                            // onTextChanged, which sets textChanged.
                            etNoteContent.setText(content)
                            // The loaded note is no edit, so leaving now saves nothing.
                            textChanged = false
                        }
                    }
                })
        }
    }

    private fun showKeyboardDelayed() {
        val userRecord = UserDataManager.currentRecord!!
        if (userRecord.note.isEmpty()) {
            etNoteContent.requestFocus()
            etNoteContent.isCursorVisible = true
            // Runs 200 ms later on the main thread, and keyboardShown is set only at that point.
            etNoteContent.postDelayed({
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etNoteContent, 0)
                keyboardShown = true
            }, 200L)
        }
    }

    private fun addNoteTextWatcher() {
        etNoteContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button appears only for non-empty text while the field is in editing state;
                // deleting all text does not hide it.
                if (s != null && s.length > 0) {
                    if (etNoteContent.isCursorVisible) {
                        tvRightActionBtn.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change sets the flag, including text set by code.
                textChanged = true
            }

        })
    }

    fun saveNote(content: String) {
        val userRecord: UserRecord = UserDataManager.currentRecord!!
        val currentLen = userRecord.note.length
        // Neither stored nor typed text means no tracking and no save. Stored empty with new text
        // creates a note, stored text with an empty field deletes it, and otherwise the note is
        // replaced.
        if (currentLen == 0 && content.isEmpty()) {
            return
        }
        // 记录文本记录的添加
        AppInitializer.trackEvent(2268)
        var editItemId =
            if (intent.extras?.get("edit_item_id") is Int) {
                intent.extras!!.getInt("edit_item_id")
            } else {
                0
            }
        RecordsTracker.logPageWithSource(this, "Page_EditRecords_Notes_Log", editItemId)
        // 如果输入框为空串
        if (content.isEmpty() && userRecord.note.isNotEmpty()) {
            NoteCache.deleteNote(userRecord.note)
            userRecord.note = ""
        } else {
            // NoteCache.saveNote gets the old note value, the new text and the date, and its
            // return becomes the record's note.
            userRecord.note =
                NoteCache.saveNote(userRecord.note, content, userRecord.date)
        }

        val calendarDay = CalendarDay.from(userRecord.date)
        // The in-memory store is updated right away, while the database write below happens later
        // on an IO thread.
        UserDataManager.saveRecord(calendarDay, userRecord)
        // 将data更新到sqlite数据库
        persistRecord(userRecord)

        // postValue delivers the value to observers on the main thread, so saveNote may be called
        // from any thread.
        AppLiveData.invalidatedEditId.postValue(128)
        AppLiveData.editedItemId.postValue(128)
    }


    private object NotesRecordSaver : io.reactivex.functions.Consumer<UserRecord> {
        override fun accept(t: UserRecord?) {
            t?.run { RecordsRepository.insertOrUpdate(t) }
        }
    }

    private fun persistRecord(record: UserRecord) {
        // just emits the record once and completes; observeOn runs NotesRecordSaver on the io
        // scheduler, which skips a null record.
        io.reactivex.Observable.just(record).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(NotesRecordSaver)
    }
}
