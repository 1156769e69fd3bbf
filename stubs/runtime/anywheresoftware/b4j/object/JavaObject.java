/* Stand-in for the B4A runtime's JavaObject: reflection on a held object or class. */
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

public class JavaObject extends AbsObjectWrapper<Object> {
	/** Holds the module's live component: its service, else its context. */
	public void InitializeContext(BA ba) {
		setObject(ba.service != null ? ba.service : ba.context);
	}

	public void InitializeStatic(String className) throws ClassNotFoundException {
		setObject(Class.forName(className));
	}

	private Class<?> type() {
		return getObject() instanceof Class ? (Class<?>) getObject() : getObject().getClass();
	}

	/** Calls the public method of that name whose parameters take the arguments. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		if (args == null)
			args = new Object[0];
		for (Method m : type().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			boolean fits = m.getName().equals(name) && types.length == args.length;
			for (int i = 0; fits && i < types.length; i++)
				fits = args[i] == null || MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]);
			if (fits)
				return m.invoke(getObject(), args);
		}
		throw new NoSuchMethodException(name);
	}

	public JavaObject GetFieldJO(String name) throws Exception {
		JavaObject field = new JavaObject();
		field.setObject(type().getField(name).get(getObject() instanceof Class ? null : getObject()));
		return field;
	}
}
