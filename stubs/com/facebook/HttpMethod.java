package com.facebook;

/** Part of the stand-in for Facebook's SDK, whose servers can't be reached here. */
public enum HttpMethod {
	POST
}
