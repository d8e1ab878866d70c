/*
 * Copies a collection's elements into an array by iterating rather than trusting size. If the
 * collection changes size during iteration, the array still holds exactly the elements the
 * iterator returned. a always produces a fresh Object array, or the shared empty array for empty
 * input. b fills the caller's array when it is large enough, otherwise a new array of the same
 * component type. Both methods grow the array by half when elements keep coming and trim it when
 * they run out early.
 */
package o6

object f_2 {
    /**
     * This zero-length array is returned for every empty input to a, so those callers all share
     * one instance.
     */
    private val a: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) return a
        val iterator: Iterator<*> = collection.iterator()
        if (!iterator.hasNext()) return a
        var i = 0
        var result: Array<Any?> = arrayOfNulls(size)
        while (true) {
            val next = i + 1
            result[i] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // grow by half, capped just below Int.MAX_VALUE
                var newSize = next * 3 + 1 ushr 1
                if (newSize <= next) {
                    newSize = 2147483645
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ran out before the array was full because the collection shrank, so
                // the array is trimmed to the count actually read.
                return result.copyOf(next)
            }
            i = next
        }
    }

    @JvmStatic
    fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            // As with Collection.toArray(T[]), a null right after the last element marks the end
            // for a caller who passed a larger array.
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        val iterator: Iterator<*> = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        var i = 0
        var result: Array<Any?> =
            if (size <= array.size) array else java.lang.reflect.Array.newInstance(
                array.javaClass.componentType,
                size
            ) as Array<Any?>
        while (true) {
            val next = i + 1
            result[i] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // grow by half, capped just below Int.MAX_VALUE
                var newSize = next * 3 + 1 ushr 1
                if (newSize <= next) {
                    newSize = 2147483645
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                }
                result = result.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // The caller's array was large enough, so it is returned as-is with a null marking
                // the end. An array this method allocated is trimmed instead.
                if (result === array) {
                    array[next] = null
                    return array
                }
                return result.copyOf(next)
            }

            i = next
        }
    }
}
