package com.valsaro.minebex.analyse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity or fragment as an analysed page: value is its page name, source whether it is
 * a source page, id whether its {@link IdTag} fields go into the page ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageTag {

    String value() default "";

    boolean source() default false;

    boolean id() default false;
}
