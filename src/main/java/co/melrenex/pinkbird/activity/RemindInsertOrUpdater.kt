/*
 * Consumer that passes each reminder it receives to RemindsRepository.insertOrUpdate, on whatever
 * thread emits it.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.local.model.UserRemind
import co.melrenex.pinkbird.room.RemindsRepository
import io.reactivex.functions.Consumer

/**
 * Stores each received remind in the repository.
 */
internal object RemindInsertOrUpdater : Consumer<UserRemind> {
  override fun accept(it: UserRemind) {
    RemindsRepository.insertOrUpdate(it)
  }
}
