/*
 * Holds the one TCP port that both the naming service and the ORB use.
 */
package org.zensaria.corba;

public class CorbaConstants {

    public static final int PORT = 23423;

}
