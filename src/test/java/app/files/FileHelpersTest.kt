/*
 * Checks PathUtils.listMatching and LastModifiedComparator on files made in a TemporaryFolder,
 * which the rule creates fresh for each test and deletes afterwards. A glob keeps only the
 * matching names, and no glob lists all three files. The sort puts the newer file first and a path
 * that does not exist last.
 */
package app.files

import app.playlist.LastModifiedComparator
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileHelpersTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun listMatchingFiltersByGlobAndDefaultsToAll() {
        for (name in listOf("a.mp3", "b.mp3", "c.txt")) folder.newFile(name)
        val path = folder.root.toPath()
        assertEquals(setOf("a.mp3", "b.mp3"), PathUtils.listMatching(path, "*.mp3").map { it.fileName.toString() }.toSet())
        assertEquals(3, PathUtils.listMatching(path).size)
    }

    @Test
    fun newestFirstAndMissingLast() {
        val old = folder.newFile("old.mp3").apply { setLastModified(1_000_000) }
        val new = folder.newFile("new.mp3").apply { setLastModified(2_000_000) }
        val missing = folder.root.resolve("gone.mp3")
        assertEquals(listOf(new, old, missing), listOf(missing, old, new).sortedWith(LastModifiedComparator()))
    }
}
