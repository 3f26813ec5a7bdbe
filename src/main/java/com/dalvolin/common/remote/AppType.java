/*
 * Lists app kinds, each carrying the number that reports write for it.
 */
package com.dalvolin.common.remote;

/**
 * 接入本库的应用的类型，上报时写其数值
 */
public enum AppType {
    GAME(1);

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
