/*
 * AsyncTask base that shows a non-cancelable ProgressDialog while it runs, and makes pooled tasks
 * take turns so that one waits while another's dialog is showing. Each instance registers itself
 * in a static pool keyed by its class name when it is constructed. showProgress defers while
 * another live pooled task is showing, and dismissProgress passes the dialog slot to a waiting
 * task. Finishing or cancelling removes the task from the pool and dismisses its dialog; finishing
 * also runs the callback. setActivity lets a running task move its dialog to a new Activity.
 */
package com.teltario.themeapp.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.HashMap;

public abstract class ProgressDialogTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * Holds at most one task per concrete subclass name. Pool access and dialog hand-offs lock on
	 * this map.
	 */
	private static final HashMap<String, ProgressDialogTask<?, ?, ?>> mPool = new HashMap<String, ProgressDialogTask<?, ?, ?>>();

	public static interface Callback<Result> {
		public void onPostExecute(Result result, ProgressDialogTask<?, ?, ?> task);
	}

	private Activity mActivity;
	private Callback<Result> mCallback;
	private ProgressDialog mProcessDialog;
	private int mProgressMsgId;
	private boolean mVisible = true;
	
	/**
	 * Looks up the pooled task for a key. A task that is cancelled or finished is purged and null
	 * is returned, so callers only get a live task.
	 */
	public static ProgressDialogTask<?, ?, ?> get(String key) {
		synchronized (mPool) {
			ProgressDialogTask<?, ?, ?> task = mPool.get(key);
			if (task != null && (task.isCancelled() || task.getStatus() == AsyncTask.Status.FINISHED)) {
				task.dismissProgress();
				remove(key);
				task = null;
			}
			return task;
		}
	}
	
	public static void add(String key, ProgressDialogTask<?, ?, ?> value) {
		synchronized (mPool) {
			// The first registration wins: a second instance of the same subclass is not pooled
			// and so takes no part in the dialog hand-off.
			if (!mPool.containsKey(key)) {
				mPool.put(key, value);
			}
		}
	}

	public static void remove(String key) {
    	synchronized (mPool) {
    		mPool.remove(key);
    	}
	}

	protected ProgressDialogTask(Activity ativity, int progressMsgId, Callback<Result> callback) {
		add(getClass().getName(), this);
		setActivity(ativity);
		mProgressMsgId = progressMsgId;
		mCallback = callback;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * When switching Activity, a dialog that was showing is rebuilt on the new Activity through
	 * showProgress; a hidden dialog is just dropped and created again later.
	 */
	public void setActivity(Activity activity) {
		if (mActivity != activity) {
			mActivity = activity;
			if (mProcessDialog != null) {
				if (mProcessDialog.isShowing()) {
					try { mProcessDialog.dismiss(); } catch (Exception e) {}
					mProcessDialog = null;
					showProgress();
				}
				else {
					mProcessDialog = null;
				}
			}
		}
	}

	public Application getApplication() {
		return mActivity != null ? mActivity.getApplication() : null;
	}
	
	public Callback<Result> getCallback() {
		return mCallback;
	}
	
	public void setCallback(Callback<Result> callback) {
		mCallback = callback;
	}
	
	public void showProgress() {
		synchronized (mPool) {
			// A task needs an Activity, a non-zero message id and visibility, so with message id 0
			// it never shows a dialog.
			if (isReadyToShowProgress() && competeProgressDialogLocked()) {
				showProgressInternalLocked();
			}
		}
	}
	
	public void dismissProgress() {
		if (mProcessDialog != null) {
			if (mProcessDialog.isShowing()) {
				try { mProcessDialog.dismiss(); } catch (Exception e) {}
			}
			mProcessDialog = null;
		}
		
		synchronized (mPool) {
			// This runs even when this task had no dialog, so any waiting task gets its turn.
			ProgressDialogTask<?, ?, ?> task = nextProgressDialogLocked();
			if (task != null) {
				task.showProgressInternalLocked();
			}
		}
	}
	
	public void setVisible(boolean visible) {
		mVisible = visible;
		if (mVisible) {
			showProgress();
		}
		else {
			dismissProgress();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress();
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Leaving the pool before the callback lets the callback start a new instance of the same
		// subclass that can be pooled.
		removeSelf();
		if (mCallback != null) {
			mCallback.onPostExecute(result, this);
		}
		dismissProgress();		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		removeSelf();
		dismissProgress();
	}

	private void removeSelf() {
		synchronized (mPool) {
			String key = getClass().getName();
			// Removes the entry only if it is this instance, so an unpooled duplicate cannot evict
			// the pooled one.
			if (mPool.get(key) == this) {
				mPool.remove(key);
			}
		}
	}

	private boolean isReadyToShowProgress() {
		return (   mActivity != null
				&& mProgressMsgId != 0
				&& mVisible);
	}
	
	private void showProgressInternalLocked() {
		if (mProcessDialog == null) {
			mProcessDialog = new ProgressDialog(mActivity);
			mProcessDialog.setMessage(mActivity.getText(mProgressMsgId));
			mProcessDialog.setCancelable(false);
		}

		if (mProcessDialog != null && !mProcessDialog.isShowing()) {
			mProcessDialog.show();	
		}
	}
	
	// Returns false if another live task is already showing its dialog
	private boolean competeProgressDialogLocked() {
		boolean result = true;
		for (ProgressDialogTask<?, ?, ?> task : mPool.values()) {
			if (   task != this
				&& !task.isCancelled()
				&& task.getStatus() != AsyncTask.Status.FINISHED
				&& task.mProcessDialog != null
				&& task.mProcessDialog.isShowing()) 
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	// Picks a waiting task to show its dialog, or null if one is already showing
	private ProgressDialogTask<?, ?, ?> nextProgressDialogLocked() {
		ProgressDialogTask<?, ?, ?> nextTask = null;
		// HashMap iteration order is unspecified, so when several tasks are waiting, which one
		// shows next is not defined.
		for (ProgressDialogTask<?, ?, ?> task : mPool.values()) {
			if (   task != this
				&& !task.isCancelled()
				&& task.getStatus() != AsyncTask.Status.FINISHED
				&& task.isReadyToShowProgress())
			{
				if (task.mProcessDialog != null && task.mProcessDialog.isShowing()) {
					nextTask = null;
					break;
				}
				else {
					if (nextTask == null && (task.mProcessDialog == null || !task.mProcessDialog.isShowing())) {
						nextTask = task;
					}
				}
			}
		}	
		return nextTask;
	}
}
