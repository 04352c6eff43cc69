/*
 * Editor for a drug-taking reminder. It loads the reminder with uid 5 from
 * AppLiveData.remindsData, or creates a preset one, then enables it and shows it through
 * DrugRemindAdapter. The same object is saved once after setup and again on every onPause.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.adapter.DrugRemindAdapter
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.local.model.createPresetRemind
import co.melrenex.pinkbird.local.model.findRemindByUid
import co.melrenex.pinkbird.room.RemindsRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_drug_remind.*

class DrugRemindEditActivity : BaseActivity() {

    // Assigned in setupRemindList from onCreate, which must run before onPause reads it.
    private lateinit var drugTakenRemind: UserRemind

    public override fun getLayoutId() = R.layout.activity_edit_drug_remind

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRemindList()
    }

    private fun setupRemindList() {
        toolbarTitleTv.text = intent.getStringExtra("title")
        drugTakenRemind = AppLiveData.remindsData.value.findRemindByUid(5) ?: createPresetRemind(5)
        drugTakenRemind.enable = true
        val adapter = DrugRemindAdapter(activityContext, drugTakenRemind)
        val layoutManager = LinearLayoutManager(activityContext).apply {
            isAutoMeasureEnabled = true
        }
        rvDrugTimes?.setHasFixedSize(true)
        rvDrugTimes?.layoutManager = layoutManager
        rvDrugTimes?.adapter = adapter
        saveRemindContent()
    }

    override fun onPause() {
        super.onPause()
        saveRemindContent()
    }

    private fun saveRemindContent() {
        // Blank content gets the default take-drug text. Null content is left as it is, because
        // null?.isBlank() is not true.
        if (drugTakenRemind.content?.isBlank() == true) {
            drugTakenRemind.content = getString(R.string.text_msg_take_drug)
        }
        // observeOn moves the subscriber onto the io scheduler, so the repository write runs off
        // the main thread.
        Observable.just(drugTakenRemind).observeOn(Schedulers.io()).subscribe { RemindsRepository.insertOrUpdate(it) }
    }
}
