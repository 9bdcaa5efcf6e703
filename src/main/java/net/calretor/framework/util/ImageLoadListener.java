/*
 * Callbacks for ImageLoder; the object from doInBackground is passed to onPostExecute.
 */
package net.calretor.framework.util;

import java.util.EventListener;

public interface ImageLoadListener extends EventListener {
	public void init();
	public Object  doInBackground();
	public void onPostExecute(Object s);
}
