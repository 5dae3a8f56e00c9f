/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.jaltelor.xf.hwpush;

public class HuaweiPushRevicer {
}
