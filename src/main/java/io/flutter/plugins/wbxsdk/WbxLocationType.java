/*
 * Outcomes of a location request, from missing permission to a fresh update.
 */
package io.flutter.plugins.wbxsdk;

enum WbxLocationType {
  NO_PERMISSION,
  NO_PROVIDER,
  UNKNOWN_LOCATION,
  LAST_LOCATION,
  UPDATE_LOCATION
}
