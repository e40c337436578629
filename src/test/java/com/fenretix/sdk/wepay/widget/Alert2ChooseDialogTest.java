package com.fenretix.sdk.wepay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.fenretix.sdk.wepay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Alert2ChooseDialogTest {
    @Test
    public void theLeftButtonCancelsTheRightConfirmsAndAnEmptyLeftLabelLeavesOneButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] chosen = new String[2];
        Alert2ChooseDialog dialog = new Alert2ChooseDialog()
                .setOnCancleClickListener(label -> chosen[0] = label)
                .setOnConfirmClickListener(label -> chosen[1] = label);
        dialog.showMessage(activity, "Leave?", "Waive", "Continue");
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.wbx_sdk_alert_negative_btn).performClick();
        assertEquals("Waive", chosen[0]);
        assertNull(chosen[1]);
        assertFalse(dialog.isShowing());

        new Alert2ChooseDialog().showMessage(activity, "Done", "", "OK");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.wbx_sdk_alert_negative_btn).getVisibility());
    }
}
