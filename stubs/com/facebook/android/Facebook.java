// Stand-in for the Facebook SDK, whose sign-in and social service can't be had here: a local
// sign-in issues a token with an expiry, and the feed dialog posts to a small in-memory store that
// AsyncFacebookRunner's Graph requests read and change.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// a post of the store: what was posted and who likes it
	static class Post {
		final Bundle params;
		final Set<String> likes = new LinkedHashSet<String>();

		Post(Bundle params) {
			this.params = params;
		}
	}

	static final Map<String, Post> posts = new HashMap<String, Post>();

	// how long a signed-in session lasts
	private static final long SESSION_MILLIS = 60L * 60 * 1000;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mAccessExpires;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize signs in locally and completes at once, so nothing is left to finish
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!"feed".equals(action)) {
			listener.onError(new DialogError("unknown dialog: " + action));
			return;
		}
		String postId = mAppId + "_" + (posts.size() + 1);
		posts.put(postId, new Post(new Bundle(parameters)));
		Bundle values = new Bundle();
		values.putString("post_id", postId);
		listener.onComplete(values);
	}
}
