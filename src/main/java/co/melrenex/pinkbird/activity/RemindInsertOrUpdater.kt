package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import io.reactivex.b.d

/**
 * Stores each received remind in the repository.
 */
internal object RemindInsertOrUpdater : d<UserRemind> {
  /**
   * Called once per emitted remind; inserts new reminds and updates existing ones.
   */
  override fun a(it: UserRemind) {
    RemindsRepository.insertOrUpdate(it)
  }
}
