/*
 * One language's text: id, language string and content, all mutable.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
data class PbMultiLangItem(var id: Int, var language: String, var content: String)
