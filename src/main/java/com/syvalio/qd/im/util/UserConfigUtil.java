/*
 * Declares an empty utility class with no members.
 */
package com.syvalio.qd.im.util;

public class UserConfigUtil {
}
