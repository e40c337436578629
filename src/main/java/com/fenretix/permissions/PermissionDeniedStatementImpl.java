/*
 * Builds the styled hint text shown after a permission request is refused. getDeniedHint puts a
 * bold group label first when a group is given, then fixed instruction text with a bold-italic
 * fragment in the middle; getNeverHint starts with a lead-in line and ends with the bold group
 * label. Both match the group string case-insensitively against the same fifteen group names, fall
 * back to a default label for anything else, and read every string through the application
 * returned by PermissionInstaller.getApp().
 */
package com.fenretix.permissions;

import static android.graphics.Typeface.BOLD;
import static android.graphics.Typeface.BOLD_ITALIC;

import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.fenretix.utils.extentions.AndroidX;

/**
 * Package-private, so callers outside the package reach it only through the
 * PermissionDeniedStatement interface.
 */
final class PermissionDeniedStatementImpl implements PermissionDeniedStatement {

  /**
   * Holds no fields, so calls are independent and one instance can serve any number of hints.
   */
  public PermissionDeniedStatementImpl() {}

  /**
   * Result is the group label, then the pick text, the bold-italic refuse-and-don't-ask text, and
   * the text saying related features will stop working.
   */
  @Override
  public SpannableStringBuilder getDeniedHint(@NonNull PermissionGroup group) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // Despite @NonNull, a null group is tolerated here: the label is skipped and the message
    // starts straight with the pick text.
    if (group != null) {
      // Each branch compares group.get() ignoring case, so "android.permission-group.camera" still
      // picks the camera label; a null value matches no branch and gets the default label.
      if ("android.permission-group.ACTIVITY_RECOGNITION".equalsIgnoreCase(group.get())) {
        // Each label is wrapped through AndroidX.getSpan with a bold StyleSpan before being
        // appended, so only the label is bold, not the text that follows.
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_activity_recognition), new StyleSpan(BOLD)));
      } else if ("android.permission-group.CAMERA".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_camera), new StyleSpan(BOLD)));
      } else if ("android.permission-group.CALENDAR".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_calendar), new StyleSpan(BOLD)));
      } else if ("android.permission-group.CONTACTS".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_contacts), new StyleSpan(BOLD)));
      } else if ("android.permission-group.CALL_LOG".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_call_log), new StyleSpan(BOLD)));
      } else if ("android.permission-group.LOCATION".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_location), new StyleSpan(BOLD)));
      } else if ("android.permission-group.MICROPHONE".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_microphone), new StyleSpan(BOLD)));
      } else if ("android.permission-group.NOTIFICATIONS".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_notifications), new StyleSpan(BOLD)));
      } else if ("android.permission-group.NEARBY_DEVICES".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_nearby_devices), new StyleSpan(BOLD)));
      } else if ("android.permission-group.PHONE".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_phone), new StyleSpan(BOLD)));
      } else if ("android.permission-group.READ_MEDIA_VISUAL".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_read_media_visual), new StyleSpan(BOLD)));
      } else if ("android.permission-group.READ_MEDIA_AURAL".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_read_media_aural), new StyleSpan(BOLD)));
      } else if ("android.permission-group.STORAGE".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_storage), new StyleSpan(BOLD)));
      } else if ("android.permission-group.SMS".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_sms), new StyleSpan(BOLD)));
      } else if ("android.permission-group.SENSORS".equalsIgnoreCase(group.get())) {
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_sensors), new StyleSpan(BOLD)));
      } else {
        // Any unlisted group, including PermissionGroup.UNDEFINED, gets the generic permission
        // label, still in bold.
        builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_default_permission), new StyleSpan(BOLD)));
      }
    }

    // These three appends run for every call, whether or not a label was added above.
    builder.append(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_pick));
    // Only this middle fragment is bold-italic; the text around it stays plain.
    builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_refuse_ask_no_more), new StyleSpan(BOLD_ITALIC)));
    builder.append(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_related_features_will_no_longer_be_supported));
    return builder;
  }

  /**
   * Result is the lead-in text followed by one group label, with nothing appended after it.
   */
  @Override
  public SpannableStringBuilder getNeverHint(@NonNull PermissionGroup group) {
    SpannableStringBuilder builder = new SpannableStringBuilder();
    // The lead-in comes first here, whereas getDeniedHint starts with the label.
    builder.append(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_app_needs_acquired));

    // For a null group the default label is appended without a span and returned at once, unlike
    // the fallback branch below, which bolds the same string.
    if (group == null) {
      return builder.append(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_default_permission));
    }

    // Same case-insensitive matching and label strings as getDeniedHint, so the two hints name a
    // group the same way.
    if ("android.permission-group.ACTIVITY_RECOGNITION".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_activity_recognition), new StyleSpan(BOLD)));
    } else if ("android.permission-group.CAMERA".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_camera), new StyleSpan(BOLD)));
    } else if ("android.permission-group.CALENDAR".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_calendar), new StyleSpan(BOLD)));
    } else if ("android.permission-group.CONTACTS".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_contacts), new StyleSpan(BOLD)));
    } else if ("android.permission-group.CALL_LOG".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_call_log), new StyleSpan(BOLD)));
    } else if ("android.permission-group.LOCATION".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_location), new StyleSpan(BOLD)));
    } else if ("android.permission-group.MICROPHONE".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_microphone), new StyleSpan(BOLD)));
    } else if ("android.permission-group.NOTIFICATIONS".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_notifications), new StyleSpan(BOLD)));
    } else if ("android.permission-group.NEARBY_DEVICES".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_nearby_devices), new StyleSpan(BOLD)));
    } else if ("android.permission-group.PHONE".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_phone), new StyleSpan(BOLD)));
    } else if ("android.permission-group.READ_MEDIA_VISUAL".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_read_media_visual), new StyleSpan(BOLD)));
    } else if ("android.permission-group.READ_MEDIA_AURAL".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_read_media_aural), new StyleSpan(BOLD)));
    } else if ("android.permission-group.STORAGE".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_storage), new StyleSpan(BOLD)));
    } else if ("android.permission-group.SMS".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_sms), new StyleSpan(BOLD)));
    } else if ("android.permission-group.SENSORS".equalsIgnoreCase(group.get())) {
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_sensors), new StyleSpan(BOLD)));
    } else {
      // Unlisted groups get the default label in bold, unlike the null-group case above.
      builder.append(AndroidX.getSpan(PermissionInstaller.getApp().getText(R.string.ehk_permissions_txt_default_permission), new StyleSpan(BOLD)));
    }

    // The builder is returned as is; no trailing instruction is added, unlike getDeniedHint.
    return builder;
  }

}
