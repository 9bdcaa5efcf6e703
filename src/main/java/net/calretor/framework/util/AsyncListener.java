/*
 * Work callback for AsyncUtil; the boolean from doInBackground is passed to onPostExecute.
 */
package net.calretor.framework.util;

import java.util.EventListener;

public interface AsyncListener extends EventListener {
	public boolean doInBackground();

	public void onPostExecute(Boolean success);
}
