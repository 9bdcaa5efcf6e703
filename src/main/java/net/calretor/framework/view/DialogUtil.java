/*
 * Static helpers that build and show Android toasts, AlertDialog variants (confirm, alert, item
 * list, single-choice, multi-choice, text entry), a date picker and a bare layout dialog. Every
 * showToast overload ends in the four-argument version, which uses a shared custom toast view when
 * setToastLayout has supplied one and the system toast otherwise. Each dialog method builds a
 * fresh AlertDialog.Builder, sets the title, message or items and the buttons, then calls show().
 * Apart from the toast fields, the dialog methods share no state, so they can be called in any
 * order.
 */
package net.calretor.framework.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import net.calretor.framework.util.DateUtil;

public class DialogUtil {

	private static String selectDate = null;
	/**
	 * Custom toast root view shared by every showToast call; null selects the system toast path.
	 * It is set by setToastLayout and reset to null when showing it throws.
	 */
	static View mToastRootLayout = null;
	/**
	 * TextView inside mToastRootLayout that receives the message text; it is set together with the
	 * root and reused for every toast.
	 */
	static TextView mToastMsgView = null;

	public static void showToast(Context context, String msg) {
		// Uses short duration and, through the three-argument overload, top gravity.
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int gravity, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT, gravity);
	}

	public static void showToast(Context context, String msg, int showLength) {
		showToast(context, msg, showLength, Gravity.TOP);
	}

	/**
	 * On the custom-layout path the toast gets only the view, so showLength and gravity are not
	 * applied there; they affect only the system toast.
	 */
	public static void showToast(Context context, String msg, int showLength, int gravity) {
		if (mToastRootLayout == null) {
			Toast ts = Toast.makeText(context, msg, showLength);
			// Zero offsets put the toast flush against the edge chosen by gravity, for example the
			// top centre with the default Gravity.TOP.
			ts.setGravity(gravity, 0, 0);
			ts.show();
		} else {
			try {
				// The same TextView is rewritten on each call, so the text of the previous custom
				// toast is replaced, not kept.
				mToastMsgView.setText(msg);
				Toast toast = new Toast(context);
				toast.setView(mToastRootLayout);
				toast.show();
			} catch (Exception e) {
				// Clearing the root sends the retry down the system-toast branch, so the recursion
				// goes one level deep at most; the custom layout stays off until setToastLayout is
				// called again. This also covers a root set with a null text view.
				mToastRootLayout = null;
				showToast(context, msg, showLength, gravity);
			}
		}
	}

	public static void showDatePicker(Context context, String stringDate,
			DatePickerDialog.OnDateSetListener listener) {
		// The string is parsed by DateUtil.ConvertToDate; the dialog opens on that date.
		Date date = DateUtil.ConvertToDate(context, stringDate);
		// Date.getYear() counts years from 1900, so a negative value means a year before 1900;
		// such a date is replaced by today.
		if (date.getYear() < 0) {
			date = new Date();
		}

		Calendar cal = Calendar.getInstance();
		// Calendar receives the 1900-based year, for example 124 for 2024, together with the
		// zero-based month and the day of month.
		cal.set(date.getYear(), date.getMonth(), date.getDate());

		// Adding 1900 restores the full year. For 2024-03-15 the values are year 124 + 1900 =
		// 2024, month 2 (March, zero-based as DatePickerDialog expects) and day 15. The listener
		// gets the user's pick.
		DatePickerDialog dialog = new DatePickerDialog(context, listener,
				cal.get(Calendar.YEAR) + 1900, cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Confirm dialog built from string resources; the negative button has no listener, so tapping
	 * it only closes the dialog, because AlertDialog buttons dismiss it after the click.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, int okResID,
			int cancelResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton(okResID, listener);
		confirm.setNegativeButton(cancelResID, null);
		confirm.create();
		confirm.show();
	}

	/**
	 * The caller keeps its reference to edit, so the listener reads the entered text from it. The
	 * view is added to the dialog, so an EditText that still has a parent makes Android throw when
	 * the dialog is shown.
	 */
	public static void showEditDialog(Context context, EditText edit, int title, int msg,
			String defaultValue, int inputType, DialogInterface.OnClickListener listener) {
		// Input type is set before the text so the default value appears under the chosen keyboard
		// and format.
		edit.setInputType(inputType);
		edit.setText(defaultValue);

		AlertDialog.Builder editDialog = new AlertDialog.Builder(context);
		editDialog.setTitle(title);
		editDialog.setMessage(msg);
		editDialog.setPositiveButton("OK", listener);
		editDialog.setNegativeButton("Cancel", null);
		editDialog.setView(edit);
		editDialog.create();
		editDialog.show();
	}

	/**
	 * Three-button confirm with a plain-string message; the neutral button gets its own listener,
	 * and the negative button only closes the dialog.
	 */
	public static void showConfirm(Context context, int titleResID, String msg, int okResID,
			int cancelResID, DialogInterface.OnClickListener listener, int neutralResID,
			DialogInterface.OnClickListener listenerNeutral) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msg);
		confirm.setPositiveButton(okResID, listener);
		confirm.setNeutralButton(neutralResID, listenerNeutral);
		confirm.setNegativeButton(cancelResID, null);
		confirm.create();
		confirm.show();
	}

	public static void showConfirm(Context context, int titleResID, int msgResID, int okResID,
			int cancelResID, DialogInterface.OnClickListener listener, int neutralResID,
			DialogInterface.OnClickListener listenerNeutral) {
		// Resolves the message resource to text and delegates to the string-message three-button
		// version.
		showConfirm(context, titleResID, context.getString(msgResID), okResID, cancelResID,
				listener, neutralResID, listenerNeutral);
	}

	/**
	 * Button labels for OK and Cancel are fixed English strings here; only the neutral label comes
	 * from a resource. cancellistener may be null, in which case Cancel only closes the dialog.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancellistener,
			int neutralResID, DialogInterface.OnClickListener listenerNeutral) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNeutralButton(neutralResID, listenerNeutral);
		confirm.setNegativeButton("Cancel", cancellistener);
		confirm.create();
		confirm.show();
	}

	public static void showConfirm(Context context, int titleResID, int msgResID,
			DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancellistener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", cancellistener);
		confirm.create();
		confirm.show();
	}

	public static void showConfirm(Context context, int msgResID, DialogInterface.OnClickListener listener) {
		// Resolves the resource and goes on through the string overload to the title-id version.
		showConfirm(context, context.getString(msgResID), listener);
	}

	public static void showConfirm(Context context, String msg, DialogInterface.OnClickListener listener) {
		// -1 marks "no title", which the next overload recognises.
		showConfirm(context, -1, msg, listener);

	}

	public static void showConfirm(Context context, int titleRid, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		// Only positive ids are treated as resources; -1 or 0 leaves the dialog untitled instead
		// of failing a resource lookup.
		if (titleRid > 0) {
			confirm.setTitle(titleRid);
		}

		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	public static void showConfirm(Context context, int titleResID, int msgResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		// The empty listener still closes the dialog, since AlertDialog buttons dismiss after any
		// click.
		confirm.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirm.create();
		confirm.show();
	}

	/**
	 * Single-button alert; listener runs when OK is tapped, after which the dialog closes.
	 */
	public static void showAlert(Context context, int titleResID, int msgResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);

		confirm.create();
		confirm.show();
	}

	public static void showAlert(Context context, int titleResID, int msgResID) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	public static void showAlert(Context context, int msgResID) {
		// Resolves the message resource and uses the untitled string alert.
		showAlert(context, context.getString(msgResID));
	}

	public static void showAlert(Context context, String msg) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		// An empty title string is set here, while the title-id confirm above sets no title at
		// all.
		confirm.setTitle("");
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	/**
	 * The icon is shown with the title; both come straight from the caller.
	 */
	public static void showAlert(Context context, String title, String msg, Drawable icon) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(title);
		confirm.setIcon(icon);
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	/**
	 * listner receives the OK click; the title is set to an empty string as in the other untitled
	 * alerts.
	 */
	public static void showAlert(Context context, int msgResID, DialogInterface.OnClickListener listner) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listner);

		confirm.create();
		confirm.show();
	}

	public static void showAlert(Context context, int titleResID, String msg) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();		
	}

	/**
	 * Item-list dialog from an array resource; listener gets the tapped item's index as which, and
	 * tapping an item closes the dialog.
	 */
	public static void showSelectDialog(Context context, int titleResID,
			int msgArrayResID, int cancelMsgResID,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirm.create();
		confirm.show();
	}

	public static void showSelectDialog(Context context, int msgArrayResID,
			int cancelMsgResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	public static void showSelectDialog(Context context, String title,
			int msgArrayResID, int cancelMsgResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(title);
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	/**
	 * Same item list from a String array, so the items can be built at runtime; no title text.
	 */
	public static void showSelectDialog(Context context, String[] items,
			int cancelMsgResID, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setItems(items, listener);
		confirm.setNegativeButton(cancelMsgResID, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	public static void showSelectDialog(Context context, int titleResID,
			String[] items, int cancelMsgResID,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setItems(items, listener);
		confirm.setNegativeButton(cancelMsgResID, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirm.create();
		confirm.show();
	}

	/**
	 * defaultValue is parsed as the index of the preselected item, for example "2" checks the
	 * third entry. A non-numeric or null string makes Integer.valueOf throw NumberFormatException
	 * before anything is shown.
	 */
	public static void showRadioListDialog(Context context, int titleResID,
			int textResID, int okResID, String defaultValue,
			DialogInterface.OnClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setSingleChoiceItems(textResID, Integer
				.valueOf(defaultValue).intValue(), listenerChoice);
		// Tapping a radio item does not close the dialog; listenerChoice gets each tap's index,
		// while listenerOk receives the button constant as which. So the caller has to track the
		// selection through listenerChoice.
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	/**
	 * Same as the titled radio list, with an empty title string.
	 */
	public static void showRadioListDialog(Context context, int textResID,
			int okResID, String defaultValue,
			DialogInterface.OnClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle("");
		radioList.setSingleChoiceItems(textResID, Integer
				.valueOf(defaultValue).intValue(), listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	/**
	 * checkedItem is passed straight to Android, where -1 means no item is preselected.
	 */
	public static void showRadioListDialog(Context context, int titleResID,
			String[] items, int okResID, int checkedItem,
			DialogInterface.OnClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setSingleChoiceItems(items, checkedItem, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	public static void showRadioListDialog(Context context, CharSequence[] items, int okResID, int checkedItem, DialogInterface.OnClickListener listenerChoice, DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle("");
		radioList.setSingleChoiceItems(items, checkedItem, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	/**
	 * Multi-choice list; checkedItems may be null for nothing checked, otherwise its length must
	 * equal the number of items. listenerChoice gets each index with its new checked state.
	 */
	public static void showCheckListDialog(Context context, int titleResID,
			int textResID, int okResID, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setMultiChoiceItems(textResID, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	public static void showCheckListDialog(Context context, int titleResID,
			String[] items, int okResID, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setMultiChoiceItems(items, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}

	/**
	 * Adds a neutral button with its own listener to the string-array check list.
	 */
	public static void showCheckListDialog(Context context, int titleResID,
			String[] items, int okResID, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener listenerChoice,
			DialogInterface.OnClickListener listenerOk,
			int neutralResID, DialogInterface.OnClickListener listenerNeutral) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setMultiChoiceItems(items, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNeutralButton(neutralResID, listenerNeutral);
		radioList.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		radioList.create();
		radioList.show();
	}
	
	/**
	 * 显示自定义对话框
	 * @param context
	 * @param layoutRid
	 * @param butonRid
	 */
	public static void showLayout(Context context, int layoutRid, int butonRid) {
		// The layout is inflated without a parent, so it becomes the dialog's whole content.
		View layView = LayoutInflater.from(context).inflate(layoutRid, null);
		final Dialog dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layView);
		// butonRid must be a view inside the inflated layout; findViewById returns null otherwise
		// and this line throws NullPointerException.
		layView.findViewById(butonRid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showToast(Context context, int msg) {
		showToast(context, context.getString(msg));
	}

	public static void showToast(Context context, int stringRid, int length, int gravity) {
		// Resolves the resource and passes length and gravity unchanged to the four-argument
		// showToast.
		showToast(context, context.getString(stringRid), length, gravity);
	}
	
	/**
	 * Both fields are static, so this changes every later showToast call in the process. tvMsg
	 * should be a child of root so the text shows in the toast. A null root returns to system
	 * toasts.
	 */
	public static void setToastLayout(View root, TextView tvMsg) {
		mToastRootLayout = root;
		mToastMsgView = tvMsg;
	}
}
