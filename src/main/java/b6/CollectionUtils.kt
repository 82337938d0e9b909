package b6

object CollectionUtils {
    // Copies the entries of an iterable, such as a directory stream, into a list.
    @JvmStatic
    fun <T> toList(items: Iterable<T>): List<T> = items.toList()
}
