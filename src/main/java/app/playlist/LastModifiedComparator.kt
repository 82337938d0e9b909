/*
 * Compares File timestamps with the arguments swapped, so a later lastModified sorts earlier;
 * equal timestamps tie.
 */
package app.playlist

import java.io.File

// Orders files newest first.
class LastModifiedComparator : Comparator<File> {

    override fun compare(
        a: File,
        b: File
    ): Int {
        return compareValues(
            b.lastModified(),
            a.lastModified()
        )
    }
}
