package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for Facebook's SDK, whose sign-in service can't be had here. Opening for read,
 * and asking for publish permissions, start the login screen for a result; that result, handed on to
 * onActivityResult, grants the asked permissions or refuses them, and the session's callbacks hear
 * each change of its state. A session opens only once.
 */
public class Session {

	private static final String TAG = "Session";
	/** The login screen's request code. */
	public static final int LOGIN_REQUEST_CODE = 0xface;

	private static Session activeSession;
	private static int lastUserId;

	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private List<String> askedPermissions;
	String userId;
	final Context context;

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
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	public Session(Context context) {
		this.context = context;
	}

	/**
	 * With allowLoginUI, a new active session that tells callback of its changes and is opened for
	 * read; without it, the active session when it is open, else null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (allowLoginUI) {
			Session session = new Session(activity);
			session.addCallback(callback);
			setActiveSession(session);
			session.openForRead(new OpenRequest(activity));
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

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED) {
			throw new UnsupportedOperationException("Session: it was opened before, in state " + state);
		}
		state = SessionState.OPENING;
		ask(request.activity, request.permissions);
	}

	private void ask(Activity activity, List<String> permissions) {
		askedPermissions = permissions != null ? permissions : new ArrayList<String>();
		activity.startActivityForResult(
				new Intent().setClassName(activity, "com.facebook.LoginActivity"), LOGIN_REQUEST_CODE);
	}

	/**
	 * Finishes a pending login or permission request with the login screen's result; answers whether
	 * it was one. A refused permission request leaves the open session as it was.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || askedPermissions == null) {
			return false;
		}
		List<String> asked = askedPermissions;
		askedPermissions = null;
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(asked);
			if (state == SessionState.OPENING) {
				userId = String.valueOf(++lastUserId);
				state = SessionState.OPENED;
			} else {
				state = SessionState.OPENED_TOKEN_UPDATED;
			}
		} else if (state == SessionState.OPENING) {
			state = SessionState.CLOSED_LOGIN_FAILED;
		} else {
			return true;
		}
		Log.i(TAG, "login " + state + ", permissions " + permissions);
		for (StatusCallback callback : callbacks) {
			callback.call(this, state, null);
		}
		return true;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		ask(request.activity, request.permissions);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		state = SessionState.CLOSED;
	}
}
