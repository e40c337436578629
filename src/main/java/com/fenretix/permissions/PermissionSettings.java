/*
 * Gathers an app's runtime-permission flow into one enum singleton: checking grants, requesting
 * them, explaining refusals and sending the user to a settings screen. The Activity overloads of
 * checkPermission call requestPermission, which either runs the success block at once or hands the
 * request to PermissionRequestActivity. Denied groups become a hint shown by showAlertDialog;
 * groups marked never-ask-again go to goGrant, whose positive button calls startSettingsActivity
 * to pick an intent based on the manufacturer. State shared across callers is mDeniedStatement, a
 * decor-view tag that stops goGrant dialogs from stacking, and two SharedPreferences files: one
 * holds refused-permission keys and one holds the MIUI SMS mark.
 */
package com.fenretix.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ListX;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.function.Blocker;
import com.fenretix.utils.function.Consumer;
import com.fenretix.utils.function.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The single INSTANCE is shared by every caller, so a statement set through setDeniedStatement
 * applies to all later checks.
 */
public enum PermissionSettings {
  INSTANCE;

  /**
   * Keys in this preferences file are permission names; the methods here only test whether a key
   * is present, so the stored int value is never read.
   */
  private static final String SP_NAME = "REFUSE_PERMISSION_RECORD";

  /**
   * Stays null until setDeniedStatement is called; in that case the four-argument checkPermission
   * builds a fresh PermissionDeniedStatementImpl on each call.
   */
  private PermissionDeniedStatement mDeniedStatement;

  private static final String SP_CONFIG_SMS_PERMISSION = "SP_SMS_PERMISSION_CONFIG";

  private static final String SP_KEY_SMS_READ = "KEY_SMS_READ";

  /**
   * Lowercased once when the class loads, so the substring tests in startSettingsActivity match
   * whatever case the device reports.
   */
  private static final String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();


  /**
   * Opens the system app-details screen for this package; startSettingsActivity also uses it as
   * the fallback when a vendor intent fails to start.
   */
  private Intent defaultApi(@NonNull Context context) {
    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
    return localIntent;
  }

  /**
   * Returns the same intent as defaultApi.
   */
  private Intent huaweiApi(@NonNull Context context) {
    return defaultApi(context);
  }

  private Intent meizuApi(@NonNull Context context) {
    return defaultApi(context);
  }

  private Intent oppoApi(@NonNull Context context) {
    return defaultApi(context);
  }

  private Intent samsungApi(@NonNull Context context) {
    return defaultApi(context);
  }

  private Intent smartisanApi(@NonNull Context context) {
    return defaultApi(context);
  }

  /**
   * Targets an explicit vendor component; on devices without it, starting this intent throws and
   * startSettingsActivity retries with defaultApi.
   */
  private Intent vivoApi(@NonNull Context context) {
    Intent intent = new Intent();
    intent.putExtra("packagename", context.getPackageName());
    intent.setComponent(new ComponentName("com.vivo.permissionmanager",
        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
    return intent;
  }

  /**
   * Uses a vendor action and passes this package through an extra instead of a data URI.
   */
  private Intent xiaomiApi(@NonNull Context context) {
    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
    intent.putExtra("extra_pkgname", context.getPackageName());
    return intent;
  }

  public boolean checkPermission(@NonNull Context context, @NonNull Collection<String> permissions) {
    // A granted fine location also counts as granted coarse location.
    Map<String, Boolean> grantedMap = MapX.toFlatMapValue(new ArrayList<>(permissions), permission -> checkPermission(context, permission));
    // Boolean.FALSE.equals holds only when coarse location was asked for and denied; an absent key
    // stays absent. For example, {FINE:true, COARSE:false} becomes {FINE:true, COARSE:true}.
    final Boolean fineLocation = grantedMap.get(Manifest.permission.ACCESS_FINE_LOCATION);
    final Boolean coarseLocation = grantedMap.get(Manifest.permission.ACCESS_COARSE_LOCATION);
    if (Boolean.TRUE.equals(fineLocation) && Boolean.FALSE.equals(coarseLocation)) {
      grantedMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, true);
    }
    // The result comes from ListX.none over the per-permission flags with the predicate !item.
    // After the override above, a request for both location permissions passes when only fine is
    // granted.
    return ListX.none(new ArrayList<>(grantedMap.values()),   item -> !item);
  }

  /**
   * Delegates the single-permission grant check to CheckPermissionCompat.
   */
  public boolean checkPermission(@NonNull Context context, @NonNull String permission) {
    return CheckPermissionCompat.checkSelfPermission(context, permission);
  }

  /**
   * The overloads without isReCheck pass false, so the denied dialog does not restart the request.
   */
  public void checkPermission(@NonNull Activity ctx, @NonNull String permission, @NonNull Blocker block) {
    checkPermission(ctx, permission, block, false);
  }

  public void checkPermission(@NonNull Activity ctx, @NonNull String permission, @NonNull Blocker block, boolean isReCheck) {
    checkPermission(ctx, Collections.singletonList(permission), block, isReCheck);
  }

  public void checkPermission(@NonNull Activity ctx, @NonNull Collection<String> permissions, @NonNull Blocker block) {
    checkPermission(ctx, permissions, block, false);
  }

  public void checkPermission(@NonNull Activity ctx, @NonNull Collection<String> permissions, @NonNull Blocker block, boolean isReCheck) {
    // Uses the statement set through setDeniedStatement when there is one, otherwise the default
    // implementation.
    checkPermission(ctx, permissions, block, isReCheck, mDeniedStatement != null ? mDeniedStatement : new PermissionDeniedStatementImpl());
  }

  public void checkPermission(@NonNull Activity ctx, @NonNull Collection<String> permissions, @NonNull Blocker block, boolean isReCheck,
                                  PermissionDeniedStatement deniedStatement) {
    // On denial, builds a hint from getDeniedHint and shows it. With isReCheck, pressing the
    // button runs this method again with isReCheck true, so the prompt repeats until the user
    // grants or chooses never-ask. Never-ask groups instead build their text from getNeverHint and
    // go to goGrant.
    requestPermission(ctx, permissions, block, groups -> {
      CharSequence message = toHintMessage(new ArrayList<>(groups), value ->  deniedStatement != null ? deniedStatement.getDeniedHint(value) : "");
      showAlertDialog(ctx, message, isReCheck ? () -> checkPermission(ctx, permissions, block, true) : null);
    }, groups -> goGrant(ctx, toHintMessage(new ArrayList<>(groups), value -> deniedStatement != null ? deniedStatement.getNeverHint(value) : "")));
  }

  public void requestPermission(@NonNull Activity ctx, @NonNull String permission,
                                @NonNull Blocker successBlock,
                                @NonNull Consumer<List<PermissionGroup>> deniedBlock,
                                @NonNull Consumer<List<PermissionGroup>> neverAskAgainBlock) {
    requestPermission(ctx, Collections.singletonList(permission), successBlock, deniedBlock, neverAskAgainBlock);
  }

  public void requestPermission(@NonNull Activity ctx, @NonNull Collection<String> permissions,
                                @NonNull Blocker successBlock,
                                @NonNull Consumer<List<PermissionGroup>> deniedBlock,
                                @NonNull Consumer<List<PermissionGroup>> neverAskAgainBlock) {
    Collection<String> requestable = permissions;
    // READ_PHONE_NUMBERS exists only from API 26 (O), so below that level it is dropped and
    // neither checked nor requested.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
      requestable = ListX.filter(permissions, item -> !Manifest.permission.READ_PHONE_NUMBERS.equalsIgnoreCase(item));
    }
    // Even when every permission is granted, a RECEIVE_SMS entry on MIUI without the stored mark
    // still sends the request through PermissionRequestActivity. The RECEIVE_SMS lookup searches
    // the unfiltered list.
    if (checkPermission(ctx, requestable) && (!isNeedMiuiSmsPermission(ctx, ListX.find(permissions, it -> Manifest.permission.RECEIVE_SMS.equalsIgnoreCase(it))))) {
      ObjectX.safeRun(successBlock, Blocker::block);
    } else
      PermissionRequestActivity.goRequestPermission(ctx, requestable, successBlock, deniedBlock, neverAskAgainBlock);
  }

  public void goGrant(@NonNull Context context, @NonNull CharSequence message) {
    // Shared defaults for the short goGrant overloads: no request code, no extra intent, no cancel
    // block and a dim of 0.382.
    goGrant(context, null, null, message, null, 0.382f);
  }

  public void goGrant(@NonNull Context context, @StringRes int strId) {
    goGrant(context, context.getString(strId));
  }

  public void goGrant(@NonNull Context context, @NonNull String[] messages) {
    // Joins messages with newlines and no trailing newline; ["A","B"] gives "A\nB".
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < messages.length; i++) {
      sb.append(messages[i]);
      if (i < messages.length-1)
        sb.append("\n");
    }
    goGrant(context, null, null, sb.toString(), null, 0.382f);
  }

  public void goGrant(@NonNull Context context, @NonNull CharSequence message, Blocker cancelBlock) {
    goGrant(context, null, null, message, cancelBlock, 0.382f);
  }

  public void goGrant(@NonNull Context context, Integer requestCode, CharSequence message, Blocker cancelBlock) {
    goGrant(context, requestCode, null, message, cancelBlock, 0.382f);
  }

  public void goGrant(@NonNull Context context, @StringRes int[] ids) {
    // Same joining as the String[] overload, but each entry is first resolved as a string
    // resource.
    StringBuilder sb = new StringBuilder();
    for (int i =0; i < ids.length; i++) {
      sb.append(context.getString(ids[i]));
      if (i < ids.length-1) sb.append("\n");
    }
    goGrant(context, null, null, sb.toString(), null, 0.382f);
  }

  /*Shows a dialog that leads the user to the app's permission settings*/
  public void goGrant(@NonNull Context context, Integer requestCode, Intent parameterIntent, CharSequence message, Blocker cancelBlock, float dimAmount) {
    if (context instanceof Activity) {
      Activity activity = ((Activity) context);
      // A true tag means a goGrant dialog is already up and has not been cleared, so a second call
      // returns without showing another one. The tag is cleared by the deny button or by
      // startSettingsActivity. Contexts that are not Activities have no such guard.
      final Boolean tag = (Boolean) activity.getWindow().getDecorView().getTag(R.id.ehk_permission_tag_go_grant);
      if (tag != null && tag) return;
      activity.getWindow().getDecorView().setTag(R.id.ehk_permission_tag_go_grant, true);
    }
    AndroidX.runOnUiHandlerThread(() -> {
      // Not cancelable, so only the two buttons close it, and each of them clears the tag.
      AlertDialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
        .setCancelable(false)
        .setTitle(R.string.ehk_permissions_txt_go_grant_permissions)
        .setMessage(message)
        .setNegativeButton(R.string.ehk_permissions_txt_deny, (dialog, which) -> {
          // Clears the guard tag before dismissing so a later goGrant can show again.
          if (context instanceof Activity) {
            ((Activity)context).getWindow().getDecorView().setTag(R.id.ehk_permission_tag_go_grant, false);
          }
          dialog.dismiss();
          ObjectX.safeRun(cancelBlock, Blocker::block);
        })
        .setPositiveButton(R.string.ehk_permissions_txt_go_grant, (dialog, which) -> {
          startSettingsActivity(context, requestCode, parameterIntent);
        })
        .create();
      // Applies the caller's dim amount only when the dialog has a window.
      if (alertDialog.getWindow() != null)
        alertDialog.getWindow().setDimAmount(dimAmount);
      alertDialog.show();
    });
  }

  public void showAlertDialog(@NonNull Context context, CharSequence message, Blocker blocker) {
    // The single button dismisses the dialog and then runs blocker; checkPermission passes null
    // here when no re-check is wanted.
    AndroidX.runOnUiHandlerThread(() -> new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
      .setCancelable(false)
      .setTitle(R.string.ehk_permissions_txt_need_to_grant_permissions)
      .setMessage(message)
      .setPositiveButton(R.string.ehk_permissions_txt_understood, (dialog, which) -> {
        dialog.dismiss();
        ObjectX.safeRun(blocker, Blocker::block);
      })
      .create()
      .show());
  }

  public void startSettingsActivity(@NonNull Context context, Integer requestCode, Intent parameterIntent) {
    Intent intent;
    boolean isActivity = context instanceof Activity;
    // Clears the goGrant guard tag so that after returning from settings the dialog can be shown
    // again.
    if (isActivity) {
      ((Activity)context).getWindow().getDecorView().setTag(R.id.ehk_permission_tag_go_grant, false);
    }
    // The first matching substring wins, so the order of these tests decides which vendor intent a
    // device gets.
    if (MANUFACTURER.contains("huawei")) {
      intent = huaweiApi(context);
    } else if (MANUFACTURER.contains("oppo")) {
      intent = oppoApi(context);
    } else if (MANUFACTURER.contains("xiaomi")) {
      intent = xiaomiApi(context);
    } else if (MANUFACTURER.contains("vivo")) {
      intent = vivoApi(context);
    } else if (MANUFACTURER.contains("samsung")) {
      intent = samsungApi(context);
    } else if (MANUFACTURER.contains("meizu")) {
      intent = meizuApi(context);
    } else if (MANUFACTURER.contains("smartisan")) {
      intent = smartisanApi(context);
    } else {
      intent = defaultApi(context);
    }
    // Copies the extras of parameterIntent onto the chosen intent; that intent's action and
    // component are kept.
    if (parameterIntent != null)
      intent.putExtras(parameterIntent);
    // With a request code and an Activity, startActivityForResult lets the caller receive the
    // result. If the vendor intent throws, the call is retried once with the default app-details
    // intent.
    if (requestCode != null && isActivity) {
      try {
        ((Activity)context).startActivityForResult(intent, requestCode);
      } catch (Exception exception) {
        ((Activity)context).startActivityForResult(defaultApi(context), requestCode);
      }
    } else {
      // Starting an activity from a context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK, and the fallback intent gets the same flag.
      if (!isActivity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      try {
        context.startActivity(intent);
      } catch (Exception exception) {
        Intent fallback = defaultApi(context);
        if (!isActivity) {
          fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(fallback);
      }
    }
  }

  /**
   * @param groups  List of {@link PermissionGroup}
   * @param mapper format a {@link PermissionGroup} to {@link CharSequence}
   * @return message to hint.
   */
  public CharSequence toHintMessage(List<PermissionGroup> groups, Function<PermissionGroup, CharSequence> mapper) {
    // Returns null when there is no mapper; the callers in checkPermission always pass a lambda.
    if (mapper == null) return null;
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
    // flag counts only entries that produce text, so skipped groups leave no gaps in the
    // numbering. Two groups mapping to "x" and "y" give "1. x\n2. y".
    for (int i = 0, flag = 0; i < groups.size(); i++) {
      PermissionGroup group = groups.get(i);
      if (group == null || TextUtils.isEmpty(group.get())) continue;
      CharSequence message = mapper.apply(group);
      if (TextUtils.isEmpty(message)) continue;
      // Numbering depends on the size of the whole list, so one group with text in a two-item list
      // still gets a "1. " prefix.
      if (groups.size() > 1) {
        stringBuilder.append(String.valueOf(++flag)).append(". ");
      }
      stringBuilder.append(message);
      if (i < groups.size() - 1)
        stringBuilder.append("\n");
    }
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#444444"));
    // The grey span covers the whole text; for an empty builder it spans 0 to 0.
    stringBuilder.setSpan(colorSpan, 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return stringBuilder;
  }

  /**
   * Writes one key per permission, each in its own edit, and only the key's presence marks the
   * permission as refused.
   */
  public synchronized void saveUserRefusePermissions(@NonNull Context context, @NonNull List<String> extras) {
    SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    for (String permission : extras) {
      preferences.edit().putInt(permission, 0).apply();
    }
  }

  public void removeUserRefusePermissions(@NonNull Context context, @NonNull Collection<String> extras) {
    SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    for (String permission : extras)
      preferences.edit().remove(permission).apply();
  }

  public boolean isUserRefusePermission(@NonNull Context context, @NonNull String extra) {
    SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    return preferences.contains(extra);
  }

  /**
   * Negates ListX.none over one presence flag per permission, so any recorded refusal among extras
   * decides the result.
   */
  public boolean hasUserRefusePermission(@NonNull Context context, @NonNull Collection<String> extras) {
    return !ListX.none(ListX.map(extras, item -> {
      SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
      return preferences.contains(item);
    }), it -> it);
  }

  public boolean shouldShowRequestPermissionRationale(@NonNull Context context, @NonNull Collection<String> extras) {
    return !ListX.none(ListX.map(extras, item -> {
      // A permission counts here when it is not granted and has no refusal recorded by
      // saveUserRefusePermissions.
      return !checkPermission(context, item) && !isUserRefusePermission(context, item);
    }), it -> it);
  }

  public void setDeniedStatement(PermissionDeniedStatement deniedStatement) {
    mDeniedStatement = deniedStatement;
  }

  public boolean isNeedMiuiSmsPermission(@NonNull Context ctx, @NonNull String permission) {
    SharedPreferences sharedPreferences = ctx.getSharedPreferences(SP_CONFIG_SMS_PERMISSION, Context.MODE_PRIVATE);
    boolean marked = sharedPreferences.getBoolean(SP_KEY_SMS_READ, false);
    // All three conditions must hold: the ROM is MIUI, no mark is stored, and the permission is
    // RECEIVE_SMS.
    return RomTrait.isMiui() && !marked && Manifest.permission.RECEIVE_SMS.equalsIgnoreCase(permission);
  }

  public void putMiuiSmsPermissionMark(@NonNull Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SP_CONFIG_SMS_PERMISSION, Context.MODE_PRIVATE);
    // Once this mark is stored, requestPermission no longer forces the request activity for
    // RECEIVE_SMS on MIUI.
    sharedPreferences.edit().putBoolean(SP_KEY_SMS_READ, true).apply();
  }
}
