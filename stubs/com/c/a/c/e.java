package com.c.a.c;

/**
 * Stand-in for the xUtils 2 ResponseInfo (obfuscated com.c.a.c.e): field a holds the reply.
 */
public class e<T> {

    public final T a;

    public e(T result) {
        a = result;
    }
}
