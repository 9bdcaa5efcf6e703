/*
 * Reads and writes the app's default SharedPreferences and drives the settings dialogs that edit
 * them. Radio and select dialogs store a choice as an array index or mapped int, then refresh a
 * TextView by turning the stored value back into a label from a string-array resource. The static
 * selectIndex carries the tapped row from a dialog's item listener to its OK listener, so the
 * pending choice lives there until OK is pressed.
 */
package net.calretor.everdrop.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import net.calretor.everdrop.core.R;
import net.calretor.framework.view.DialogUtil;

/**
 * preference 관련 method 처리<br>
 *  - load<br>
 *  - save<br>
 *  - show setting dialog<br>
 * <p/>
 */
public class PreferenceHelper {

	public static final String KEY_IS_FIRST_LOGIN = "KEY_IS_FIRST_LOGIN";
	public  static final String KEY_INSTALL_VER = "KEY_INSTALL_VER";
	public  static final String KEY_RESULT_SORT_TYPE = "KEY_RESULT_SORT_TYPE";

	public static final String KEY_SEARCH_RESULT_NOTE = "KEY_IS_FIRST_LOGIN";
	public static final String KEY_PURCHASE = "KEY_PURCHASE";

	public static final String KEY_BROWSER_FONT_SIZE = "KEY_BROWSER_FONT_SIZE";
	/**
	 * The stored key string is "KEY_BROWSER_FULL", not the constant's name; changing it would
	 * orphan values already saved under it.
	 */
	public static final String KEY_BROWSER_FULL_VIEW = "KEY_BROWSER_FULL";
	public static final String KEY_BROWSER_ZOOM = "KEY_BROWSER_ZOOM";


	// radio 다이얼로그에서 마지막으로 선택된 항목 index
	static int selectIndex = 0;


	/**
	 * Writes with commit(), which stores synchronously before returning; the result is false only
	 * when putString or commit throws.
	 */
	public static boolean saveString(Context context, String key, String value) {
		boolean ret = false;
		SharedPreferences mpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor_ob = mpreferences.edit();

		try {
			editor_ob.putString(key, value);
			editor_ob.commit();
			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * 스트링 get
	 */
	public static String getString(Context context, String key,
	                               String defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key,
	                                 boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * A key never written reads as true, so a fresh install counts as a first login until false is
	 * saved.
	 */
	public static boolean isFirstLogin(Context context) {
		SharedPreferences mpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return mpreferences.getBoolean(KEY_IS_FIRST_LOGIN, true);

	}

	public static boolean saveInteger(Context context, String key, int value) {
		boolean ret = false;
		SharedPreferences mpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor_ob = mpreferences.edit();
		try {
			editor_ob.putInt(key, value);
			editor_ob.commit();
			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the key holds a String, so a key
	 * written by saveString must not be read here.
	 */
	public static int getInt(Context context, String key,
	                         int defaultValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getInt(key, defaultValue);
	}



	public static boolean saveBoolean(Context context, String key, boolean value) {
		boolean ret = false;
		SharedPreferences mpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor_ob = mpreferences.edit();
		try {
			editor_ob.putBoolean(key, value);
			editor_ob.commit();
			ret = true;
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Default "0" selects the first entry of the array when the key has never been saved.
	 */
	public static String getSelectContent(Context context, String key, int msgs_array_rid) {
		String defaultValue = "0";
		return getSelectContent(context, key, msgs_array_rid, defaultValue);
	}

	public static String getSelectContent(Context context, String key, int msgs_array_rid, String defaultValue) {
		String ret = "";
		String value = getString(context, key, defaultValue);

		// The stored string must be a decimal integer or Integer.valueOf throws
		// NumberFormatException; -1 means no selection and yields an empty label.
		int setting_index = Integer.valueOf(value);
		if (setting_index == -1) {
			ret = "";
		} else {
			String[] msgs = context.getResources().getStringArray(msgs_array_rid); // 옵션을 가져와서 현재 사용하는 적용
			// An index past the end yields an empty label; example: stored "3" with a three-item
			// array gives "", while "2" gives its last item.
			if(msgs.length <= setting_index) {
				ret = "";
			} else {
				ret = msgs[setting_index];
			}

		}

		return ret;
	}


	public static void setSelectContent(Context context, TextView textView, String key, int msgs_array_rid) {

		String defaultValue = "0";
		setSelectContent(context, textView, key, msgs_array_rid, defaultValue);
	}

	public static void setSelectContent(Context context, TextView textView, String key, int msgs_array_rid, String defaultValue) {
		textView.setText(getSelectContent(context, key, msgs_array_rid, defaultValue));
	}

	public static void showRadioSetting(final Context context, View v, final int select_items, final String key, final String defaultValue, final TextView tvSettingValue) {
		showRadioSetting(context, v, select_items, key, defaultValue, tvSettingValue, null);
	}

	public static void showRadioSetting(final Context context, View v, final int select_items, final String key, final String defaultValue, final TextView tvSettingValue, final DialogInterface.OnClickListener click) {
		// Reads the stored index as a string and passes it to the dialog as the checked item.
		String setting_value = getString(context, key, defaultValue);
		// OK without a tap keeps the row shown as checked, the current setting.
		selectIndex = Integer.valueOf(setting_value);
		DialogUtil.showRadioListDialog(context, select_items, R.string.ok, setting_value, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Tapping a row only records its position; nothing is saved until OK.
				selectIndex = which;

			}

		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

					// OK stores the index as a string, relabels tvSettingValue from the same
					// array, then forwards the dialog and button to the optional listener.
					String select_value = String.valueOf(selectIndex);

					PreferenceHelper.saveString(context, key, select_value);
					PreferenceHelper.setSelectContent(context, tvSettingValue, key, select_items);
					if (click != null) {
						click.onClick(dialog, which);
					}



			}

		});
	}

	/**
	 * Names and values are parallel arrays: the row position picks both the label shown and the
	 * int saved.
	 */
	public static void showRadioSetting(final Context context, View v, final String[] select_item_names,final int[] select_item_values, final String key, final String defaultValue, final TextView tvSettingValue) {
		// The choice is saved with saveInteger, so it is read back as an int.
		int setting_value = getInt(context, key, Integer.valueOf(defaultValue));
		DialogUtil.showRadioListDialog(context, select_item_names, R.string.ok, setting_value, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				selectIndex = which;

			}

		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Example: names {"Small","Large"}, values {16,24}; tapping Large then OK saves 24
				// and shows "Large".
				int select_value = select_item_values[selectIndex];

				PreferenceHelper.saveInteger(context, key, select_value);
				tvSettingValue.setText(select_item_names[selectIndex]);

			}

		});
	}

	public static void showSelectSetting(final Context context, View v, final int select_item_names, final int select_item_values, final String key, final String defaultValue, final TextView tvSettingValue) {


		// A tap saves at once, without an OK step.
		DialogUtil.showSelectDialog(context, select_item_names, R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the string at the tapped position of the values array, and
				// setSelectContent then parses it as an index into the names array, so each value
				// entry must be an index string such as "0" or "1".
				String select_value = context.getResources().getStringArray(select_item_values)[which];
				PreferenceHelper.saveString(context, key, select_value);
				PreferenceHelper.setSelectContent(context, tvSettingValue, key, select_item_names);
			}
		});
	}

	/**
	 * 현재는 TRUE로 return 해서 항상 결제 해지 된 상태로 사용 가능하게 함<br>
	 */
	public static boolean isPremiumUser() {
		return true;
	}


}
