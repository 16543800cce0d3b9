/*
 * Reads older cache files that hold raw Parcel bytes in files/cache under the plain name and turns
 * them back into a list or a single Parcelable. getParcel loads the whole file into a new Parcel
 * rewound to position 0, and each public reader unpacks it and then recycles it. Both writing
 * methods lead to an empty private set, so only the readers and clear touch the file.
 */
package com.teldarex.store

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.teldarex.App
import java.io.File
import kotlin.io.use

/**
 * Cache data in /files/cache
 */
class ParcelableLocalCache<T : Parcelable> (val name: String, val ttl: Long = -1L) {

    fun getList(): MutableList<T>? {
        val parcel = getParcel()
        if (parcel != null) {
            val data = ArrayList<T>()
            try {
                // This class's loader resolves the stored Parcelable classes, and any failure
                // yields null.
                parcel.readList(data as MutableList<Any?>, ParcelableLocalCache::class.java.classLoader)
            } catch (e: Exception) {
                Log.w("LocalCache", "Could not load local cache")
                return null
            }
            parcel.recycle()
            return data
        }
        return null
    }

    fun get(): T? {
        val parcel = getParcel()
        if (parcel != null) {
            val data = parcel.readParcelable<T>(ParcelableLocalCache::class.java.classLoader)
            parcel.recycle()
            return data
        }
        return null
    }

    private fun getParcel(): Parcel? {
        val startTime = System.currentTimeMillis()
        val cacheDir = File("${App.instance.filesDir}/cache")
        val cacheFile = File(cacheDir, name)
        if (!cacheFile.exists()) {
            return null
        }

        val parcel: Parcel
        // Same expiry rule as LocalCache: only a positive ttl can mark the file stale, and a stale
        // file is deleted.
        if (ttl > 0 && System.currentTimeMillis() - cacheFile.lastModified() > ttl) {
            Log.d("LocalCache", "Cache file is stale")
            cacheFile.delete()
            return null
        } else {
            cacheFile.inputStream().use { fis ->
                val size = cacheFile.length().toInt()
                val data = ByteArray(size)
                fis.read(data, 0, size)

                parcel = Parcel.obtain()
                parcel.unmarshall(data, 0, size)
                parcel.setDataPosition(0)
            }
        }
        Log.d("LocalCache", "Cache load took ${System.currentTimeMillis() - startTime}ms")
        return parcel
    }

    fun setList(list: List<T>) {
        set(null, list)
    }

    fun set(obj: Parcelable) {
        set(obj, null)
    }

    // No-op: this cache is only read from.
    private fun set(obj: Parcelable?, list: List<T>?) {
    }

    /**
     * Checks only that the file exists, so with a positive ttl a stale file still reports true
     * while getList returns null.
     */
    fun hasParcel(): Boolean {
        val cacheDir = File("${App.instance.filesDir}/cache")
        val cacheFile = File(cacheDir, name)
        return cacheFile.exists()
    }

    fun clear() {
        val cacheDir = File("${App.instance.filesDir}/cache")
        val cacheFile = File(cacheDir, name)
        cacheFile.delete()
    }
}
