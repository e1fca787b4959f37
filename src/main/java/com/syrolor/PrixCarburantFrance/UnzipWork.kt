/*
 * Extracts the downloaded archive into a folder beside it named after the archive, deleting any
 * earlier extraction first, then passes the expected XML file to fetchData. Entries are streamed
 * one at a time through a 1 KB buffer. An entry whose path resolves outside the folder is skipped,
 * and a folder that cannot be created stops extraction with IOException.
 */
package com.syrolor.PrixCarburantFrance

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

internal suspend fun MainActivity.unzipWork(fileZip: File) {
    // For example, cache/PrixCarburants_instantane.zip is extracted into
    // cache/PrixCarburants_instantane.
    val destDir = File(fileZip.parent + File.separator + fileZip.nameWithoutExtension)
    Log.e("unzip, destDir", "$destDir")
    if (destDir.exists()) {
        Log.d("Already exists", destDir.absolutePath.toString())
        // If the old folder cannot be deleted, its leftover files stay, and entries are written
        // over them.
        if (destDir.deleteRecursively()) {
            Log.d("Old", "temporary unzipped template successfully deleted.")
        } else {
            Log.w("Could not delete", "Could not delete old temporary unzipped template.")
        }
    }
    val buffer = ByteArray(1024)
    val zis = ZipInputStream(FileInputStream(fileZip))
    var zipEntry = zis.getNextEntry()

    while (zipEntry != null) {
        Log.d("zipEntry", "${zipEntry.toString()}")
        val newFile = File(destDir.toString(), zipEntry.toString())
        Log.d("newFile", newFile.absolutePath.toString())
        // skip entries that would be written outside the destination directory
        if (!newFile.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
            zipEntry = zis.getNextEntry()
            continue
        }
        if (zipEntry.isDirectory) {
            if (!newFile.isDirectory && !newFile.mkdirs()) {
                throw IOException("Failed to create directory $newFile")
            }
        } else {
            val parent = newFile.parentFile
            if (!parent.isDirectory && !parent.mkdirs()) {
                throw IOException("Failed to create directory $parent")
            }

            // write file content
            FileOutputStream(newFile).use { fos ->
                var len = zis.read(buffer)
                // read returns -1 at the end of the current entry, so each file stops at its own
                // boundary.
                while (len > 0) {
                    fos.write(buffer, 0, len)
                    len = zis.read(buffer)
                }
            }
        }
        zipEntry = zis.getNextEntry()
    }
    zis.closeEntry()
    zis.close()
    Log.e("STEP1", "FILE UNZIPPED READY TO USE")
    // The XML name is fixed, so fetchData receives this path whether or not the archive contained
    // that file.
    val xml = File(destDir.toString(), "/PrixCarburants_instantane.xml")
    fetchData(xml)
}
