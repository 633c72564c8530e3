package net.telretec.web_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import net.telretec.Await;
import net.telretec.R;
import net.telretec.model.AppDetails;
import net.telretec.web_service.subscribers.ProgressSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressSubscriberTest {

    @Test
    public void failedRequestClosesTheDialogAndToastsWithoutCallingTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppDetails.DataBean> received = new ArrayList<>();

        HttpMethods.getInstance().getAppDetail(new ProgressSubscriber<>(received::add, activity), "no.such.app", "ua");
        // The dialog is up as soon as the call is made, before the request is answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The toast comes with the error, so the test waits for it before checking the dialog.
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.response_data_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // On failure, the listener is never called.
        assertTrue(received.isEmpty());
    }
}
