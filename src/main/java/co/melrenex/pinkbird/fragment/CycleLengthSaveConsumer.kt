/*
 * An RxJava consumer for the profile emitted by CycleLengthGuidePage: it inserts the profile when
 * isNew is set and updates it otherwise.
 */
package co.melrenex.pinkbird.fragment

import co.melrenex.pinkbird.local.model.UserProfile
import co.melrenex.pinkbird.room.ProfileRepository
import io.reactivex.functions.Consumer

internal class CycleLengthSaveConsumer(private val isNew: Boolean) : Consumer<UserProfile> {
  override fun accept(profile: UserProfile) {
    if (isNew) {
      ProfileRepository.insert(profile)
    }
    if (!isNew) {
      ProfileRepository.update(profile)
    }
  }
}
