/*
 * Full-screen guide that plays a looping, language-specific Lottie animation and closes when the
 * next button is tapped. The app locale's language picks one index into two parallel lists:
 * lottieFolders for image assets and lottieFiles for the animation JSON. Both lists must therefore
 * keep the same order and length. Showing the screen sets a preference flag in onResume, and
 * closing records an analytics event before finish.
 */
package co.melrenex.pinkbird.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AppInitializer
import co.melrenex.pinkbird.util.GdprUtils
import co.melrenex.pinkbird.util.Prefs
import com.airbnb.lottie.LottieAnimationView
import com.prolificinteractive.materialcalendarview.LocaleConfig

class CalendarPeriodGuideActivity : AppCompatActivity() {

    /**
     * Index i here must pair with index i in lottieFiles, and indexOfLanguage searches only this
     * list.
     */
    private val lottieFolders = arrayListOf(
            "lottie_period_en",
            "lottie_period_es",
            "lottie_period_pt",
            "lottie_period_ru",
            "lottie_period_th",
            "lottie_period_vi",
            "lottie_period_zh"
    )

    private val lottieFiles = arrayListOf(
            "calendarPeriodGuide-en.json",
            "calendarPeriodGuide-es.json",
            "calendarPeriodGuide-pt.json",
            "calendarPeriodGuide-ru.json",
            "calendarPeriodGuide-th.json",
            "calendarPeriodGuide-vi.json",
            "calendarPeriodGuide-zh.json"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        setContentView(R.layout.activity_calendar_period_guide)

        val language = LocaleConfig.getAppLocale().language
        // Example: language "pt" gives index 2, so folder lottie_period_pt and
        // calendarPeriodGuide-pt.json are used.
        var index = indexOfLanguage(language)
        if (index < 0) {
            // unknown language: use the first animation
            index = 0
        }

        findViewById<LottieAnimationView>(R.id.lavCalendarPeriodGuideView).also {
            // The folder is set before the animation is loaded so that any images it references
            // resolve inside this per-language folder.
            it.setImageAssetsFolder(lottieFolders[index])
        }
        findViewById<LottieAnimationView>(R.id.lavCalendarPeriodGuideView).setAnimation(lottieFiles[index])
        findViewById<LottieAnimationView>(R.id.lavCalendarPeriodGuideView).loop(true)

        // onCreate already runs on the UI thread, so runOnUiThread executes this block
        // immediately.
        runOnUiThread {
            findViewById<LottieAnimationView>(R.id.lavCalendarPeriodGuideView).playAnimation()
        }

        findViewById<TextView>(R.id.tvNextBtn).setOnClickListener {
            finishWithTracking()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is written on every resume, so it is set as soon as the guide becomes visible.
        Prefs.setBoolean("key_has_show_period_start_guide", true)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(GdprUtils.wrapContext(newBase))
    }

    private fun finishWithTracking() {
        AppInitializer.trackEvent(152)
        finish()
    }

    /**
     * Matches the app locale's language code against the folder names' suffix, so "es" matches
     * "lottie_period_es"; an unknown language returns -1 and the caller falls back to index 0.
     */
    private fun indexOfLanguage(language: String) =
            lottieFolders.indexOfFirst { it.endsWith("_$language", ignoreCase = true) }
}
