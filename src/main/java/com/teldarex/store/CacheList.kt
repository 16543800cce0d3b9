package com.teldarex.store

/**
 * Container interface for use with LocalCache
 */
interface CacheList
