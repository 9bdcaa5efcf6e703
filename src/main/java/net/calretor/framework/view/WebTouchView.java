/*
 * A WebView that lets an optional GestureDetector see each touch event first, then runs the normal
 * WebView handling. Gestures are detected without taking scrolling or link taps away from the
 * page.
 */
package net.calretor.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * タッチイベントを GestureDetector に渡す WebView
 */
public class WebTouchView extends WebView {

	GestureDetector mGestureDetector;

	public WebTouchView(Context context) {
		super(context);
	}

	public WebTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ジェスチャー検出を追加
	 * @param gestureDetector WebView の処理より先にタッチイベントを受け取る
	 */
	public void addGestureDeetctor(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			// The detector's return value is ignored; the result returned is always the WebView's
			// own.
			mGestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
