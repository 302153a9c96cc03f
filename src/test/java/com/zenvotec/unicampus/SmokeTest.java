package com.zenvotec.unicampus;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.zenvotec.unicampus.regency.Feedback;
import com.zenvotec.unicampus.shared.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        Context c = RuntimeEnvironment.getApplication();
        AppSettings s = new AppSettings(c);
        s.setAppSetting("USERNAME", "u");
        s.setAppSetting("MODULE", "0");
        s.setAppSetting("u_MODULES", "Attendance:Feed Back");
        Feedback f = Robolectric.buildActivity(Feedback.class).setup().get();
        assertNotNull(f.findViewById(com.zenvotec.unicampus.regency.R.id.list1));
    }
}
