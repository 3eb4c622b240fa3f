/*
 * Gives one parameter several possible argument names; the first name present in the request
 * supplies the value.
 */
package org.zensaria.upnp.protocol.soap;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface SOAPParameters {
	SOAPParameter[] value();
}
