/*
 * Stands in for afinal's @ViewInject (net.tsz.afinal.annotation.view): marks a field to be bound
 * to the view with the given id by FinalActivity.initInjectedView, and names the owner's public
 * method that handles clicks on it. Written from the app's uses (id and click only).
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * afinal's annotation also declares longClick, itemClick, itemLongClick and select.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    /** Id of the view to bind. */
    int id();

    /** Name of the owner's public method taking a View, called when the view is clicked. */
    String click() default "";
}
