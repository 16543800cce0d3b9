/* Stand-in for Google Maps' Marker (the real SDK is not served here): a marker added to the
 * stand-in GoogleMap, with an app-defined tag; remove() takes it off the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private Runnable onRemove;
    private Object tag;

    /** Made by the stand-in GoogleMap; onRemove takes the marker's view off the map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public void remove() {
        Runnable r = onRemove;
        onRemove = null;
        if (r != null) {
            r.run();
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /** The options it was added with (icon and anchor), read by the stand-in GoogleMap. */
    public MarkerOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "Marker{position=" + getPosition() + ", title=" + getTitle() + "}";
    }
}
