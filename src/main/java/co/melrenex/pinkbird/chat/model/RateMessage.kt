/*
 * Message subclass adding nothing beyond the base id, text and user.
 */
package co.melrenex.pinkbird.chat.model

class RateMessage(msgId: String, msg: String, user: User) : Message(msgId, msg, user) {
}
