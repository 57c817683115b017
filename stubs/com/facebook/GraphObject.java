package com.facebook;

import org.json.JSONObject;

/** Part of the stand-in for Facebook's SDK: an object that the stand-in Graph server answers. */
public class GraphObject {

	private final JSONObject json;

	GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
