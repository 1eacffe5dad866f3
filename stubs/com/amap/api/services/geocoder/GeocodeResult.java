// Stand-in of the AMap search SDK's GeocodeResult, written for this project: only named by
// OnGeocodeSearchListener.onGeocodeSearched, which the stand-in geocoder never calls.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
