/*
 * Stand-in for the evdaro common library annotation com.evdaro.common.microkernel.auto.AutoService:
 * AutoServiceProcessor registers each annotated class as a Java service of its spi.
 */
package com.evdaro.common.microkernel.auto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface AutoService {

    Class<?> spi();

    String name() default "";
}
