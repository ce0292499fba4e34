package com.cleversolutions.basement

open class ValueHolder<T> {

    class Value<T>

    /**
     * The getter always returns null; no instance is ever produced.
     */
    val value: Value<T>?
        get() = null

    private val items = ArrayList<T>()

    fun add(item: T) {
        synchronized(items) { if (!items.contains(item)) items.add(item) }
    }

    fun remove(item: T) {
        synchronized(items) { items.remove(item) }
    }

    /**
     * Hands each held item to the action on the main thread; a throwing item does not stop the rest.
     */
    fun dispatch(action: (T) -> Unit) {
        val copy = synchronized(items) { ArrayList(items) }
        if (copy.isEmpty()) return
        CallScheduler.postMain {
            for (item in copy) {
                try {
                    action(item)
                } catch (e: Throwable) {
                    android.util.Log.e("CAS", "Catch dispatch:" + e.javaClass.name, e)
                }
            }
        }
    }
}
