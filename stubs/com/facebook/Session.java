package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for Facebook's SDK, whose sign-in service can't be had here. Opening for read
 * starts the login screen for a result; that result, handed on to onActivityResult, opens the
 * session with the asked permissions or fails it, and the session's callback hears either.
 */
public class Session {

	private static final String TAG = "Session";
	/** The login screen's request code. */
	public static final int LOGIN_REQUEST_CODE = 0xface;

	private static Session activeSession;
	private static int lastUserId;

	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private List<String> readPermissions;
	String userId;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	public Session(Context context) {
	}

	/**
	 * With allowLoginUI, a new session that tells callback of its changes; without it, the active
	 * session when it is open, else null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (allowLoginUI) {
			Session session = new Session(activity);
			session.callback = callback;
			return session;
		}
		return activeSession != null && activeSession.isOpened() ? activeSession : null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForRead(OpenRequest request) {
		readPermissions = request.permissions;
		state = SessionState.OPENING;
		request.activity.startActivityForResult(
				new Intent().setClassName(request.activity, "com.facebook.LoginActivity"), LOGIN_REQUEST_CODE);
	}

	/** Finishes a pending login with the login screen's result; answers whether it was one. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			userId = String.valueOf(++lastUserId);
			permissions.addAll(readPermissions);
			state = SessionState.OPENED;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		Log.i(TAG, "login " + state + ", permissions " + permissions);
		callback.call(this, state, null);
		return true;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		Log.i(TAG, "granted " + request.permissions);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		state = SessionState.CLOSED;
	}
}
