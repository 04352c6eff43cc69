/*
 * Message subclass adding a mutable title string beside the base text.
 */
package co.melrenex.pinkbird.chat.model

class TipsMessage(msgId: String,
                       msg: String,
                       user: User,
                       var title: String)
    : Message(msgId, msg, user) {
}
