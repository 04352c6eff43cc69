/*
 * Pairs a mutable id with its per-language PbMultiLangItem entries.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
data class PbCustomDataItem(var id: Int, val languages: List<PbMultiLangItem>)
