package com.teldarex.ui

/**
 * File-private, so it is visible only within SplashActivity.kt.
 */
private const val TIMEOUT = 1000L
