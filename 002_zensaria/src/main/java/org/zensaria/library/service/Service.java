/*
 * Declares an empty interface, so implementing it adds no methods or behaviour.
 */
package org.zensaria.library.service;

public abstract interface Service {}
