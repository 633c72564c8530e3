package net.telretec.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** The app's own link scheme, as Command reads it. */
    static final String SCHEME = "acmarket://";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appModeLinkStoresTheMode() {
        // The spaces around the link and the capital letter are both accepted: the mode is stored
        // lower-case.
        assertTrue(Command.exec(context, " " + SCHEME + "appmode/Innovative "));
        assertEquals("innovative", SharedUtil.getString(context, "APP_MODE", ""));
    }

    @Test
    public void liveSwitchIsStoredAndRefusedInTheClassicalHome() {
        Constant.HOME_CLASSICAL_UI = true;
        // While the classical home is on, the link is refused and nothing is stored.
        assertFalse(Command.exec(context, SCHEME + "bigolive/enable"));
        assertFalse(SharedUtil.getBoolean(context, "BIGO_LIVE_ENABLE", false));

        Constant.HOME_CLASSICAL_UI = false;
        assertTrue(Command.exec(context, SCHEME + "bigolive/enable"));
        assertTrue(SharedUtil.getBoolean(context, "BIGO_LIVE_ENABLE", false));
        assertTrue(Constant.BIGOLIVE_ENABLE);

        assertTrue(Command.exec(context, SCHEME + "bigolive/disable"));
        assertFalse(SharedUtil.getBoolean(context, "BIGO_LIVE_ENABLE", true));
        assertFalse(Constant.BIGOLIVE_ENABLE);
        // Constant is static and outlives this test, so the flag is set back to true, the value it
        // was first given above.
        Constant.HOME_CLASSICAL_UI = true;
    }

    @Test
    public void unknownOrNullCommandIsNotRecognized() {
        // A null command gives false rather than an exception.
        assertFalse(Command.exec(context, null));
        assertFalse(Command.exec(context, SCHEME + "unknown/x"));
    }
}
