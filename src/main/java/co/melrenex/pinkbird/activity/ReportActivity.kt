/*
 * Picks the report page once, when the activity is first created. An empty brief-info list from
 * RecordCache selects the empty page, any entry selects the charts.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.calendar.RecordCache
import co.melrenex.pinkbird.fragment.ReportEmptyFragment
import co.melrenex.pinkbird.fragment.ReportFragment

/**
 * Cycle report: the charts when there is at least one recorded period, else the empty page.
 */
class ReportActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.report_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores whichever page was added first, even if the
        // records have changed since.
        if (savedInstanceState == null) {
            val fragment = if (RecordCache.instance.getBriefInfoList().isEmpty()) ReportEmptyFragment() else ReportFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commit()
        }
    }
}
