/*
 * Contract for an action that a permission prompt starts on approval or stops on refusal.
 */
package com.evrovan.base.permission.action;

public interface ActionListener {

    void start();

    void stop();

}
