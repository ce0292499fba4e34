package com.cleversolutions.basement

open class ValueHolder<T> {

    class Value<T>

    /**
     * The getter always returns null; no instance is ever produced.
     */
    val value: Value<T>?
        get() = null
}
