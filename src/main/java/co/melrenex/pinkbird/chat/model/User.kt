/*
 * Message sender with mutable Int id, name and avatar string.
 */
package co.melrenex.pinkbird.chat.model

class User(var id: Int, var name: String, var avatar: String) {
}
