/*
 * Entry point for the update check. It builds an AppClient with itself as the callback, so client
 * results come back through its own onResponseObtained and onErrorObtained. Those forward them to
 * the caller's UpdateResponse and then dismiss any progress dialog. Callers set the package list
 * with checkUpdateRequest and then call sendCheckUpdateRequest, which sends only when
 * checkConnection finds Wi-Fi or mobile.
 */
package com.rennelia.sharefile.softwareupdate.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppApiController implements UpdateResponse {
	// The system property sharefile.update_server can point the check elsewhere.
	private String URL_CHECK_UPDATE = System.getProperty("sharefile.update_server", "https://updates.example/engine/supdate/checkupdate?engv=3");
	private AppClient client;
	private UpdateResponse response;

	/**
	 * The weak reference does not keep the context alive, and each use calls get() again.
	 */
	private WeakReference<Context> contxt;
	private ProgressDialog dialog;
	/**
	 * The public constructor always passes true; only the private one can set false.
	 */
	private boolean isProgressShow = false;
	private int responseType;
	public static final int REQUEST_CHECK_UPDATE = 1;

	private AppApiController(Context contxt, UpdateResponse response,
			int responseType, boolean isProgressShow) {
		this.contxt = new WeakReference<Context>(contxt);
		this.response = response;
		this.responseType = responseType;
		this.isProgressShow = isProgressShow;
		// The client is given this controller, not the caller, as its callback, which is how
		// dialog dismissal runs after every result.
		client = new AppClient(this.contxt.get(), this);
	}

	public AppApiController(Context contxt, UpdateResponse response,
			int responseType) {
		this(contxt, response, responseType, true);
	}

	/**
	 * Call this before sendCheckUpdateRequest, because the list is read when the request body is
	 * built.
	 */
	public void checkUpdateRequest(ArrayList<String> packagesIds) {
		client.checkUpdateRequest(packagesIds);
	}

	public void sendCheckUpdateRequest(Object obj, boolean silent) {
		if (checkConnection(silent)) {
			// The responseType fixed at construction decides the body: AppClient builds one only
			// for REQUEST_CHECK_UPDATE (1).
			client.Communicate(URL_CHECK_UPDATE, obj, responseType);
		}
	}

	@Override
	public void onResponseObtained(Object obj, int responseType,
			boolean isFromCache) {

		// The caller is notified first and the dialog is dismissed after.
		response.onResponseObtained(obj, responseType, isFromCache);
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	@Override
	public void onErrorObtained(String error, int responseType) {
		response.onErrorObtained(error, responseType);
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Sending does not show the dialog; the caller must call this, and either callback dismisses
	 * it.
	 */
	public void showProgressDialog() {
		if (isProgressShow)
			dialog = ProgressDialog.show(contxt.get(), "", "Loading...");

	}

	/**
	 * Returns true only for Wi-Fi or mobile, so other connected types return false without a
	 * toast. The toast shows only when there is no network and silent is false.
	 */
	private boolean checkConnection(boolean silent) {
		ConnectivityManager cm = (ConnectivityManager) (contxt.get())
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return true;
			else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				return true;
		} else if (!silent) {
			Toast.makeText(contxt.get(), "Please check your network",
					Toast.LENGTH_SHORT).show();

		}

		return false;
	}
}
