package com.syrolor.PrixCarburantFrance.Helpers

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads url into file. The Observable emits the percentage written so far, completes once the
 * whole body is in the file, and errors on an HTTP failure or an I/O error.
 */
class FileDownloader(private val okHttpClient: OkHttpClient) {

    fun download(url: String, file: File): Observable<Int> = Observable.create { emitter ->
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body ?: throw IOException("No body for $url")
            val length = body.contentLength()
            val buffer = ByteArray(8192)
            var written = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    var read = input.read(buffer)
                    while (read != -1 && !emitter.isDisposed) {
                        output.write(buffer, 0, read)
                        written += read
                        if (length > 0) emitter.onNext((written * 100 / length).toInt())
                        read = input.read(buffer)
                    }
                }
            }
        }
        emitter.onComplete()
    }
}
