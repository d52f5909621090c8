/*
 * Runnable that keeps an owner d and a b_2 value, and passes the b_2 to g.a_2.a.a when run.
 */
package com.netease.nimlib.avchat.a.a.a;

import com.netease.nimlib.avchat.b_2;
import com.netease.nimlib.avchat.g;

final class d$1 implements Runnable {
    final d b;
    final b_2 a;

    d$1(d owner, b_2 chatData) {
        this.b = owner;
        this.a = chatData;
    }

    @Override
    public final void run() {
        g.a_2.a.a(this.a);
    }
}
