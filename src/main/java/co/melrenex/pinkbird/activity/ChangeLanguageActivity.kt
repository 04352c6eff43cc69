/*
 * Language picker that lists every locale from LocaleConfig.getAllSupportLocales with a flag icon
 * and pre-checks the row for the current app locale. Rows map one-to-one to that list, so a
 * clicked position reads its locale straight back from it. Choosing a row sets the app locale,
 * reapplies it through App, and restarts MainActivity before finishing this screen.
 */
package co.melrenex.pinkbird.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.util.getDimension
import co.melrenex.pinkbird.util.getDrawable
import com.prolificinteractive.materialcalendarview.LocaleConfig
import kotlinx.android.synthetic.main.activity_change_language.*
import java.util.Locale

class ChangeLanguageActivity : BaseActivity() {

    private var adapter: ArrayAdapter<LanguageItem>? = null

    /**
     * Wraps one Locale for the adapter. toString supplies the row text that ArrayAdapter shows.
     * getFlagResId looks up a drawable named ic_lang_ plus the language code, for example
     * ic_lang_en, and getIdentifier returns 0 when no such drawable exists.
     */
    inner class LanguageItem(private val locale: Locale) {
        override fun toString() = LocaleConfig.getLocaleDisplayLanguage(locale)

        fun getFlagResId(): Int {
            return activityContext.resources.getIdentifier(
                    "ic_lang_" + locale.language,
                    "drawable",
                    activityContext.packageName
            )
        }
    }

    public override fun getLayoutId() = R.layout.activity_change_language

    /**
     * 在所有的国家中查找当前选中的语言的国家索引位置
     */
    private fun findCurrentLocaleIndex(): Int {
        val currentLocale = LocaleConfig.getAppLocale()
        val allLocales = LocaleConfig.getAllSupportLocales()
        // 首先，查找是否有与当前语言完全相同的locale
        var currentIndex = allLocales.indexOf(currentLocale)
        if (currentIndex >= 0) return currentIndex

        // When there is no exact match, collect every supported locale that
        // LocaleConfig.isLocaleContainsInBaseLocale relates to the current one.
        val possibleIndex = ArrayList<Int>()
        for (i in allLocales.indices) {
            if (LocaleConfig.isLocaleContainsInBaseLocale(allLocales[i], currentLocale)) {
                possibleIndex.add(i)
            }
        }

        if (possibleIndex.isNotEmpty()) {
            // The loop leaves currentIndex at the last match: with matches at 1 and 4 the result
            // is 4. A result of -1 means no row gets checked.
            for (index in possibleIndex) {
                currentIndex = index
            }
            return currentIndex
        }

        return -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLanguageList()
    }

    private fun setupLanguageList() {
        toolbarTitleTv.text = getString(R.string.change_language)
        lvLanguages.choiceMode = ListView.CHOICE_MODE_SINGLE
        adapter = object : ArrayAdapter<LanguageItem>(this,
                R.layout.language_item_layout,
                LocaleConfig.getAllSupportLocales().mapTo(ArrayList()) { LanguageItem(it) }
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val view = super.getView(position, convertView, parent)
                if (view is TextView) {
                    // The text-size dimension is reused as the gap between the flag and the label.
                    view.compoundDrawablePadding = getDimension(R.dimen.home_center_medium_text_size).toInt()
                    view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(getItem(position)!!.getFlagResId()), null, null, null)
                }
                return view
            }
        }
        lvLanguages.adapter = adapter
        val currentIndex = findCurrentLocaleIndex()
        if (currentIndex >= 0) {
            lvLanguages.setItemChecked(currentIndex, true)
        }
        lvLanguages.setOnItemClickListener { parent, view, position, id ->
            applyLocale(localeAt(position))
        }
    }

    private fun localeAt(position: Int): Locale = LocaleConfig.getAllSupportLocales()[position]

    private fun applyLocale(locale: Locale?) {
        if (locale != null) {
            AnalyticsLogger.logEvent(this, "Page_Language_Click_Save")
            LocaleConfig.setAppLocale(locale)
            App.instance.applyLocale()
            startActivity(Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP combined with NEW_TASK clears the activities above MainActivity and
                // recreates it, so the screens rebuild in the new locale.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            finish()
        }
    }
}
