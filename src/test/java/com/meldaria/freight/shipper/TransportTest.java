/*
 * Checks the failure path of the transport every request uses: a GET to a host that never answers
 * must reach the listener with state false and an empty value, not with an exception or a null.
 */
package com.meldaria.freight.shipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;

/** The transport every job goes through, on its failure path. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    @Test
    public void aHostNothingAnswersGivesTheListenerFalseWithoutText() {
        // Host.server() clears HttpUtilsManager's cached field, so instance() below builds a new
        // manager for this test's process.
        Host.server();
        String[] answer = new String[2];
        HttpUtilsManager.instance().httpToGet("http://unknown.example/freight-shipper/base/login.do",
                (state, value) -> {
                    answer[0] = String.valueOf(state);
                    answer[1] = value;
                });
        assertTrue(Host.waitUntil(() -> answer[0] != null));
        assertEquals("false", answer[0]);
        assertEquals("", answer[1]);
    }
}
