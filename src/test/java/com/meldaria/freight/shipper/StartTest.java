package com.meldaria.freight.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsVersionThenGuidePages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.tv_version)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LeadPageActivity.class.getName(), next.getComponent().getClassName());
        LeadPageActivity lead = Robolectric.buildActivity(LeadPageActivity.class, next).setup().get();
        lead.findViewById(R.id.lead_skip).performClick();
        assertEquals("1.0", lead.getSharedPreferences("frist", 0).getString("versionName", ""));
        Intent after = shadowOf(lead).getNextStartedActivity();
        assertEquals(OptCityActivity.class.getName(), after.getComponent().getClassName());
    }
}
