package com.amazon.swat.reflect;

import com.amazon.webapp.SWATLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class to call methods. Used as a helper class to access undocumented APIs.
 * 
 */
public class MethodCaller {

	private static final String LOG_TAG = "SWAT-MethodCaller"; 
	
	/**
	 * Call a static method with the given name, class, and parameters.
	 * @param clazz The class which contains the method we want to call.
	 * @param method The method to call.
	 * @param args The args we want to pass to the method.
	 * @return The object cast to whatever the user passed in. 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeStaticMethod(Class<?> clazz, String method, Object[] args) {
		// A null target tells Method.invoke to make a static call.
		return (T)invokeMethodImpl(clazz, null, method, args);
	}

	/**
	 * Call a non-static method with the given name, object, and parameters.
	 * @param object The object upon which we are going to make our call.
	 * @param method The method we want to call.
	 * @param args The list of parameters we are going to pass in to the method
	 * @return The object cast to whatever the caller requests. 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeMethod(Object object, String method, Object[] args) {
		// The method is looked up on the runtime class of object, so object must not be null.
		return (T)invokeMethodImpl(object.getClass(), object, method, args);
	}

	@SuppressWarnings("unchecked")
	private static <T> T invokeMethodImpl(Class<?> clazz, Object object, String method, Object[] args) {
		// Parameter types are taken from the runtime classes of the arguments. A null element
		// throws a NullPointerException, and boxed types such as Integer do not match primitive
		// parameters. Pass an empty array when there are no arguments.
		Class<?>[] methodArgs = new Class<?>[args.length];
		for (int i = 0; i < methodArgs.length; i++) {
			methodArgs[i] = args[i].getClass();
		}
		try {
			// getMethod finds only public methods, including inherited ones.
			Method m = clazz.getMethod(method, methodArgs);
			if (m != null) {
				Object result = m.invoke(object, args);
				SWATLog.v(LOG_TAG, "Successfully invoked " + clazz + "." + method);
				return (T)result;
			} else {
				SWATLog.e(LOG_TAG, "Couldn't find method " + clazz + "." + method);
			}
		} catch (SecurityException e) {
			SWATLog.e(LOG_TAG, "Failed to invoke " + clazz + "." + method, e);
		} catch (NoSuchMethodException e) {
			SWATLog.e(LOG_TAG, "Failed to invoke " + clazz + "." + method, e);
		} catch (IllegalArgumentException e) {
			SWATLog.e(LOG_TAG, "Failed to invoke " + clazz + "." + method, e);
		} catch (IllegalAccessException e) {
			SWATLog.e(LOG_TAG, "Failed to invoke " + clazz + "." + method, e);
		} catch (InvocationTargetException e) {
			SWATLog.e(LOG_TAG, "Failed to invoke " + clazz + "." + method, e);
		}

		// Any failure returns null, which cannot be told apart from a method that returns null.
		// The cast to T is unchecked, so a wrong T fails at the call site.
		return null;
	}

}
