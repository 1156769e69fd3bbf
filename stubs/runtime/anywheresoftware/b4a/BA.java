/*
 * Stand-in for the B4A runtime's BA (no registry serves the runtime): a module's sub table, its
 * paused flag, events, Wait For and the main-thread handler that carries all deferred work.
 */
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class BA {
	public static Context applicationContext;
	public static final Handler handler = new Handler(Looper.getMainLooper());
	/** Wait For entries of every module: {ba, event, sender filter, sub}. */
	public static final ArrayList<Object[]> waits = new ArrayList<Object[]>();
	/** Calls waiting for a component's processBA, by class name. */
	static final HashMap<String, ArrayList<Runnable>> waitingCalls = new HashMap<String, ArrayList<Runnable>>();
	public final Context context;
	public final String className;
	public final HashMap<String, Method> htSubs = new HashMap<String, Method>();
	public Service service;
	private boolean paused = true;

	public BA(Context context, Object layout, Object sharedBA, String packageName, String className) {
		this.context = context;
		this.className = className;
		applicationContext = context.getApplicationContext();
	}

	public abstract static class ResumableSub {
		public int state;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public void loadHtSubs(Class<?> cls) {
		for (Method m : cls.getDeclaredMethods())
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
	}

	public boolean isActivityPaused() {
		return paused;
	}

	public void setActivityPaused(boolean value) {
		paused = value;
		ArrayList<Runnable> calls = value ? null : waitingCalls.remove(className);
		if (calls != null)
			for (Runnable r : calls)
				handler.post(r);
	}

	public static void addWaitingCall(String className, Runnable call) {
		if (!waitingCalls.containsKey(className))
			waitingCalls.put(className, new ArrayList<Runnable>());
		waitingCalls.get(className).add(call);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** Resumes a sub that waits for this event, else calls the module's sub; else drops it. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
		String name = event.toLowerCase();
		if (resumeWaiting(this, name, sender, params))
			return null;
		Method m = htSubs.get(name);
		if (m == null)
			return null;
		try {
			return m.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Resumes the sub that waits on ba (on any BA when null) for the event from this sender; false when none waits. */
	public static boolean resumeWaiting(BA ba, String name, Object sender, Object[] params) {
		for (Object[] w : waits) {
			if ((ba == null || w[0] == ba) && w[1].equals(name) && (w[2] == null || w[2] == sender)) {
				waits.remove(w);
				resumeSub((BA) w[0], (ResumableSub) w[3], params);
				return true;
			}
		}
		return false;
	}

	public static void resumeSub(BA ba, ResumableSub rs, Object[] result) {
		try {
			rs.resume(ba, result);
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	static RuntimeException rethrow(Throwable e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissing, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, throwErrorIfMissing, params);
			}
		});
	}

	/** Runs the callable on a new thread, then raises the event with its result (errorResult when it threw). */
	public static void runAsync(final BA ba, final Object sender, final String event, final Object[] errorResult, final Callable<Object[]> callable) {
		new Thread(new Runnable() {
			public void run() {
				Object[] result;
				try {
					result = callable.call();
				} catch (Exception e) {
					android.util.Log.e("B4A", event, e);
					result = errorResult;
				}
				ba.raiseEventFromDifferentThread(sender, null, 0, event, false, result);
			}
		}).start();
	}

	/** Calls the hook method of that name that the module's class declares, when it has one. */
	public void runHook(String name, Object target, Object[] args) {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equalsIgnoreCase("_" + name)) {
				try {
					m.invoke(target, args);
				} catch (Exception e) {
					throw rethrow(e);
				}
			}
		}
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void LogInfo(String text) {
		android.util.Log.i("B4A", text);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static String NumberToString(double value) {
		return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
