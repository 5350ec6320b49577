// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (not served by
// any registry). Only the type is used: this stand-in does no forward geocoding.
package com.amap.api.services.geocoder;

/**
 * The answer to an address search; never produced by this stand-in.
 */
public class GeocodeResult {
}
