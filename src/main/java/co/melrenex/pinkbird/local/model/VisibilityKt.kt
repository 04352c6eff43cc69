package co.melrenex.pinkbird.local.model

/**
 * A null profile is never editable; a null mask field means every bit is editable.
 */
fun UserProfile?.isEditable(mask: Int): Boolean =
        this != null && editVisibility.let { it == null || it and mask != 0 }

fun UserProfile?.setEditable(mask: Int, editable: Boolean) {
    // Zero or negative masks are ignored, and a null editVisibility stays null.
    if (this != null && mask > 0) {
        editVisibility = if (editable) {
            editVisibility?.or(mask)
        } else {
            editVisibility?.and(mask.inv())
        }
    }
}
