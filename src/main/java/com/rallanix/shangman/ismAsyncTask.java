/*
 * Runs a Util.activityLoad's initLoad on a background thread, then its initEnd on the UI thread,
 * while a cancelable progress dialog is shown. Each constructor shows the dialog at once and
 * stores it in both the instance field and the static pdialog. The two-argument form sets
 * firstLoad, which leaves the dialog open afterwards and ignores progress updates. Cancelling the
 * dialog calls the task's onCancel.
 */
package com.rallanix.shangman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ismAsyncTask extends AsyncTask<Util.activityLoad, Integer, String> {
	/**
	 * Static, so other code can dismiss the dialog a firstLoad task leaves open; each task dismisses
	 * its own dialog.
	 */
	static ProgressDialog pdialog;
	ProgressDialog dialog;
	Util.activityLoad task;
	boolean firstLoad = false;
	boolean boutiqueFlag = false;
	public ismAsyncTask(Context context) {
		dialog = pdialog = new ProgressDialog(context, android.R.style.Theme_Panel);
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				// task is assigned only in doInBackground: before that the load goes on without the dialog.
				if (task != null)
					task.onCancel();
			}
			
		});
		pdialog.setCancelable(true);
		pdialog.setMessage("加载中,点击BACK键可取消");
		pdialog.show();
	}
	public ismAsyncTask(Context context, boolean firstLoad) {
		this.firstLoad = firstLoad;
		dialog = pdialog = new ProgressDialog(context, android.R.style.Theme_Panel);
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null)
					task.onCancel();
			}
			
		});
		pdialog.setCancelable(true);
		pdialog.setMessage("加载中,点击BACK键可取消");
		pdialog.show();
	}

	@Override
	protected String doInBackground(Util.activityLoad... params) {
		// Only the first argument is used; execute must get at least one, or this indexing throws.
		task = params[0];
		task.initLoad();
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		task.initEnd();
		// The dialog is dismissed only when neither firstLoad nor boutiqueFlag is set.
		if(!firstLoad)
		{
			if(!boutiqueFlag)
				dialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(!firstLoad)
		dialog.setProgress(values[0]);
	}
}
