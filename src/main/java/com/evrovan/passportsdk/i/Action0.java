package com.evrovan.passportsdk.i;

/**
 * An action with no argument.
 */
public interface Action0 {
    void call();
}
