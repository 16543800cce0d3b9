/*
 * Persists one CacheList value as a file under files/cache and keeps the last value loaded or
 * saved in memory. The file name appends VERSION, so checkinList becomes checkinList_1 and stays
 * apart from the plainly named legacy parcel files. A positive ttl in milliseconds makes get
 * delete and ignore older files, while zero or a negative ttl never expires.
 */
package com.teldarex.store

import android.util.Log
import com.google.gson.Gson
import com.teldarex.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader

/**
 * Cache data in /files/cache
 */
class LocalCache<T : CacheList> (val name: String, val ttl: Long = -1L) {

    /**
     * Once filled, it spares later get calls the disk read, as long as the file still exists and
     * is fresh.
     */
    private var inMemoryCopy: T? = null;

    private val cacheDir: File
        get() = File(App.instance.filesDir, "cache")

    private val cacheFile: File
        get() = File(cacheDir, "${name}_$VERSION")

    fun get(): T? {
        val startTime = System.currentTimeMillis()
        if (!cacheFile.exists()) {
            return null
        }

        if (ttl > 0 && System.currentTimeMillis() - cacheFile.lastModified() > ttl) {
            Log.d("LocalCache", "Cache file is stale")
            cacheFile.delete()
            return null
        } else if (inMemoryCopy == null) {
            // First line holds the class name, the rest is the JSON body
            BufferedReader(InputStreamReader(FileInputStream(cacheFile))).use { reader ->
                inMemoryCopy = Gson().fromJson(reader, Class.forName(reader.readLine())) as T
            }
        }

        Log.d("LocalCache", "Cache $name load took ${System.currentTimeMillis() - startTime}ms")
        return inMemoryCopy!!
    }

    fun set(value: T) {
        val startTime = System.currentTimeMillis()
        if (!cacheDir.exists()) {
            // If the directory cannot be made, nothing is written and the in-memory copy keeps its
            // old value.
            if (!cacheDir.mkdirs()) {
                Log.d("LocalCache", "Could not make cache dir")
                return
            }
        }
        val writer = BufferedWriter(FileWriter(cacheFile))
        writer.write(value.javaClass.name)
        writer.newLine()
        writer.write(Gson().toJson(value))
        writer.close()

        inMemoryCopy = value

        Log.d("LocalCache", "Cache $name save took ${System.currentTimeMillis() - startTime}ms")
    }

    companion object {
        private val VERSION = "1"
    }
}
