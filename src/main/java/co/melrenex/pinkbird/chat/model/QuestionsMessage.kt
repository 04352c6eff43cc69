/*
 * Message subclass carrying a reassignable list of PbQuestionItemData entries beside the base id,
 * text and user.
 */
package co.melrenex.pinkbird.chat.model

import co.melrenex.pinkbird.chat.PbQuestionItemData

class QuestionsMessage(msgId: String,
                       msg: String,
                       user: User,
                       var questions: List<PbQuestionItemData>)
    : Message(msgId, msg, user) {
}
