/*
 * One callback, run when a timer it was given to expires.
 */
package com.selnelor.dlna.player;

public interface TimerListener {

    void onTimeout();
}
