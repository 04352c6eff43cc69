/*
 * Extension functions on Activity that start other screens of the app, some also finishing the
 * calling activity so Back does not return to it. Two of them open WebViewActivity, passing a
 * heading string resource and a page address as the "title" and "url" extras. openMainActivity
 * first makes sure a user profile exists. When neither AppLiveData nor ProfileRepository holds
 * one, it inserts an empty UserProfile on an RxJava io thread and starts MainActivity only once
 * that work emits on the main thread. Otherwise it starts MainActivity at once.
 */
package co.melrenex.pinkbird.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.activity.EuropeanGDPRAuthActivity
import co.melrenex.pinkbird.activity.LoginActivity
import co.melrenex.pinkbird.activity.MainActivity
import co.melrenex.pinkbird.activity.ReLoginActivity
import co.melrenex.pinkbird.activity.RecoveryActivity
import co.melrenex.pinkbird.activity.StartChooseActivity
import co.melrenex.pinkbird.activity.WebViewActivity
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.Callable

fun Activity.openPrivacyPolicy() {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("title", getString(R.string.text_disclaimer))
    intent.putExtra("url", "http://static.app.example/privacy_policy.html")
    startActivity(intent)
}

fun Activity.openUserAgreement() {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("title", getString(R.string.text_user_agreement))
    intent.putExtra("url", "http://static.app.example/terms_of_use.html")
    startActivity(intent)
}


fun Activity.startRecovery(action: String) {
    val intent = Intent()
    intent.setClass(this, RecoveryActivity::class.java)
    // An empty action string leaves the intent without an action, so RecoveryActivity is started
    // with no action set.
    if (!TextUtils.isEmpty(action)) {
        intent.action = action
    }
    startActivity(intent)
    // Finishing here removes the current screen from the back stack.
    finish()
}

fun Activity.openStartChoose() {
    val intent = Intent()
    intent.setClass(this, StartChooseActivity::class.java)
    startActivity(intent)
    finish()
}

fun Activity.openEuropeanGdprAuth() {
    val intent = Intent()
    intent.setClass(this, EuropeanGDPRAuthActivity::class.java)
    startActivity(intent)
    finish()
}

/**
 * The default path animates and always finishes the caller. For example, openMainActivity()
 * behaves as openMainActivity(true, true).
 */
fun Activity.openMainActivity(animate: Boolean = true) {
    openMainActivity(animate, true)
}

fun Activity.openMainActivity(animate: Boolean, shouldFinish: Boolean) {
    val intent = Intent()
    intent.setClass(this, MainActivity::class.java)
    // If MainActivity is already in the task, the activities above it are closed instead of a new
    // one being stacked on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

    // The slow path is taken only when both the in-memory profile and the stored profile are
    // missing.
    if (AppLiveData.profileData.value == null &&
            ProfileRepository.get() == null) {

        // No profile yet: store an empty one in the background before opening the main screen
        val tempProfile = UserProfile()
        Observable.fromCallable(Callable {
            // The check is repeated on the io thread so that a profile stored after the first
            // check is not inserted a second time.
            if (ProfileRepository.get() == null) {
                try {
                    ProfileRepository.insert(tempProfile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        startActivity(intent)
                        // The transition applies to the start just made, so it follows it.
                        if (animate) overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                        if (shouldFinish) {
                            // The qualified this refers to the Activity, not to the anonymous
                            // Consumer.
                            this@openMainActivity.finish()
                        }
                    }
                })
    } else {
        // A profile is already present, so the start happens synchronously with no background
        // work.
        startActivity(intent)
        if (animate) overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        if (shouldFinish) {
            finish()
        }
    }
}

fun Activity.openLogin() {
    val intent = Intent()
    intent.setClass(this, LoginActivity::class.java)
    startActivity(intent)
}


fun Activity.openReLogin() {
    val intent = Intent()
    intent.setClass(this, ReLoginActivity::class.java)
    startActivity(intent)
}
