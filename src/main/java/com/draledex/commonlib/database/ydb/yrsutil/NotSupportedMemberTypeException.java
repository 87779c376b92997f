/*
 * Empty checked exception type; callers must catch or declare it.
 */
package com.draledex.commonlib.database.ydb.yrsutil;

public class NotSupportedMemberTypeException extends Exception
{
}
