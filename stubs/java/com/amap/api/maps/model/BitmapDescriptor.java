// Stands in for AMap's marker icon; the stand-in map draws nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
