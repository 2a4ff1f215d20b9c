/*
 * Declares an empty class with no fields or methods.
 */
package android.yjy.connectall.database;

public class Hello {
}
