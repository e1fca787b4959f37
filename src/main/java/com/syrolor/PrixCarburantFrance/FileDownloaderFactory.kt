/*
 * Each invocation builds a new FileDownloader on a freshly built default OkHttp client.
 */
package com.syrolor.PrixCarburantFrance

import com.syrolor.PrixCarburantFrance.Helpers.FileDownloader
import okhttp3.OkHttpClient

internal object FileDownloaderFactory : () -> FileDownloader {
    override fun invoke() = FileDownloader(OkHttpClient.Builder().build())
}
