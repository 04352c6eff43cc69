package co.melrenex.pinkbird.activity

import android.os.Bundle
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.fragment.IconChoiceNoteFragment

/**
 * Icon grid for the "type" extra (1 discharge, 2 physical activity, 3 others); the fragment reads
 * the extra itself.
 */
class IconChoiceNoteActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_icon_choice_note

    override fun initViews() {
        // A missing or unknown type shows the "others" title, like the default 3.
        toolbarTitleTv.text = getString(when (intent.getIntExtra("type", 3)) {
            1 -> R.string.vaginal_discharge
            2 -> R.string.physical_activities
            else -> R.string.others
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, IconChoiceNoteFragment.newInstance())
                    .commit()
        }
    }
}
