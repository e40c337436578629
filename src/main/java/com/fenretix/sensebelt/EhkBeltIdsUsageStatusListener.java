package com.fenretix.sensebelt;

/**
 * Told by EhkBeltIdsApi of each usage status: INITIALIZING, INIT_SUCCESS and INIT_FAIL through
 * onBeltIdsStartInitialize, RELEASING and RELEASE_COMPLETE through onBeltIdsStartRelease.
 */
public interface EhkBeltIdsUsageStatusListener {

    void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus status);

    void onBeltIdsStartRelease(EhkBeltIdsUsageStatus status);
}
