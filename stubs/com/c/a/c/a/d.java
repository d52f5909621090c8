package com.c.a.c.a;

import com.c.a.b.b;
import com.c.a.c.e;

/**
 * Stand-in for the xUtils 2 RequestCallBack (obfuscated com.c.a.c.a.d): called on the main thread
 * with the response on success, or with the failure and its message.
 */
public abstract class d<T> {

    public abstract void a(e<T> response);

    public abstract void a(b error, String message);
}
