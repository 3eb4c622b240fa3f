/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.validator;

/** Handed to each plugin; carries nothing in this stand-in. */
public class ValidationParameters {
}
