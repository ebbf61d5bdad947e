/*
 * Sends the update check through a single Volley queue. Communicate builds a body in which a
 * CheckUpdateRequest holding the package list is serialized by Gson, encrypted with MCrypt,
 * hex-encoded into DataRequest.data, and then the whole DataRequest is serialized. The response
 * and error listeners forward results to UpdateResponse tagged with the responseType field. The
 * constructor also makes sure GCMPreferences holds a unique id.
 */
package com.rennelia.sharefile.softwareupdate.controller;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.rennelia.sharefile.softwareupdate.request.CheckUpdateRequest;

import engine.app.ecrypt.MCrypt;
import engine.app.fcm.GCMPreferences;
import engine.app.rest.request.DataRequest;
import engine.app.rest.rest_utils.RestUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AppClient {
	private UpdateResponse resp;
	private WeakReference<Context> weakReference;
	/**
	 * Read by the listeners when the reply arrives, so a later Communicate on the same client
	 * changes the type reported for an earlier request.
	 */
	private int responseType = 0;
	/**
	 * Stays null until checkUpdateRequest is called, and is then passed to CheckUpdateRequest as
	 * it is.
	 */
	private ArrayList<String> list;
	/** One queue, with its dispatcher threads, serves every check of the app. */
	private static RequestQueue queue;

	AppClient(Context context, UpdateResponse resp) {
		this.weakReference = new WeakReference<Context>(context);
		this.resp = resp;
		GCMPreferences preferences = new GCMPreferences(context);
		// "NA" marks that no id is stored yet, so an id is generated only once and then reused.
		if (preferences.getUniqueId().equalsIgnoreCase("NA"))
			preferences.setUniqueId(RestUtils.generateUniqueId());
	}

	void checkUpdateRequest(ArrayList<String> packageIds) {
		list = packageIds;
	}

	void Communicate(String urlPath, Object obj, int responseType) {
		System.out.println("json check request : url: " + urlPath + " value: "
				+ obj.toString());
		// This must be set before getJsonObject runs below, because that method's switch reads the
		// field, not a parameter.
		this.responseType = responseType;

		try {
			// Created once from the application context, so the shared static queue does not hold
			// an activity.
			if (queue == null)
				queue = Volley.newRequestQueue(weakReference.get().getApplicationContext());

			JsonObjectRequest jsonRequest = new JsonObjectRequest(urlPath,
					getJsonObject(obj), createResponseListener(),
					createErrorListener());

			// 40,000 ms initial timeout, one retry and backoff multiplier 1, so the retry waits
			// 40,000 + 40,000 × 1 = 80,000 ms.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1));

			if (isCacheRequestApplicable(this.responseType)) {
				String cacheValue = getCachedValue(queue, jsonRequest);

				System.out.println("65656 cache status is here " + cacheValue
						+ " and " + this.responseType);
				System.out.println("7869 response obtained id " + cacheValue);

				if (cacheValue == null || cacheValue.length() <= 1) {
					queue.add(jsonRequest);
				} else {
					resp.onResponseObtained(cacheValue, this.responseType,
							false);
				}
			} else {
				queue.add(jsonRequest);
				System.out.println("json obtained is here " + urlPath
						+ " a,d " + jsonRequest + " and ");
			}

		} catch (Exception w) {
			w.printStackTrace();
		}
	}

	private Response.Listener<JSONObject> createResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("7869 response obtained id " + response);
				resp.onResponseObtained(response, responseType, false);
			}
		};
	}

	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("response is here " + error);
				// String.valueOf also turns a null error into text, so callers always get a
				// string.
				String res = String.valueOf(error);

				resp.onErrorObtained(res, responseType);
			}
		};
	}

	private JSONObject getJsonObject(Object obj) throws JSONException {
		Gson gson = new Gson();
		String gmap = "";

		// Only REQUEST_CHECK_UPDATE builds a body; any other type returns null, and Volley's
		// JsonObjectRequest then sends a GET instead of a POST.
		switch (responseType) {

		case AppApiController.REQUEST_CHECK_UPDATE:
			CheckUpdateRequest cupdatereq = new CheckUpdateRequest(
					weakReference.get(), list);
			gmap = gson.toJson(cupdatereq);
			((DataRequest) obj).data = getEncrypterString(gmap);

			// The outer object is serialized only after data holds the encrypted payload.
			gmap = gson.toJson(obj);
			System.out.println("check app update request " + gmap);

			return new JSONObject(gmap);
		}

		return null;
	}

	private String getEncrypterString(String jsonString) {
		MCrypt crypt = new MCrypt();

		String val = "";

		try {
			/* Encrypt */
			val = MCrypt.bytesToHex(crypt.encrypt(jsonString));
		} catch (Exception e) {
			System.out.println("exception encryption " + e);
			e.printStackTrace();
		}

		return val;
	}

	private String getCachedValue(RequestQueue queue,
			JsonObjectRequest jsonRequest) {

		Cache cache = queue.getCache();
		Cache.Entry entry = cache.get(jsonRequest.getCacheKey());

		System.out.println("78989 status of cache entry is here "
				+ jsonRequest.getCacheKey());

		if (entry != null && entry.data != null) {
			// The cached bytes are decoded with the platform default charset.
			return new String(entry.data);
		}
		return null;
	}

	private boolean isCacheRequestApplicable(int responseType) {
		return false;
	}
}
