/*
 * Base for the app's screens. onCreate builds a vertical LinearLayout holding the toolbar layout
 * and then the subclass layout, installs the toolbar as the action bar, and calls initViews last.
 * Subclasses can therefore use toolbar and toolbarTitleTv in initViews and in their own onCreate
 * after super.onCreate.
 */
package co.melrenex.pinkbird.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R

/**
 * Common activity shell: a toolbar from getToolbarLayoutId() above the content from getLayoutId(),
 * then initViews().
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar

    lateinit var toolbarTitleTv: TextView

    lateinit var activityContext: Context

    abstract fun getLayoutId(): Int

    open fun getToolbarLayoutId(): Int = R.layout.layout_toolbar

    open fun initViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityContext = this
        // Both layouts are inflated into this root and attached, so the toolbar always sits above
        // the content.
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        layoutInflater.inflate(getToolbarLayoutId(), root)
        layoutInflater.inflate(getLayoutId(), root)
        setContentView(root)
        // Any layout returned by getToolbarLayoutId must contain the ids toolbar and
        // toolbarTitleTv.
        toolbar = findViewById(R.id.toolbar)
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv)
        setSupportActionBar(toolbar)
        // The built-in title is hidden because screens write their title into toolbarTitleTv.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        initViews()
    }
}
