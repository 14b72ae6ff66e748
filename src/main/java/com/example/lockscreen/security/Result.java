package com.example.lockscreen.security;

/**
 * The outcome of a lookup: its value, or the error that stopped it.
 */
public class Result<T> {
    private final T value;
    private final Exception error;

    public Result(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }
}
