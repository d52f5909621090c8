package com.c.a.c.b;

/**
 * Stand-in for the xUtils 2 HttpRequest (obfuscated com.c.a.c.b.c_2); a_2 is its HttpMethod.
 */
public class c_2 {

    public enum a_2 {
        POST
    }
}
