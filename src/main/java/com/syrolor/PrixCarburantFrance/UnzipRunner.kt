/*
 * Runs the activity's unzipWork for a downloaded archive on the unconfined dispatcher, with a
 * top-level wrapper that takes the activity as an argument.
 */
package com.syrolor.PrixCarburantFrance

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.unzipRunner(fileZip: File) = withContext(Dispatchers.Unconfined) {
    unzipWork(fileZip)
}

internal suspend fun unzipFile(fileZip: File, activity: MainActivity) = activity.unzipRunner(fileZip)
