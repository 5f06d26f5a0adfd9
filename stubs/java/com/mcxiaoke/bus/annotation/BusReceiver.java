/*
 * Stand-in for xBus's com.mcxiaoke.bus.annotation.BusReceiver (the library is not served by any
 * registry): marks a one-parameter method of a registered object that Bus.post delivers events to.
 */
package com.mcxiaoke.bus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BusReceiver {
}
