/*
 * Stand-in for the B4A runtime's Common keywords (no registry serves the runtime): Sleep, Wait For,
 * the end of a resumable sub, CallSubDelayed, services, logs and toasts.
 */
package anywheresoftware.b4a.keywords;

import android.app.Service;
import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Static keywords whose deferred work runs on BA's main-thread handler; a resumable sub that ends
 * before any Wait For asks keeps its result in ended until a Wait For filters on that sub.
 */
public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final float Density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
	public static final anywheresoftware.b4a.objects.streams.File File = null;
	/** Results of resumable subs that ended before anything waited for them. */
	static final HashMap<BA.ResumableSub, Object> ended = new HashMap<BA.ResumableSub, Object>();

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				BA.resumeSub(ba, rs, null);
			}
		}, milliseconds);
	}

	public static void WaitFor(String event, final BA ba, final BA.ResumableSub rs, Object senderFilter) {
		Object filter = senderFilter instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) senderFilter).getObject() : senderFilter;
		if (filter != null && ended.containsKey(filter)) {
			final Object value = ended.remove(filter);
			BA.handler.post(new Runnable() {
				public void run() {
					BA.resumeSub(ba, rs, new Object[] {value});
				}
			});
		} else
			BA.waits.add(new Object[] {ba, event.toLowerCase(), filter, rs});
	}

	/** Ends the sub and delivers "complete" with the value to its Wait For, set now or later. */
	public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object value) {
		rs.state = -1;
		BA.handler.post(new Runnable() {
			public void run() {
				if (!BA.resumeWaiting(null, "complete", rs, new Object[] {value}))
					ended.put(rs, value);
			}
		});
	}

	public static void CallSubDelayed2(BA ba, Object component, String sub, Object argument) {
		callSubDelayed(component, sub, new Object[] {argument});
	}

	public static void CallSubDelayed3(BA ba, Object component, String sub, Object argument1, Object argument2) {
		callSubDelayed(component, sub, new Object[] {argument1, argument2});
	}

	/** Raises the sub later in the component, or waits until it runs and starts it. */
	private static void callSubDelayed(final Object component, final String sub, final Object[] args) {
		BA.handler.post(new Runnable() {
			public void run() {
				BA target = processBA(component);
				if (target != null && !target.isActivityPaused()) {
					target.raiseEvent(args[0], sub, args);
					return;
				}
				Class<?> c = (Class<?>) component;
				BA.addWaitingCall(c.getName(), this);
				Intent intent = new Intent(BA.applicationContext, c);
				if (Service.class.isAssignableFrom(c))
					BA.applicationContext.startService(intent);
				else
					BA.applicationContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
	}

	private static BA processBA(Object component) {
		try {
			return (BA) ((Class<?>) component).getField("processBA").get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean IsPaused(BA ba, Object component) {
		BA target = processBA(component);
		return target == null || target.isActivityPaused();
	}

	public static void StartService(BA ba, Object component) {
		BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) component));
	}

	public static anywheresoftware.b4a.objects.collections.List ArrayToList(Object[] array) {
		anywheresoftware.b4a.objects.collections.List list = new anywheresoftware.b4a.objects.collections.List();
		list.setObject(Arrays.asList(array));
		return list;
	}

	public static void LogImpl(String id, String text, int color) {
		android.util.Log.i("B4A", text);
	}

	public static void ToastMessageShow(CharSequence text, boolean longDuration) {
		Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
