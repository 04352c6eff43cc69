/*
 * Sets a TextView's compound drawables from resource ids. A zero id leaves that side empty, and
 * every drawable that is loaded gets square bounds of the given size.
 */
package co.melrenex.pinkbird.ui

import android.graphics.drawable.Drawable
import android.widget.TextView
import co.melrenex.pinkbird.util.getDrawable

fun TextView.setCompoundDrawableRes(left: Int = 0,
                                    top: Int = 0,
                                    right: Int = 0,
                                    bottom: Int = 0,
                                    size: Int = 0) {
    val l:Drawable? = if(left !=0 ) getDrawable(left) else null
    val t:Drawable? = if(top !=0 ) getDrawable(top) else null
    val r:Drawable? = if(right !=0 ) getDrawable(right) else null
    val b:Drawable? = if(bottom !=0 ) getDrawable(bottom) else null
    // setCompoundDrawables draws with each drawable's own bounds, so every loaded drawable is
    // sized here to size by size.
    l?.setBounds(0, 0, size, size)
    t?.setBounds(0, 0, size, size)
    r?.setBounds(0, 0, size, size)
    b?.setBounds(0, 0, size, size)
    setCompoundDrawables(l, t, r, b)
}

/**
 * Puts a single icon on the left, using iconHeight as both width and height. For example, 24 gives
 * a 24 by 24 icon.
 */
fun TextView.setCompoundDrawableRes(iconRes: Int, iconHeight: Int) = setCompoundDrawableRes(left = iconRes, size = iconHeight)
