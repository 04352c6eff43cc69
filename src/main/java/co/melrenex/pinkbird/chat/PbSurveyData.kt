/*
 * Multilingual title plus a list of PbCustomDataItem contents, with data-class equality.
 */
package co.melrenex.pinkbird.chat

import android.support.annotation.Keep

@Keep
data class PbSurveyData(val title: List<PbMultiLangItem>, val contents: List<PbCustomDataItem>)
