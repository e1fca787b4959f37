/*
 * Hands an extracted XML file to the activity's fetchDataWork on the unconfined dispatcher, with a
 * top-level wrapper that takes the activity as an argument.
 */
package com.syrolor.PrixCarburantFrance

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.fetchDataRunner(xmlFile: File) = withContext(Dispatchers.Unconfined) {
    fetchDataWork(xmlFile)
}

internal suspend fun fetchDataFile(xmlFile: File, activity: MainActivity) = activity.fetchDataRunner(xmlFile)
