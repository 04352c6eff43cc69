/*
 * Lazily builds one shared instance from creator on the first getInstance call, using
 * double-checked locking on a volatile field. Every later call ignores its argument and returns
 * that same instance.
 */
package co.melrenex.pinkbird.base

/**
 * Kotlin Singleton Pattern
 */
open class SingletonHolder<out T : Any, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }
}
