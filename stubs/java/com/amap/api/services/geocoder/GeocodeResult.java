// Stands in for AMap's address-to-place result; the app asks only the other way (RegeocodeResult).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
