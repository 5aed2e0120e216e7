package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.smarthome.activitys.UserMgrActivity;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27: user management lists the gateway's phone clients from the downloaded configuration. */
@RunWith(RobolectricTestRunner.class)
public class J27UserManagementTest {

    @After
    public void stopGateway() {
        GatewayStub.stop();
    }

    private static void assertRow(ListView list, int position, String name, int icon) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_phone_name)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.img_phone)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneClientsAreListedWithTheirKindAndState() throws Exception {
        AppHarness.startGateway();
        AppHarness.connectAndDownload();
        Activity screen = Robolectric.setupActivity(UserMgrActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_user_mgr);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "爸爸的手机", R.drawable.user_android_icon_little01);
        assertRow(list, 1, "妈妈的手机", R.drawable.user_iphone_icon_little02);
    }
}
