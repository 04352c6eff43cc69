/*
 * Binds a fixed question id to its per-language PbQuestionItemData entries.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
data class PbQuestionItem(val id: Int, val languages: List<PbQuestionItemData>)
