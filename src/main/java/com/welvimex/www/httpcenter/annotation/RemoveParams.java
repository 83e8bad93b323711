/*
 * Retained at runtime; because removal follows the common parameters, it can drop a common key for
 * one method only.
 */
package com.welvimex.www.httpcenter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Body keys removed after the common parameters are added and before signing. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemoveParams {
    String[] value();
}
