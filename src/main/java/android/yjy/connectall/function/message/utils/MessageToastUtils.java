/*
 * Declares an empty utility class with no fields or methods.
 */
package android.yjy.connectall.function.message.utils;

public class MessageToastUtils {
}
