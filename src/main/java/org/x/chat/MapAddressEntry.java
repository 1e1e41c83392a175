/*
 * Carries one picked map place, a name, an address line and a coordinate, between screens as a
 * Parcelable. writeToParcel flattens it to two strings and two doubles, and CREATOR rebuilds it by
 * reading them back in the same order.
 */
package org.x.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * 地图选点: 名称、地址与经纬度，由 MapLocationActivity 回传给 ChatFragment
 */
public class MapAddressEntry implements Parcelable {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    public MapAddressEntry(String title, String snippet, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        // latLonPoint must not be null, because its coordinates are read without a check.
        dest.writeDouble(latLonPoint.getLatitude());
        dest.writeDouble(latLonPoint.getLongitude());
    }

    public static final Creator<MapAddressEntry> CREATOR = new Creator<MapAddressEntry>() {
        @Override
        public MapAddressEntry createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads match the write order: title,
            // snippet, latitude, longitude.
            return new MapAddressEntry(source.readString(), source.readString(), new LatLonPoint(source.readDouble(), source.readDouble()));
        }

        @Override
        public MapAddressEntry[] newArray(int size) {
            return new MapAddressEntry[size];
        }
    };
}
