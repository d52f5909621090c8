package com.beltano.txpd.user;

import com.beltano.txpd.user.activity.IndexActivity;

import org.junit.Test;

/** A1: the launcher opens on the home tab, which loads from the server; prints what it shows. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsHomeTab() {
        IndexActivity index = open(IndexActivity.class);
        await(() -> texts(index).contains("赵丽") && texts(index).contains("其他科室"));
        System.out.println(texts(index));
    }
}
