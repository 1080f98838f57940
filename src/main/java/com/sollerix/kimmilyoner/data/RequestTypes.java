package com.sollerix.kimmilyoner.data;

/**
 * QUESTIONS is parsed into Questions. ERROR hands the body to the listener as the error.
 */
public enum RequestTypes {
    QUESTIONS,
    ERROR
}
