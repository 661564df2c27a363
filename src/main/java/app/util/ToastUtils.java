/*
 * Shows long toasts one at a time: the last toast is kept in a static field and cancelled first,
 * so a new message replaces the old one.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils { 

	private static Toast toast;

	@SuppressLint("ShowToast")
	public static void showToast(Context context, String message) {
		try {
			// A null context shows nothing; any exception is printed, not thrown.
			if (context != null) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
