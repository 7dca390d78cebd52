/*
 * Wraps the Facebook SDK for the game: it restores a saved session and keeps three reusable tasks,
 * one that posts through the feed dialog, one that reads a post's likes with a GET, and one that
 * likes a post with a POST. Each public start method fills in a task's parameters and queues a
 * BaseFacebookRunner on the UI thread. The runner logs in first if the session is invalid, then
 * calls the task's doJob. SDK callbacks set the task's isWorking and isCompleted flags and store
 * its result, which callers poll through the idle, completed and result getters. A task with
 * mPausing set pauses the activity while its dialog is open and resumes it on every outcome.
 */
package com.landevel.FunkySmugglers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookHelper {
	/**
	 * The constructor creates one instance of each task and reuses it; each start method clears
	 * the old state before filling in new parameters.
	 */
	PostFacebookTask mCallForSupportTask;
	LikesCountFacebookTask mLikesCountFacebookTask;
	LikePostFacebookTask mLikePostFacebookTask;
	AsyncFacebookRunner mAsyncFacebook = null;
	Facebook mFacebook = null;
	XRayGameActivity mActivity = null;

	/**
	 * Implements both the dialog listener and the request listener, so one object can be handed to
	 * either SDK call. Idle means both flags are false, working means isWorking is true, and done
	 * means isCompleted is true; a done task with a null result failed or was cancelled.
	 */
	private abstract class FacebookTask implements Facebook.DialogListener, AsyncFacebookRunner.RequestListener {

		FacebookHelper mHelper;
		Facebook mFacebook;
		AsyncFacebookRunner mAsyncFacebook;
		String mResult;
		Bundle mParams;
		boolean isWorking;
		boolean isCompleted;

		// When set, the activity is resumed once the task finishes
		boolean mPausing;

		public FacebookTask(FacebookHelper helper) {
			mHelper = helper;
			mFacebook = mHelper.getFacebook();
			mAsyncFacebook = mHelper.GetAsyncFacebook();
			mResult = null;
			mParams = null;
			isWorking = false;
			isCompleted = false;
			mPausing = false;
		}

		/**
		 * Puts the task back to idle; the start methods call this only when isWorking is false.
		 */
		public void clear() {
			mParams = null;
			mResult = null;
			isCompleted = false;
			isWorking = false;
		}

		public boolean isCompleted() {
			return isCompleted;
		}

		public boolean isWorking() {
			return isWorking;
		}

		public String getResult() {
			return mResult;
		}

		public void setParams(Bundle params) {
			mParams = params;
		}

		/**
		 * Callers see failure this way: the task reads as done, but the result getters return
		 * null.
		 */
		public void setCancelled() {
			isCompleted = true;
			isWorking = false;
			mResult = null;
		}

		/**
		 * Leaves mResult untouched, so a subclass must store any result before calling this.
		 */
		@Override
		public void onComplete(Bundle values) 
		{
			isWorking = false;
			isCompleted = true;
			Log.w("FACEBOOK", "OnComplete");
			// This pairs with the pauseActivity call in doJob; tasks without mPausing never
			// paused, so they skip the resume.
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onFacebookError(FacebookError error) 
		{
			setCancelled();
			
			Log.w("FACEBOOK", "OnFacebookError");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onError(DialogError e) 
		{
			setCancelled();

			Log.w("FACEBOOK", "OnDialogError");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onCancel() 
		{
			setCancelled();

			Log.w("FACEBOOK", "onCancel");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		/**
		 * On request success the raw response body becomes the result, for example the likes data
		 * returned by the GET.
		 */
		@Override
		public void onComplete(String response, Object state) 
		{
			this.mResult = response;
			isWorking = false;
			isCompleted = true;
			Log.w("FACEBOOK:REQUEST", "onComplete");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onFacebookError(FacebookError fbe, Object state) {
			setCancelled();
			Log.w("FACEBOOK:REQUEST", "onFacebookError");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException ex,
				Object state) {
			setCancelled();
			Log.w("FACEBOOK:REQUEST", "onFileNotFoundException");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onIOException(IOException ex, Object state) 
		{
			setCancelled();
			Log.w("FACEBOOK:REQUEST", "onIOException");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		@Override
		public void onMalformedURLException(MalformedURLException ex,
				Object state) 
		{
			setCancelled();

			Log.w("FACEBOOK:REQUEST", "onMalformedURLException");
			if(mPausing)
			{
				mHelper.resumeActivity();
			}
		}

		/**
		 * Callers reach this through BaseFacebookRunner on the UI thread. Each implementation
		 * still rechecks the session and cancels itself if the session is invalid.
		 */
		public abstract void doJob();
	}

	/**
	 * Shows the feed dialog, so it pauses the activity for as long as the dialog is open.
	 */
	private class PostFacebookTask extends FacebookTask {
		public PostFacebookTask(FacebookHelper helper) {
			super(helper);
			mPausing = true;
		}

		@Override
		public synchronized void doJob() 
		{
			if (mFacebook.isSessionValid()) 
			{
				mHelper.pauseActivity();
				isWorking = true;
				Log.w("FACEBOOK", "POSTING");
				// mActivity is the helper's field, because FacebookTask declares none of its own.
				mFacebook.dialog(mActivity, "feed", mParams, this);
			}
			else 
			{
				// An invalid session marks the task done with a null result rather than leaving it
				// idle.
				setCancelled();
			}
		}

		@Override
		public void onComplete(Bundle values) {
			// The result is the post_id from the dialog's bundle, or null if the bundle has none.
			mResult = values.getString("post_id");
			super.onComplete(values);
		}
	}

	/**
	 * Fetches a post's likes with a GET and does not pause the activity.
	 */
	private class LikesCountFacebookTask extends FacebookTask {
		String mGraphPath;

		public LikesCountFacebookTask(FacebookHelper helper) {
			super(helper);
		}

		public void setGraphPath(String graphPath) {
			mGraphPath = graphPath;
		}

		@Override
		public synchronized void doJob() {
			if (mFacebook.isSessionValid()) {
				isWorking = true;
				// The task is passed both as the listener and as the state object the callbacks
				// echo back.
				mAsyncFacebook.request(mGraphPath, mParams, "GET", this, this);
			} else {
				setCancelled();
			}
		}
	}

	/**
	 * Sends a POST to the same likes path; isLikingCompletedSuccessfully then checks the response
	 * body.
	 */
	private class LikePostFacebookTask extends FacebookTask {
		String mGraphPath;

		public LikePostFacebookTask(FacebookHelper helper) {
			super(helper);
		}

		public void setGraphPath(String graphPath) {
			mGraphPath = graphPath;
		}

		@Override
		public synchronized void doJob() {
			if (mFacebook.isSessionValid()) {
				isWorking = true;
				mAsyncFacebook.request(mGraphPath, mParams, "POST",
						this, this);
			} else {
				setCancelled();
			}
		}

	}

	/**
	 * Runs through runOnUiThread; a null task means the runner only logs in.
	 */
	private class BaseFacebookRunner implements Runnable {
		SharedPreferences mPrefs;
		FacebookHelper mHelper;
		Facebook mFacebook;
		XRayGameActivity mActivity;
		FacebookTask mTask;

		public BaseFacebookRunner(FacebookHelper helper, FacebookTask task) {
			mHelper = helper;
			mFacebook = helper.getFacebook();
			mActivity = helper.getActivity();
			mTask = task;
		}

		protected void pauseActivity() {
			mActivity.pause();
		}

		protected void resumeActivity() {
			mActivity.resume();
		}

		@Override
		public void run() {
			if (mFacebook != null) {
				if (mFacebook.isSessionValid()) {
					if (mTask != null) {
						mTask.doJob();
					}
				} else {
					Log.w("FACEBOOK", "Login");
					// The activity is paused before the login dialog opens, and every login
					// callback below resumes it.
					pauseActivity();
					
					// Log in first, then run the pending task
					mFacebook.authorize(mActivity,new String[] {"publish_stream","read_stream"}, -1,  new Facebook.DialogListener() 
					{

						@Override
						public void onComplete(Bundle values) 
						{
							// Saves the new token and expiry in the activity's private
							// preferences, where the constructor reads them back on the next
							// launch.
							SharedPreferences.Editor editor = mActivity.getPreferences(Context.MODE_PRIVATE).edit();
							editor.putString("access_token",
									mFacebook.getAccessToken());
							editor.putLong("access_expires",
									mFacebook.getAccessExpires());
							editor.commit();
							Log.w("FACEBOOK:Login", "OnComplete");

							// The resume comes before doJob, so a PostFacebookTask can pause again
							// for its own dialog.
							resumeActivity();
							if (mTask != null) {
								mTask.doJob();
							}
						}

						@Override
						public void onFacebookError(FacebookError error) 
						{
							Log.w("FACEBOOK:Login", "OnFacebookError");
							if (mTask != null) {
								// A failed login cancels the pending task, so pollers see it as
								// done with a null result.
								mTask.setCancelled();
							}
							resumeActivity();
						}

						@Override
						public void onError(DialogError e) 
						{
							Log.w("FACEBOOK:Login", "OnDialogError");
							if (mTask != null) {
								mTask.setCancelled();
							}
							resumeActivity();
						}

						@Override
						public void onCancel() 
						{
							Log.w("FACEBOOK:Login", "onCancel");
							if (mTask != null) {
								mTask.setCancelled();
							}
							resumeActivity();
						}
					});
				}
			}
		}
	}

	public XRayGameActivity getActivity() {
		return mActivity;
	}

	public Facebook getFacebook() {
		return mFacebook;
	}

	public AsyncFacebookRunner GetAsyncFacebook() {
		return mAsyncFacebook;
	}

	/**
	 * The saved session is restored before the tasks are built, so every task captures the same
	 * Facebook and runner objects.
	 */
	public FacebookHelper(String fbId, XRayGameActivity activity) 
	{
		mFacebook = new Facebook(fbId);
		mAsyncFacebook = new AsyncFacebookRunner(mFacebook);
		mActivity = activity;

		SharedPreferences savedSession = mActivity.getPreferences(Context.MODE_PRIVATE);

		String access_token = savedSession.getString("access_token", null);
		long expires = savedSession.getLong("access_expires", 0);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}
		// An expiry of 0 is what a missing key returns, so it is left unset.
		if (expires != 0) {
			mFacebook.setAccessExpires(expires);
		}

		mCallForSupportTask = new PostFacebookTask(this);
		mLikesCountFacebookTask = new LikesCountFacebookTask(this);
		mLikePostFacebookTask = new LikePostFacebookTask(this);
	}




	protected void pauseActivity() {
		mActivity.pause();
	}

	protected void resumeActivity() 
	{
		mActivity.resume();
	}
	
	/**
	 * The activity's onActivityResult must reach this method so the SDK can finish an authorize
	 * flow.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) 
	{
		Log.w("FACEBOOK", "Authorize Callback");
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void login() 
	{
		mActivity.runOnUiThread(new BaseFacebookRunner(this,null));
	}
	
	/**
	 * Clears only when no post is in progress, so a running post's state is not wiped.
	 */
	public void resetPosting() 
	{
		if(isPostingIdle()) 
		{
			mCallForSupportTask.clear();
		}
	}
	
	public String getCallForSupportResult() 
	{
		// Null both while the post is unfinished and after it failed or was cancelled.
		return mCallForSupportTask.isCompleted() ? mCallForSupportTask.getResult() : null;
	}
	
	public boolean isPostingIdle() 
	{
		return !mCallForSupportTask.isWorking();
	}
	
	public boolean isPostingCompleted() 
	{
		return mCallForSupportTask.isCompleted();
	}
	
	public void resetLiking() 
	{
		if(isLikingIdle())
		{
			mLikePostFacebookTask.clear();
		}
	}

	public boolean isLikingIdle() 
	{
		return !mLikePostFacebookTask.isWorking();
	}
	
	public boolean isLikingCompleted() 
	{
		return mLikePostFacebookTask.isCompleted();
	}
	
	public boolean isLikingCompletedSuccessfully() 
	{
		// Counts as success only when the raw POST response is exactly the string true; the null
		// result left by a failure fails this check.
		return isLikingCompleted() && "true".equals(mLikePostFacebookTask.getResult());
	}
	
	public boolean isLikesCountRequestCompleted() 
	{
		return mLikesCountFacebookTask.isCompleted();
	}

	public String getLikesCountRequestResult() 
	{
		return mLikesCountFacebookTask.isCompleted() ? mLikesCountFacebookTask.getResult() : null;
	}
	
	/**
	 * Does nothing while a count request is running. For postId 123_456 the graph path becomes
	 * /123_456/likes.
	 */
	public void getPostLikesCount(String postId) 
	{
		if (!mLikesCountFacebookTask.isWorking()) 
		{
			mLikesCountFacebookTask.clear();
			String graphPath = String.format("/%s/likes", postId);
			Bundle tmpParams = new Bundle();
			tmpParams.putString("requestType", "getLikesCount");
			mLikesCountFacebookTask.setGraphPath(graphPath);
			mLikesCountFacebookTask.setParams(tmpParams);
			mActivity.runOnUiThread(new BaseFacebookRunner(this,mLikesCountFacebookTask));
		}		
	}
	
	/**
	 * Does nothing while a post is running, including while its feed dialog is open.
	 */
	public void sendCallForSupportPost(int eventId, boolean groupFlag, String message, String imageUrl, String linkUrl) 
	{
		if (!mCallForSupportTask.isWorking()) 
		{
			mCallForSupportTask.clear();
			// Flags and ids go into the bundle as strings: groupFlag true gives 1, and eventId 42
			// gives 42.
			String groupFlagStr = String.format("%d", groupFlag ? 1 : 0);
			String eventIdStr = String.format("%d", eventId);
			
			Bundle params = new Bundle();
			params.putString("picture", imageUrl);
			params.putString("link", linkUrl);
			params.putString("description", message);
			params.putString("name", "Funky Smugglers");
			params.putString("caption", "Funky Smugglers");
			params.putString("eventId", eventIdStr);
			params.putString("groupFlag", groupFlagStr);
			params.putString("requestType", "callForSupport");
			mCallForSupportTask.setParams(params);
			mActivity.runOnUiThread(new BaseFacebookRunner(this,mCallForSupportTask));
		}
	}
	
	public void likeFacebookPost(String postId)
	{
		if (!mLikePostFacebookTask.isWorking()) 
		{
			mLikePostFacebookTask.clear();
			String graphPath = String.format("/%s/likes", postId);
			Bundle tmpParams = new Bundle();
			tmpParams.putString("requestType", "likePost");
			mLikePostFacebookTask.setGraphPath(graphPath);
			mLikePostFacebookTask.setParams(tmpParams);
			mActivity.runOnUiThread(new BaseFacebookRunner(this,mLikePostFacebookTask));
		}			
	}
}
