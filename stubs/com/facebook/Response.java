package com.facebook;

/** Part of the stand-in for Facebook's SDK: the stand-in Graph server's answer to a Request. */
public class Response {

	private final GraphObject graphObject;
	private final String error;

	Response(GraphObject graphObject, String error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
	}
}
