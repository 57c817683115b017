package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for Facebook's SDK, whose Graph servers can't be reached here: a request runs
 * against a stand-in Graph server that keeps each user's feed in memory, and is logged with its
 * answer. Without a connected network the request fails.
 */
public class Request {

	private static final String TAG = "Graph";
	/** The stand-in server's posts, by edge such as "1/feed". */
	private static final Map<String, List<JSONObject>> edges = new HashMap<String, List<JSONObject>>();

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Posts the parameters as a new object on the edge, "me" standing for the session's user. */
	Response executeAndWait() {
		Response response;
		NetworkInfo network = ((ConnectivityManager) session.context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			response = new Response(null, "no network connected");
		} else if (!session.getPermissions().contains("publish_actions")) {
			response = new Response(null, "posting needs publish_actions");
		} else {
			String edge = graphPath.replaceFirst("^me/", session.userId + "/");
			try {
				JSONObject post = new JSONObject();
				for (String key : parameters.keySet()) {
					post.put(key, parameters.get(key));
				}
				synchronized (edges) {
					List<JSONObject> posts = edges.computeIfAbsent(edge, k -> new ArrayList<JSONObject>());
					post.put("id", session.userId + "_" + (posts.size() + 1));
					posts.add(post);
				}
				response = new Response(new GraphObject(new JSONObject().put("id", post.get("id"))), null);
			} catch (JSONException e) {
				response = new Response(null, e.getMessage());
			}
		}
		Log.i(TAG, httpMethod + " " + graphPath + " " + parameters + " -> " + response);
		return response;
	}
}
