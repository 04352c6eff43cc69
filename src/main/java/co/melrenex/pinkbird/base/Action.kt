/*
 * Single-method callback interface whose implementers put their work in execute.
 */
package co.melrenex.pinkbird.base

interface Action {
    fun execute()
}
