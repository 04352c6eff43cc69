/*
 * One language's question entry: cover, question and answer text, mutable id.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
data class PbQuestionItemData(var id: Int, val language: String, val cover: String, val question: String, val answer: String)
