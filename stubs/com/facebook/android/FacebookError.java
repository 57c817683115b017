package com.facebook.android;

/** Part of the stand-in for Facebook's SDK, whose servers can't be reached here. */
public class FacebookError extends RuntimeException {
}
