/*
 * Names the SOAP argument whose value ServiceInvoker passes to this method parameter; it is kept
 * at runtime for reflection.
 */
package org.zensaria.upnp.protocol.soap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface SOAPParameter {
	String value();
}
