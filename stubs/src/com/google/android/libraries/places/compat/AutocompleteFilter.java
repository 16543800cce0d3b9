/* Stand-in for Places compat's AutocompleteFilter (the real library is not served here):
 * present only as the parameter type of getAutocompletePredictions; it filters nothing. */
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {
}
