/*
 * Maps a stored value to its display name through two parallel string-array resources, matched by
 * index; an empty or unmatched value gives "".
 */
package net.calretor.framework.util;

import android.content.Context;

import java.util.Arrays;
import java.util.Iterator;

public class ArrayUtil {
	public static String getArrayValue(Context context, String s, int type_arr_values,
			int type_arr_names) {
		if (StringUtil.isEmpty(s)) {
			return "";
		}
		int selected = -1;
		boolean found = false;
		String[] arr_values = context.getResources().getStringArray(type_arr_values);
		String[] arr_names = context.getResources().getStringArray(type_arr_names);
		// 種別選択
		for (Iterator<String> i = Arrays.asList(arr_values).iterator(); i.hasNext();) {
			String v = i.next();
			// selected is raised before each compare, so it stops on the match's index: with
			// values {"a","b"}, names {"X","Y"} and s "b", it returns "Y".
			selected++;
			if (s.equals(v)) {
				found = true;
				break;
			}
		}
		if (!found) {
			return "";
		}
		return arr_names[selected];
	}

}
