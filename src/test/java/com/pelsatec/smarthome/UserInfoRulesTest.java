package com.pelsatec.smarthome;

import static org.junit.Assert.assertEquals;

import com.pelsatec.smarthome.activitys.SmartHomeApp;
import com.pelsatec.smarthome.sqlite.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved users: one current user, listed first and taken as the app's session; no row saved twice. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoRulesTest {

    private static int currentCount(List<UserInfo.SessionUser> all) {
        int n = 0;
        for (UserInfo.SessionUser u : all) {
            n += u.getUserCurrent();
        }
        return n;
    }

    @Test
    public void theLastSavedOrChosenUserIsTheOnlyCurrentOne() {
        SmartHomeApp app = (SmartHomeApp) AppHarness.app();
        UserInfo users = new UserInfo(app);
        users.saveUser(AppHarness.USER, AppHarness.PASSWORD, "phone");
        users.saveLocalUser("192.168.1.10", 16888, "phone");
        users.saveLocalUser("192.168.1.11", 16888, "phone");
        // the same account and the same address again update their rows
        users.saveUser(AppHarness.USER, AppHarness.PASSWORD, "phone");
        users.saveLocalUser("192.168.1.10", 16888, "phone");
        List<UserInfo.SessionUser> all = users.getAllUsers();
        assertEquals(3, all.size());
        assertEquals(1, users.getP2pUsers().size());
        assertEquals(2, users.getLanUsers().size());
        assertEquals(1, currentCount(all));
        assertEquals("192.168.1.10", all.get(0).getLocalIp());
        assertEquals(all.get(0).userId, app.getSessionUser().userId);

        users.setCurrentUser(users.getP2pUsers().get(0).userId);
        assertEquals(1, currentCount(users.getAllUsers()));
        assertEquals(AppHarness.USER, app.getSessionUser().getUserName());
    }
}
