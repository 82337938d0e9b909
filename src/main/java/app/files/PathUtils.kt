package app.files

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

abstract class PathUtils : ListingBase() {

    companion object {
        // Lists the entries of the directory that match the given glob.
        @JvmStatic
        @Throws(IOException::class)
        fun listMatching(path: Path, glob: String = "*"): List<Path> {
            // The default glob matches every entry, and the entries are copied into a list before
            // use closes the stream.
            return Files.newDirectoryStream(path, glob).use {
                it.toList()
            }
        }
    }
}
