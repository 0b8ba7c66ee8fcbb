package com.quadavio.webviewcore.bean;

/**
 * Why a web app closed. The ordinal is tracked in the exit event, so the order must stay.
 */
public enum ExitCode {
    MANUAL,
    ERROR,
    TIMEOUT
}
