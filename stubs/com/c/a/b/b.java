package com.c.a.b;

/**
 * Stand-in for the xUtils 2 HttpException (obfuscated com.c.a.b.b): the failure a request reports.
 */
public class b extends Exception {

    public b(Throwable cause) {
        super(cause);
    }
}
