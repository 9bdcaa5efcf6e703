/*
 * Checked exception pairing a message string resource with the id of the view that failed; both
 * ids stay -1 unless the context constructor or the setters provide them.
 */
package net.calretor.framework.view;

import android.content.Context;

public class ValidatorException extends Exception {
	private int mMsgId = -1;
	private int mViewId = -1;
	
	public ValidatorException(Context context, int msgRid, int viewRid) {
		super(context.getString(msgRid));
		this.mMsgId = msgRid;
		this.mViewId = viewRid;
	}

	public ValidatorException(Exception e) {
		super(e);
	}

	public ValidatorException(String msg) {
		super(msg);
	}
	
	public int getmViewId() {
		return mViewId;
	}

	public void setmViewId(int mViewId) {
		this.mViewId = mViewId;
	}

	public int getMsgId() {
		return mMsgId;
	}

	public void setMsgId(int msgId) {
		this.mMsgId = msgId;
	}
}
