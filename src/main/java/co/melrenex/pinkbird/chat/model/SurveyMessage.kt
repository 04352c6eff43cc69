/*
 * Message subclass carrying an ArrayList of PbMultiLangItem, so holders can add or remove entries
 * in place.
 */
package co.melrenex.pinkbird.chat.model

import co.melrenex.pinkbird.chat.PbMultiLangItem

class SurveyMessage(msgId: String,
                    msg: String,
                    user: User,
                    var surveyContents : ArrayList<PbMultiLangItem>)
    : Message(msgId, msg, user) {
}
