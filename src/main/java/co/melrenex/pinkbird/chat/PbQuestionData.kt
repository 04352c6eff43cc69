/*
 * Multilingual title plus question items; plain class, so equality is by reference.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
class PbQuestionData(val title: List<PbMultiLangItem>, val contents: List<PbQuestionItem>)
