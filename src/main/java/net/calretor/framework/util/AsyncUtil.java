/*
 * Runs an AsyncListener's work on an AsyncTask while a full-screen wait dialog built from
 * R.layout.processing is shown. Each call to run creates a new task. The task's onPreExecute opens
 * the dialog through startWaitDialog, and doInBackground calls the listener off the main thread.
 * Its onPostExecute passes the result to the listener and then calls close to dismiss the dialog.
 * The dialog in dlg is the only state they share, and startWaitDialog dismisses any earlier dialog
 * before it builds a new one.
 */
package net.calretor.framework.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import net.calretor.everdrop.core.R;

/**
 * 待機ダイアログ付きの非同期処理クラス
 *
 */
public class AsyncUtil {
	AsyncListener _listener = null;
	Context _context = null;
	String _waitMsg = "";
	int _imgLoadingRid = -1;
	int _layoutRid = -1;
	int _windowBgRid = -1;

	Dialog dlg = null;

	/**
	 * コンストラクタ
	 * @param context
	 * @param listener 処理リスナー
	 */
	public AsyncUtil(Context context, AsyncListener listener){
		_listener = listener;
		_context = context;
		_layoutRid = R.layout.processing;
		_windowBgRid = R.drawable.status_back;
	}

	public AsyncUtil(Context context){
		this(context, null);
	}

	public void startWaitDialog() {

		if(dlg != null){
			dlg.dismiss();
		}

	    dlg = new Dialog(_context);
	    dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dlg.setContentView(_layoutRid);

		dlg.getWindow().setBackgroundDrawableResource(_windowBgRid);

	    // FLAG_DIM_BEHIND is set to 0, so the screen behind the dialog is not dimmed.
	    dlg.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    WindowManager.LayoutParams wmlp = dlg.getWindow().getAttributes();
	    wmlp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
	    wmlp.height = WindowManager.LayoutParams.FILL_PARENT;
	    wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
	    wmlp.format = PixelFormat.TRANSLUCENT;
	    dlg.getWindow().setAttributes(wmlp);
	    dlg.setCancelable(true);
	    dlg.show();
	}

	/**
	 * 処理実行
	 */
	public void run() {
		Task task = new Task();
	    task.execute();
	}

	public void close() {
		if(dlg != null){
			dlg.dismiss();
		}
		// Clearing dlg means a later startWaitDialog or close has nothing left to dismiss.
		dlg = null;
	}

	private class Task extends AsyncTask<Void, Void, Boolean> {

		public Task(){
		}

		//バックグランドの処理前に呼ばれる
		@Override
		protected void onPreExecute() {
			// The constructor always sets _layoutRid, so the dialog opens for every task; only a
			// value of -1 would skip it.
			if(_layoutRid != -1){
				startWaitDialog();
			}
		}

		@Override
	    protected Boolean doInBackground(Void... params) {
	        return _listener.doInBackground();
	    }


		// 処理が終了するとこのメソッドが呼ばれる
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// The listener is called before the dialog is dismissed, so the wait screen stays up
	    	// while it handles the result.
	    	_listener.onPostExecute(result);
	    	close();

	    }
	}

}
