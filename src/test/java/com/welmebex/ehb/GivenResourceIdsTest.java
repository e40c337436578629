package com.welmebex.ehb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ids of the given R classes are compiled into the code: each must name its own resource in
 * the built resource table.
 */
@RunWith(RobolectricTestRunner.class)
public class GivenResourceIdsTest {

    private static String name(Resources res, int id) {
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }

    @Test
    public void givenIdsResolveToTheirResourcesByName() throws Exception {
        Resources res = Robolectric.buildActivity(Activity.class).get().getApplication().getResources();
        assertEquals("layout/ehk_ocr_activity_camera", name(res, com.fenretix.ocr.camera.R.layout.ehk_ocr_activity_camera));
        assertEquals("string/ehk_permissions_txt_camera", name(res, com.fenretix.permissions.R.string.ehk_permissions_txt_camera));
        assertEquals("相机权限", res.getString(com.fenretix.permissions.R.string.ehk_permissions_txt_camera));
        assertEquals("drawable/abc_ab_share_pack_mtrl_alpha", name(res, R$drawable.abc_ab_share_pack_mtrl_alpha));
        assertEquals("drawable/wbx_sdk_icon_close", name(res, R$drawable.wbx_sdk_icon_close));
        // Read by reflection: once javac has read a fragment class, it takes R$id for a member of a
        // class R, and a test compiled with fragment tests no longer finds it by name.
        assertEquals("id/fragment_container_view_tag", name(res,
                Class.forName("androidx.fragment.R$id").getField("fragment_container_view_tag").getInt(null)));
        // anim and attr trade type ids inside the build: both must be back at their given ids
        assertEquals("anim/ehk_picture_selector_left_exit_anim",
                name(res, com.fenretix.pictureselector.R.anim.ehk_picture_selector_left_exit_anim));
        assertEquals("attr/vt_rotate", name(res, com.fenretix.ocr.camera.R.attr.vt_rotate));
        assertEquals("style/EhkOcrTheme.Base", name(res, com.fenretix.ocr.camera.R.style.EhkOcrTheme_Base));
    }

    @Test
    public void givenLayoutsInflateWithTheirIdsAndThemesKeepTheirAttrs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View camera = LayoutInflater.from(activity).inflate(com.fenretix.ocr.camera.R.layout.ehk_ocr_activity_camera, null);
        assertTrue(camera.findViewById(com.fenretix.ocr.camera.R.id.ehk_orc_camera_option_vs) instanceof ViewSwitcher);
        View dialog = LayoutInflater.from(activity).inflate(com.fenretix.pictureselector.R.layout.ehk_picture_selector_dialog, null);
        assertEquals("拍照", ((TextView) dialog.findViewById(com.fenretix.pictureselector.R.id.btn_camera)).getText().toString());

        activity.setTheme(com.fenretix.ocr.camera.R.style.EhkOcrTheme);
        TypedArray a = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent});
        assertEquals(activity.getResources().getColor(com.fenretix.ocr.camera.R.color.ehk_ocr_color_blue, null), a.getColor(0, 0));
        a.recycle();
    }
}
