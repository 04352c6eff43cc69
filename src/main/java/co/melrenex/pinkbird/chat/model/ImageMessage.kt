/*
 * Message subclass that adds a mutable Int image resource id.
 */
package co.melrenex.pinkbird.chat.model

class ImageMessage(msgId: String, msg: String, user: User, var imageResId: Int)
    : Message(msgId, msg, user) {
}
