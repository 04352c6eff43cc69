/*
 * Runs a three-page setup guide in a ViewPager: period length, then cycle length, then period
 * start date. PagesAdapter supplies the pages and the indicator follows the pager. execute(), from
 * Action, moves forward one page. Both the back arrow and the system back button go through
 * goToPreviousPage. That method first tries to pop the fragment back stack, then steps the pager
 * back, and leaves the screen only from the first page.
 */
package co.melrenex.pinkbird.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.base.Action
import co.melrenex.pinkbird.fragment.CycleLengthGuidePage
import co.melrenex.pinkbird.fragment.PeriodLengthGuidePage
import co.melrenex.pinkbird.fragment.SetupPeriodStartFragment
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity(), Action {
    companion object {
        /**
         * Must match the positions getItem handles, because getItem returns null for any position
         * beyond 2.
         */
        val pageCount = 3
    }
    public override fun getLayoutId() = R.layout.activity_guide

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.visibility = View.GONE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        vpGuide.adapter = PagesAdapter(supportFragmentManager)
        vpIndicator.setViewPager(vpGuide)
        vpGuide.addOnPageChangeListener(PageChangeListener())
        ivBack.setOnClickListener {
            goToPreviousPage()
        }
        AppInitializer.trackEvent(1111)
        // onCreate already runs on the main thread, so runOnUiThread runs this block at once
        // rather than queuing it.
        runOnUiThread {
            vpGuide.offscreenPageLimit = 1
        }
    }

    override fun execute() {
        vpGuide.setCurrentItem(vpGuide.currentItem + 1, true)
    }

    override fun onBackPressed() {
        goToPreviousPage()
    }

    // Example with state not saved and an empty back stack: on page 2 the pager moves to page 1,
    // and on page 0 the activity's own back handling runs.
    private fun goToPreviousPage() {
        val fm = supportFragmentManager
        val stateSaved = fm.isStateSaved
        if (stateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // ONLY return immediately if the state is saved on the old version.
            return
        }
        // With a saved state the back stack is left alone and only the pager moves back.
        val popped = !stateSaved && fm.popBackStackImmediate()
        if (!popped) {
            if (vpGuide.currentItem != 0) {
                vpGuide.currentItem = vpGuide.currentItem - 1
            } else {
                super.onBackPressed()
            }
        }
    }

    private inner class PagesAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
         * position yet, so a page is not rebuilt on every swipe.
         */
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                0 -> PeriodLengthGuidePage()
                1->CycleLengthGuidePage()
                2 -> SetupPeriodStartFragment()
                else -> null
            }
        }

        override fun getCount(): Int {
            return pageCount
        }
    }

    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

}
