/*
 * A lazily created singleton that records activities in a static stack. getInstance must be called
 * first, because it also creates the stack the other methods use.
 */
package app.stack;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
	private static ActivityStack instance;
	private static Stack<Activity> activities;

	private ActivityStack() {

	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Null activities and activities that are not in the stack are ignored.
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		}
	}
}
