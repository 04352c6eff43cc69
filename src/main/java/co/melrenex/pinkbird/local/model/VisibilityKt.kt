package co.melrenex.pinkbird.local.model

/**
 * A null profile is never editable; a null mask field means every bit is editable.
 */
fun UserProfile?.isEditable(mask: Int): Boolean =
        this != null && editVisibility.let { it == null || it and mask != 0 }

fun UserProfile?.setEditable(mask: Int, editable: Boolean) {
    // Zero or negative masks are ignored. A null editVisibility, every bit editable, stays null
    // when bits are made editable and counts as all bits set when bits are made non-editable.
    if (this != null && mask > 0) {
        editVisibility = if (editable) {
            editVisibility?.or(mask)
        } else {
            (editVisibility ?: -1).and(mask.inv())
        }
    }
}
