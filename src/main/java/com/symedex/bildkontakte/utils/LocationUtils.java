/*
 * Turns a latitude/longitude pair into a postal code, city name, country code and geo id,
 * delivered as an EventBus event rather than a return value. requestAddress starts a GeocodeTask.
 * Its background step fetches the geocoding JSON through getLocationInfo and keeps the first
 * result. On the main thread, onPostExecute picks out the address fields, maps the country through
 * mapIsoCountryCode and asks Calls.loadLocationsByPostalCode for a geo id. Each of the three
 * callback outcomes posts the same four-string BaseEvent, with "0" as the geo id when the lookup
 * fails or finds nothing.
 */
package com.symedex.bildkontakte.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.GeocodeModel;
import com.symedex.bildkontakte.data.models.LocationsModel;
import com.google.gson.Gson;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit.RetrofitError;

public class LocationUtils {
	
	/**
	 * Fetching and parsing run in doInBackground; picking the fields and the follow-up call to
	 * Calls run in onPostExecute on the main thread.
	 */
	private static class GeocodeTask extends AsyncTask<Double, Object, GeocodeModel.Geocode> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected GeocodeModel.Geocode doInBackground(Double... params) {
			// Without a network the task yields null, and onPostExecute then goes on with three
			// empty strings.
			if (!Utils.isNetworkAvailable()) {
				return null;
			}			
			// params[0] is the latitude and params[1] the longitude, in the order requestAddress
			// passes them.
			String result=LocationUtils.getLocationInfo(params[0], params[1]);
			LogUtils.LOGE("LocationUtils", result);
			// An empty string from a failed request makes Gson return null, which falls through to
			// the final return null.
			GeocodeModel geocodeModel=new Gson().fromJson(result, GeocodeModel.class);
			LogUtils.LOGE("LocationUtils", "geocodeModel = " + geocodeModel);
			if (geocodeModel != null) {
				LogUtils.LOGE("LocationUtils", "geocodeModel.getResults() = " + geocodeModel.getResults());
				if (geocodeModel.getResults() != null && geocodeModel.getResults().size() > 0) {
					// Only the first result is used; any later results are ignored.
					return geocodeModel.getResults().get(0);
				}
			}
			return null;
		}

		protected void onPostExecute(GeocodeModel.Geocode geocode) {
			super.onPostExecute(geocode);
			LogUtils.LOGE("LocationUtils", "geocode = " + geocode);
			String originalPostalCode="";
			String cityname="";
			String country_iso="";
			if (geocode != null) {
				Collection<String> addressTypes;
				// Each field takes the first component that matches it, because the isEmpty checks
				// block later overwrites. For the city, that means list order decides, not the
				// order of the four types.
				for (GeocodeModel.AddressComponent addressComponent : geocode.getAddress_components()) {
					LogUtils.LOGE("LocationUtils", "addressComponent.getTypes() = " + addressComponent.getTypes());
					if (!addressComponent.getTypes().isEmpty()) {
						
						addressTypes=addressComponent.getTypes();
						if (originalPostalCode.isEmpty() && addressTypes.contains("postal_code")) {
							// The postal code takes the long name, while the city and the country
							// take the short name.
							originalPostalCode = addressComponent.getLongName();
						}
						
						if (cityname.isEmpty() && (
								addressTypes.contains("locality") ||
								addressTypes.contains("administrative_area_level_3") ||
								addressTypes.contains("administrative_area_level_2") ||
								addressTypes.contains("administrative_area_level_1")
						)) {
							cityname = addressComponent.getShortName();
						}
						
						if (country_iso.isEmpty() && addressTypes.contains("country")) {
							country_iso = addressComponent.getShortName();
						}						
					}
				}
			}
			
			try {
				final String eventZipCode = new String(originalPostalCode.getBytes(), "UTF-8");
				final String eventCity = new String(cityname.getBytes(), "UTF-8");
				final String eventCountry = new String(country_iso.getBytes(), "UTF-8");
				
				// The geo id falls back to "0" whenever no location could be resolved
				Calls.loadLocationsByPostalCode(mapIsoCountryCode(eventCountry), eventZipCode,  new ApiCallback<List<LocationsModel.Location>>() {

					@Override
					public void onDataError(ErrorType error, BaseModel<List<LocationsModel.Location>> responseModel) {
						// Even after the error alert, the event is still posted, so listeners
						// receive the address fields with geo id "0".
						Utils.errorAlert(responseModel.errorNumber);
						EventBus.getDefault().post(new BaseEvent(new String[] {eventZipCode, eventCity, eventCountry, "0"}, 1831));
					}

					@Override
					public void onError(ErrorType error, RetrofitError retrofitError, List<LocationsModel.Location> cachedData) {
						Utils.unknownErrorAlert();
						
						EventBus.getDefault().post(new BaseEvent(new String[] {eventZipCode, eventCity, eventCountry, "0"}, 1831));
					}

					@Override
					public void onSuccess(List<LocationsModel.Location> data, boolean isNewData) {
						LogUtils.LOGE("LocationUtils", "return geo result!");
						if (data == null || data.isEmpty()) {
							EventBus.getDefault().post(new BaseEvent(new String[] {eventZipCode, eventCity, eventCountry, "0"}, 1831));
						} else {
							// Only the first location's geoId is sent; for example, a list of
							// three locations posts the geoId at index 0.
							EventBus.getDefault().post(new BaseEvent(new String[] {eventZipCode, eventCity, eventCountry, data.get(0).geoId}, 1831));
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				// On this path no BaseEvent is posted at all.
				e.printStackTrace();
			}
		}       
	}
	
	// Queries the geocoding service and returns the raw JSON response
	private static String getLocationInfo(double lat, double lng) {
 
		// The coordinates go into the query as Double.toString text, so 52.5 and 13.4 give
		// latlng=52.5,13.4.
		HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?latlng="+lat+","+lng+"&sensor=false");
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
 
		try {
			// Any IOException while executing or reading makes the method return an empty string
			// instead of a partial body.
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			      
			InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
			int b;
			// Reads one decoded character at a time until the reader reports end of stream with
			// -1.
			while ((b = reader.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
 
		return stringBuilder.toString();
	}	
	
	/**
	 * Returns at once; the result arrives later as a BaseEvent on the default EventBus. As an
	 * AsyncTask, it has to be started from the main thread.
	 */
	public static void requestAddress(double Latitude, double Longitude) {

		new GeocodeTask().execute(Latitude, Longitude);		
	}
	
	
	/**
	 * Searches country_iso_codes linearly and returns the country_values entry at the same index,
	 * so both arrays must list countries in the same order; a match at index 4 returns
	 * country_values[4]. Returns null when no code matches, including for a null argument.
	 */
	public static String mapIsoCountryCode(String iso) {
		Context context=BildkontakteApp.getContext();
		String []isoCodes=context.getResources().getStringArray(R.array.country_iso_codes);
		String []facebookCodes=context.getResources().getStringArray(R.array.country_values);
		for (int i=0; i<isoCodes.length; i++) {
			if (isoCodes[i].equals(iso)) {
				return facebookCodes[i];
			}
		}
		return null;
	}
}
