// Stand-in for the Facebook SDK's Graph requests, which can't be had here: they answer at once from
// the in-memory store of posts that Facebook's feed dialog fills.
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;

public class AsyncFacebookRunner {

	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	// "/<post>/likes": GET answers the post's likes, POST adds the signed-in user's like
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		String[] parts = graphPath.split("/");
		Facebook.Post post = parts.length == 3 && parts[2].equals("likes") ? Facebook.posts.get(parts[1]) : null;
		if (post == null) {
			listener.onFacebookError(new FacebookError("unknown object: " + graphPath), state);
		} else if (httpMethod.equals("GET")) {
			JSONArray likes = new JSONArray(post.likes);
			listener.onComplete(new JSONObject(Collections.singletonMap("data", likes)).toString(), state);
		} else if (httpMethod.equals("POST")) {
			post.likes.add(mFacebook.getAccessToken());
			listener.onComplete("true", state);
		} else {
			listener.onFacebookError(new FacebookError("unsupported method: " + httpMethod), state);
		}
	}
}
