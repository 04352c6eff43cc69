/*
 * Message subclass with no extra fields, told apart by type alone.
 */
package co.melrenex.pinkbird.chat.model

class PromptMessage(msgId: String, msg: String, user: User) : Message(msgId, msg, user) {

}
