/*
 * Stands in for afinal's FinalActivity (net.tsz.afinal): only its static view injection, which the
 * app calls after inflating a layout. Written from the app's callers.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /**
     * Sets every @ViewInject field of target (and of its superclasses) to the view found under
     * root by its id; a field that names a click method gets a listener calling that public
     * method of target with the clicked view.
     */
    public static void initInjectedView(final Object target, View root) {
        // Walks superclasses too, and sets a field even when it already holds a view; afinal's own
        // injection reads only the declared fields of the target's class and skips a field that is
        // not null.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.id());
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                final String click = inject.click();
                if (view != null && click.length() > 0) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            invoke(target, click, v);
                        }
                    });
                }
            }
        }
    }

    private static void invoke(Object target, String name, View view) {
        Method method;
        try {
            method = target.getClass().getMethod(name, View.class);
        } catch (NoSuchMethodException e) {
            Log.w("FinalActivity", target.getClass().getName() + " has no public " + name + "(View)");
            return;
        }
        try {
            method.invoke(target, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
