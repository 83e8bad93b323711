/*
 * Retained at runtime so the path can be read by reflection; it is joined to the base URL by plain
 * concatenation, so it needs no separator of its own.
 */
package com.welvimex.www.httpcenter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** GET request; value is the path appended to the base URL, the body goes into the query string. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HttpGet {
    String value();
}
