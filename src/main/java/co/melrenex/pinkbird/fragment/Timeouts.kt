/*
 * Holds one shared constant, timeoutMs, set to 300.
 */
package co.melrenex.pinkbird.fragment

object Timeouts {

    val timeoutMs = 300

}
