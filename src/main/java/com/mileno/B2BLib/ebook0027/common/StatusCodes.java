/*
 * Keeps a status code, starting at "0", and a status message in mutable static fields shared by
 * the whole process.
 */
package com.mileno.B2BLib.ebook0027.common;

public class StatusCodes {
	public static String statusCode = "0";
	public static String statusMessage = "";
}
