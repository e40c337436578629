package com.fenretix.sensebelt;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.sensetime.belt.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EhkBaltIdsTipsTest {

    @Test
    public void updatesMapToTheirTips() {
        assertEquals(R.string.ehk_sensebelt_beltids_action_type_0, EhkBaltIdsUtils.toTip(0, new Message(0, 0x00FF00)));
        assertEquals(R.string.ehk_sensebelt_beltids_error, EhkBaltIdsUtils.toTip(0, new Message(0, -1)));
        assertEquals(R.string.ehk_sensebelt_beltids_action_type_3, EhkBaltIdsUtils.toTip(0, new Message(3, -1)));
        assertEquals(R.string.ehk_sensebelt_beltids_error, EhkBaltIdsUtils.toTip(0, new Message(5, 0)));
        assertEquals(R.string.ehk_sensebelt_beltids_error_face_not_in_roi, EhkBaltIdsUtils.toTip(-131078, null));
        assertEquals(R.string.ehk_sensebelt_beltids_error, EhkBaltIdsUtils.toTip(-131083, null));
    }

    @Test
    public void resultCodesMapToNamesAndReasons() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("CONNECTION_AUTH_INVALID", EhkBaltIdsApiResultUtils.codeToResultName(-65538));
        assertEquals(resources.getString(R.string.ehk_baltIds_result_reason_code_minus_65538), EhkBaltIdsApiResultUtils.codeToResultStrRes(resources, -65538));
        assertEquals("BANK_CARD_FIELD_INVALID", EhkBaltIdsApiResultUtils.codeToResultName(-131101));
        assertEquals(resources.getString(R.string.ehk_baltIds_result_reason_code_minus_131101), EhkBaltIdsApiResultUtils.codeToResultStrRes(resources, -131101));
        assertEquals("UNKNOWN_ERROR", EhkBaltIdsApiResultUtils.codeToResultName(7));
        assertEquals(resources.getString(R.string.ehk_baltIds_result_reason_code_default), EhkBaltIdsApiResultUtils.codeToResultStrRes(resources, 7));
    }
}
