/*
 * Message subclass adding no fields; only its type sets it apart.
 */
package co.melrenex.pinkbird.chat.model

class LikeAndDislikeMessage(msgId: String, msg: String, user: User) : Message(msgId, msg, user) {
}
