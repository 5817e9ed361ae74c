package app.util

private val EMPTY_ARRAY: Array<Any?> = emptyArray()

// Largest size the growing arrays below may reach.
private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

/**
 * Copies the elements of [collection] into a new array. The collection is traversed once,
 * so the result fits the number of elements actually returned by its iterator.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    // The size is only a hint; the loop below trusts the iterator, so a collection that changes
    // while being copied still gives a correctly sized array.
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result

                    // More elements than reported: grow by half.
                    var newSize = (index * 3 + 1) ushr 1
                    // Past that point the product wraps and the new size comes out no larger than
                    // index, so it is capped at MAX_ARRAY_SIZE, or fails once that cap is reached.
                    if (newSize <= index) {
                        if (index >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                        newSize = MAX_ARRAY_SIZE
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer elements than reported.
                    return result.copyOf(index)
                }
            }
        }
    }
    // Reached when the size is zero or the iterator yields nothing; every such call returns the
    // same shared empty array.
    return EMPTY_ARRAY
}

/**
 * Copies the elements of [collection] into [array] if they fit, otherwise into a new array
 * of the same component type. A caller's array that is longer than needed gets a null after
 * the last element.
 */
@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        if (array.isNotEmpty()) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // The caller's array is filled in place only when the reported size fits; otherwise a
            // new array keeps the caller's component type.
            var result: Array<Any?> =
                if (size <= array.size) array
                else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result

                    // More elements than reported: grow by half.
                    var newSize = (index * 3 + 1) ushr 1
                    if (newSize <= index) {
                        if (index >= MAX_ARRAY_SIZE) throw OutOfMemoryError()
                        newSize = MAX_ARRAY_SIZE
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // The null marks the end of the data for callers that reuse a longer array.
                    // When a new array was allocated, it is trimmed to the exact count instead.
                    if (result === array) {
                        array[index] = null
                        return array
                    }
                    return result.copyOf(index)
                }
            }
        }
        // The size was nonzero but the iterator was empty, so the result is treated like an empty
        // collection.
        if (array.isNotEmpty()) array[0] = null
    }
    return array
}
