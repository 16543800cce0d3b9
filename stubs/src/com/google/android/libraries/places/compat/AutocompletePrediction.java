/* Stand-in for Places compat's AutocompletePrediction (the real library is not served here):
 * one suggested place for a search text. */
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    /** The full place text; with a style, the part matching the query is styled. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        String text = place.getFullText();
        int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (matchStyle == null || start < 0 || query.isEmpty()) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public String getPlaceId() {
        return place.getId();
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{" + place.getId() + ", " + place.getFullText() + "}";
    }
}
