// Stand-in for Restlet 2.x org.restlet.resource.Get (written from Zensaria's own calls; not the Restlet source).
package org.restlet.resource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method answering HTTP GET. The value lists variants separated by '|'; each is
 * "output" or "input:output" with extensions such as xml, json, txt.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Get {
    String value() default "";
}
