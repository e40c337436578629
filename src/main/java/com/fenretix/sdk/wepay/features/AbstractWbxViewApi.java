package com.fenretix.sdk.wepay.features;

/**
 * Base of the view interfaces that the screens implement for their presenters.
 */
public interface AbstractWbxViewApi {
}
