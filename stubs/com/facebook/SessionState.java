package com.facebook;

/** Part of the stand-in for Facebook's SDK, whose servers can't be reached here. */
public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
