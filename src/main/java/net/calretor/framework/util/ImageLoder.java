/*
 * Runs an ImageLoadListener's work on an AsyncTask, with an optional cancelable spinner
 * ProgressDialog. run creates a Task whose constructor calls the listener's init on the calling
 * thread. The task's doInBackground result is passed to the listener's onPostExecute, and the
 * dialog is dismissed after that.
 */
package net.calretor.framework.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ImageLoder {
	ImageLoadListener _listener = null;
	Context _context = null;
	String _waitMsg = "";
	int _imgLoadingRid = -1;
	int _layoutRid = -1;
	int _windowBgRid = -1;
	boolean _showProgress = false;

	public ImageLoder(Context context, ImageLoadListener listener, boolean showProgress){
		_listener = listener;
		_context = context;
		_showProgress = showProgress;
	}

	/**
	 * 処理実行
	 */
	public void run() {
		Task task = new Task();
	    task.execute();
	}

	private class Task extends AsyncTask<Void, Void, Object> {

		/**
		 * Each Task holds its own dialog, so overlapping runs don't share one.
		 */
		ProgressDialog dlg = null;

		public Task(){
			_listener.init();
		}

		//バックグランドの処理前に呼ばれる
		@Override
		protected void onPreExecute() {
			if(_showProgress){
				dlg = new ProgressDialog(_context);
				dlg.setTitle("");
				dlg.setMessage("loading");
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.setCancelable(true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface di) {
						// Cancelling only closes the dialog; the background work keeps running,
						// and onPostExecute is still called.
						di.dismiss();
					}
				});
				dlg.show();
			}
		}

		@Override
	    protected Object doInBackground(Void... params) {
			return _listener.doInBackground();
	    }


		// 処理が終了するとこのメソッドが呼ばれる
	    @Override
	    protected void onPostExecute(Object result) {
	    	_listener.onPostExecute(result);
			if(dlg != null){
				dlg.dismiss();
			}
			dlg = null;

	    }
	}

}
