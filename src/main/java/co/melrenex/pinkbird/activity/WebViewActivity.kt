/*
 * Loads the "url" extra in a WebView titled with the "title" extra. Back walks the page history
 * before closing the screen.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import co.melrenex.pinkbird.R

/**
 * Shows the page of the "url" extra under the "title" extra; links open in the same view.
 */
class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun initViews() {
        toolbarTitleTv.text = intent.getStringExtra("title")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = findViewById<WebView>(R.id.webView)!!
        // Setting a WebViewClient keeps link clicks inside this WebView instead of sending them to
        // a browser.
        webView.webViewClient = WebViewClient()
        // Without a url extra the page stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)!!
        // Back goes to the previous page while there is one; only then does it close the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
