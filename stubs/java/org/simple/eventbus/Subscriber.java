/*
 * Stands in for the simple EventBus's @Subscriber (org.simple.eventbus): marks a public
 * one-argument method that EventBus.post(event, tag) calls for events with that tag.
 * Written from the app's uses (tag only).
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

    /**
     * Unlike the library, tag has no default here.
     */
    String tag();
}
