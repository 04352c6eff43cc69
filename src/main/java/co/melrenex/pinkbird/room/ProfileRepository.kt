/*
 * ProfileRepository forwards each ProfileDao call to the DAO of the AppDatabase singleton for
 * App.context, and all calls run synchronously. Each extension updater takes the profile currently
 * held by AppLiveData.profileData, changes one field in place, writes it with update and returns
 * that same object. When no profile is held, nothing is written and null is returned.
 */
package co.melrenex.pinkbird.room

import android.arch.lifecycle.LiveData
import co.melrenex.pinkbird.application.App
import co.melrenex.pinkbird.application.AppLiveData
import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.local.model.setEditable
import co.melrenex.pinkbird.util.log
import co.melrenex.pinkbird.util.toSeconds

/**
 * getInstance is called on every method, so the first call builds the database.
 */
object ProfileRepository : ProfileDao {
    override fun update(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().update(entity)
    }

    override fun get(): UserProfile {
        return AppDatabase.getInstance(App.context).profileDao().get()
    }

    override fun insert(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().insert(entity)
        // Logs the cycle length and period length of the inserted profile.
        log(this, "insert profile: ${entity.loc}, ${entity.lop} stack: ")
    }

    override fun delete(entity: UserProfile) {
        AppDatabase.getInstance(App.context).profileDao().delete(entity)
    }

    override fun getLiveData(): LiveData<UserProfile?> {
        return AppDatabase.getInstance(App.context).profileDao().getLiveData()
    }
}

fun ProfileRepository.updateNickName(name: String): UserProfile? {
    // The object is changed before the write, so anything already holding this LiveData value sees
    // the new nickname even if update fails.
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.nickname = name
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateAvatar(avatar: String): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.icon = avatar
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateLengthOfPeriod(lengthOfPeriod: Int): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.lop = lengthOfPeriod
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateLengthOfCycle(lengthOfCycle: Int): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.loc = lengthOfCycle
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateBirthDay(birthDay: Long): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        // The only updater that converts its input: the birthday is passed through toSeconds
        // before it is stored.
        profile.birth = birthDay.toSeconds()
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateHeight(height: Int): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.height = height
        update(profile)
    }
    return profile
}

fun ProfileRepository.updatePhone(phone: String): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.phone = phone
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateEmail(email: String): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.email = email
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateToken(token: String): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.token = token
        update(profile)
    }
    return profile
}

/**
 * Changes one item's editability through setEditable, whereas the overload below replaces the
 * whole editVisibility value.
 */
fun ProfileRepository.updateEditVisibility(item: Int, editable: Boolean): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.setEditable(item, editable)
        update(profile)
    }
    return profile
}

fun ProfileRepository.updateEditVisibility(visibility: Int): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        profile.editVisibility = visibility
        update(profile)
    }
    return profile
}

/**
 * Persists the held profile unchanged, for edits made directly on that object.
 */
fun ProfileRepository.saveCurrentProfile(): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        update(profile)
    }
    return profile
}

/**
 * Removes the row matching the held profile and returns that profile. The LiveData value is not
 * cleared here.
 */
fun ProfileRepository.deleteCurrentProfile(): UserProfile? {
    val profile = AppLiveData.profileData.value
    if (profile != null) {
        delete(profile)
    }
    return profile
}
