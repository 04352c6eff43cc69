/*
 * Hosts VipFragment full screen, with the toolbar hidden.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.fragment.VipFragment

/**
 * VIP subscription page; VipFragment reads the "FromPage" extra from this activity's intent.
 */
class VipActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_vip

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.visibility = View.GONE
        // The fragment is added only on first creation, so a recreated activity keeps the restored
        // fragment instead of a fresh one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainer, VipFragment.newInstance())
                    .commit()
        }
    }
}
