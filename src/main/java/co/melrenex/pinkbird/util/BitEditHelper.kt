/*
 * Converts between an int bitmask and the isSelected flags of BitEditItems, where each item owns
 * the bits in its bitId. toMask reads back what markSelected wrote for single-bit ids.
 */
package co.melrenex.pinkbird.util

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

import co.melrenex.pinkbird.view.model.BitEditItem

class BitEditHelper {

	companion object BitMask {
		@JvmField val INSTANCE = this

		/**
		 * A null mask counts as 0 and clears every item. Items are changed in place and the same
		 * list is returned, and only single-bit bitIds can match.
		 */
		fun markSelected(mask: Int?, items: List<BitEditItem>): List<BitEditItem> {
			val bitList = toBitList(mask ?: 0)
			for (e in items) {
				e.isSelected = false

				if (bitList.contains(e.bitId)) {
					e.isSelected = true
				}
			}
			return items
		}

		/**
		 * Returns each set bit as its own value, highest first: mask 5 gives [4, 1].
		 */
		fun toBitList(mask: Int): ArrayList<Int> {
			val bitList = ArrayList<Int>()
			for (i in 31 downTo 0) {
				val bit = 1 shl i
				if (mask and bit != 0) {
					bitList.add(bit)
				}
			}
			return bitList
		}

		fun toMask(list: List<BitEditItem>): Int {
			var mask = 0
			for (e in list) {
				if (e.isSelected) {
					mask = mask or e.bitId
				} else {
					mask = mask and e.bitId.inv()
				}
			}
			return mask
		}

		fun createItem(bitId: Int, @DrawableRes icon: Int, @StringRes title: Int, bgResId: Int): BitEditItem {
			return BitEditItem(bitId, title, bgResId, getDrawable(icon), false)
		}

	}
}
