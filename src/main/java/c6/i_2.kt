@file:JvmName("i_2")

package c6

/** Creates an array of [size] nulls with the component type of [reference]. */
fun <T : Any> a(reference: Array<T>, size: Int): Array<T?> {
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T?>
}

fun b(toIndex: Int, size: Int) {
    // Equal values pass, so toIndex works as an exclusive end bound and may equal size.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
