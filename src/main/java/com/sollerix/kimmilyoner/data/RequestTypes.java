package com.sollerix.kimmilyoner.data;

/**
 * Only QUESTIONS is parsed. For any other type, GeneralJSONParser reports nothing to its listener.
 */
public enum RequestTypes {
    QUESTIONS,
    ERROR
}
