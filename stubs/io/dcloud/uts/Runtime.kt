// Stand-in for the uni-app runtime (UTS, Android) that loads this plug-in: only the members that
// the plug-in calls, so that it builds and runs on a plain JVM.
package io.dcloud.uts

/** A JS array: a list. */
class UTSArray<T> : ArrayList<T>()

fun <T> utsArrayOf(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A JS Map, built from an array of [key, value] pairs. */
class Map<K, V>(pairs: UTSArray<UTSArray<Any?>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        pairs.forEach { put(it[0] as K, it[1] as V) }
    }
}

/** A callback handed in by the page. */
fun interface UTSCallback {
    fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
    /** The current page; only the SDK receives it. */
    val uniActivity: Any = Any()
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
}
