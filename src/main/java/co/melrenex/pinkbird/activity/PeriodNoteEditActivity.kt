package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.fragment.PeriodNoteEditFragment

/**
 * The daily quick log MainActivity opens once per app start; the fragment and its view model do
 * the work and finish this screen.
 */
class PeriodNoteEditActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_period_note_edit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment fills the screen, so the toolbar is hidden.
        toolbar.visibility = View.GONE
        // Only on first creation. A recreated activity gets the restored fragment back.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, PeriodNoteEditFragment.newInstance())
                    .commit()
        }
    }
}
