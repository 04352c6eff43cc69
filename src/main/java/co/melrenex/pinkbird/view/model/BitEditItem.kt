/*
 * Holds one toggle's bit, its string and background resource ids, its icon and its selection
 * state. BitsEditView ORs in or clears bitId according to isSelected.
 */
package co.melrenex.pinkbird.view.model

import android.graphics.drawable.Drawable

data class BitEditItem(
        val bitId: Int, //这里可扩展位0-30，因为Int类型最大用到30，31是符号位
        var name: Int,   //字符id
        var bgDrawableResId: Int,  //item背景resId
        var iconDrawable: Drawable, //icon图
        var isSelected: Boolean // 按钮选中与否标记
        , var isAddPadding: Boolean = true// 是否给icon加内边距
) {

}
