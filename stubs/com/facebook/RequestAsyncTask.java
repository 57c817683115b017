package com.facebook;

import android.os.AsyncTask;

/** Part of the stand-in for Facebook's SDK: runs a Request off the UI thread and its callback on it. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.executeAndWait();
	}

	@Override
	protected void onPostExecute(Response response) {
		request.callback.onCompleted(response);
	}
}
