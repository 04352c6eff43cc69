/*
 * Shows the app name and the version name read from the package manager. The title is set in
 * initViews, which runs inside super.onCreate, before the two text views are filled.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.widget.TextView
import co.melrenex.pinkbird.R

/**
 * The app's name and installed version.
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initViews() {
        toolbarTitleTv.text = getString(R.string.about_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvAboutAppName)!!.setText(R.string.app_name)
        // Looks up this app's own package, so the package is always installed and the lookup finds
        // it.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tvAboutVersion)!!.text = getString(R.string.about_version_x, versionName)
    }
}
