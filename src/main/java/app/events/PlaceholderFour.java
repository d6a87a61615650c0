/*
 * Declares an empty class with no fields, methods or constructors.
 */
package app.events;

public class PlaceholderFour {
}
