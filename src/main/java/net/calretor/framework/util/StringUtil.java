/*
 * Two string helpers: an emptiness test that treats null as empty, and the plain text of an HTML
 * string through Android's Html.fromHtml.
 */
package net.calretor.framework.util;

import android.text.Html;

/**
 * 文字列を操作するユーティリティ
 */
public class StringUtil {

	/**
	 * null または空文字か
	 * @param value 文字列
	 * @return null または空文字なら true
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * HTML 文字列のテキストを取得
	 * @param html HTML 文字列
	 * @return テキスト
	 */
	public static String fromHtml(String html) {
		return Html.fromHtml(html).toString();
	}
}
