/*
 * States that EhkBeltIdsApi records, all but IDLE being broadcast to its listeners.
 */
package com.fenretix.sensebelt;

public enum  EhkBeltIdsUsageStatus {
    IDLE,
    INITIALIZING,
    INIT_SUCCESS,
    INIT_FAIL,
    RELEASING,
    RELEASE_COMPLETE,
}
