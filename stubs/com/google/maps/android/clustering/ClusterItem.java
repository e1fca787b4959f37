/*
 * Stand-in for android-maps-utils' ClusterItem, whose real package needs the real maps library:
 * an item's place and texts. Java, as the real one, so that Kotlin reads its getters as properties.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
