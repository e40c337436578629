/*
 * Fills an activity's annotated view fields by reflection when its views are initialised. For each
 * FindViewById field, the id name comes from the annotation value or, if that is empty, from the
 * field name with the configured prefix stripped and, optionally, its first letter lowercased.
 * That name is resolved as an id resource in the activity's package, and the view found under it
 * is written into the field.
 */
package com.fenretix.sdk.wepay.platform.app.delegate;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenretix.sdk.wepay.platform.app.FindViewById;

import java.lang.reflect.Field;
import java.util.Locale;

public class WbxFindViewActivityDelegateImpl extends WbxActivityLifecycleDelegateAdapter {

    @Override
    public void onActivityInitView(@NonNull Activity activity) {
        Class<? extends Activity> cls = activity.getClass();
        // getDeclaredFields covers only the runtime class itself, so annotated fields declared in
        // superclasses are not filled.
        for (Field field : cls.getDeclaredFields()) {
            FindViewById findViewById = field.getAnnotation(FindViewById.class);
            if (findViewById != null) {
                try {
                    field.setAccessible(true);
                    String idName = findViewById.value();
                    if (TextUtils.isEmpty(idName)) {
                        // Example: field mTitleView with prefix m and the first-letter option on
                        // becomes TitleView, then titleView.
                        idName = field.getName();
                        String removePrefix = findViewById.removeFirstLetter();
                        //移除字段名称的前缀
                        if (idName.startsWith(removePrefix)) {
                            idName = idName.substring(removePrefix.length());
                        }
                        if (findViewById.useFirstLetterHump()) {
                            //首字母小写
                            idName = idName.substring(0, 1).toLowerCase(Locale.ROOT) + idName.substring(1);
                        }
                    }
                    //根据字段名获取id属性值
                    //R.id.fieldName
                    int resId = activity.getResources()
                            .getIdentifier(idName, "id", activity.getPackageName());
                    //set value
                    field.set(activity, activity.findViewById(resId));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } finally {
                    field.setAccessible(false);
                }
            }
        }
    }
}
