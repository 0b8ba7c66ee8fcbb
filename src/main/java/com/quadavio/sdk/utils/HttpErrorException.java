/*
 * Checked exception that carries an error text, a timeout flag and an integer code.
 */
package com.quadavio.sdk.utils;

public class HttpErrorException extends Exception {
    public String errorInfo;
    public boolean isTimeout;
    public int code;
}
