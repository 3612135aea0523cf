/*
 * Declares an SmsProcessor class with no fields or methods.
 */
package com.sb.inviter.parsers;

public class SmsProcessor {
}
