/*
 * Lists four pages, SOBRIETY, ROOMS, PROGRAM and MORE, as enum constants.
 */
package com.teldarex.event

enum class Page {
    SOBRIETY,
    ROOMS,
    PROGRAM,
    MORE,
}
