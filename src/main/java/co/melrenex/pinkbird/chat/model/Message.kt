/*
 * Open base message: id, text, User, plus clickedId starting at -1.
 */
package co.melrenex.pinkbird.chat.model

open class Message(var msgId: String,
                         var msg: String,
                         var user: User) {

    var clickedId : Int = -1

}
