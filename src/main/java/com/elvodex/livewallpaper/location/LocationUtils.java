/*
 * Looks up a latitude/longitude pair with the platform Geocoder in the default locale. It returns
 * the first match as "locality, admin area", or null when the lookup throws or finds nothing.
 */
package com.elvodex.livewallpaper.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class LocationUtils {

	public static String coordinatesToCityAndState(Context nContext, double lat, double lon) {
		List<Address> addressList;
		Geocoder geoCoder = new Geocoder(nContext, Locale.getDefault());
		try {
			addressList = geoCoder.getFromLocation(lat, lon, 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Only the first address is used. A missing locality or admin area shows up as the text
		// "null" in the joined string.
		return (addressList == null || addressList.size() == 0) ? null : 
			addressList.get(0).getLocality() + ", " + addressList.get(0).getAdminArea();
		
	}
}
