package net.telretec.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.cytevia.cttapi.MCAddPtbMoneyActivity;
import com.cytevia.cttapi.R;
import com.cytevia.cttapi.request.CttApi;
import com.cytevia.cttapi.response.PaymentMethod;

import net.telretec.Await;
import net.telretec.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The platform-coin top-up against the server stand-in: its payment methods, and every payment answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Test
    public void topUpListsTheServersPaymentMethodsAndEveryPaymentStaysUnpaid() {
        // nanoTime gives every run a new address, so registration does not meet an earlier
        // account.
        String email = "coins" + System.nanoTime() + "@example.com";
        signIn(email, "secret99");
        MCAddPtbMoneyActivity activity = Robolectric.buildActivity(MCAddPtbMoneyActivity.class).setup().get();
        GridView methods = activity.findViewById(R.id.fragment_payment_method_list);
        // The methods load asynchronously; exactly three are expected.
        Await.until(() -> methods.getAdapter().getCount() == 3);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            types.add(((PaymentMethod) methods.getAdapter().getItem(i)).getType());
        }
        assertEquals(List.of("ptb", "brivetor", "paypal"), types);
        String texts = Screen.texts(activity);
        assertTrue(texts, texts.contains(email) && texts.contains("Balance: 0.0") && texts.contains("To pay: 1.0"));

        // platform coins can't buy platform coins
        pick(methods, 0);
        activity.findViewById(R.id.btn_mch_add_ptb_pay).performClick();
        assertEquals(activity.getString(R.string.mch_add_ptb_ptb_not_allowed), ShadowToast.getTextOfLatestToast());

        // Brivetor (the server's default) for 5 coins, then PayPal: both orders come back unpaid
        pick(methods, 1);
        View amount = Screen.withText(activity, "5.0");
        // The amount's text has no listener of its own. The climb stops at the cell that takes the
        // tap.
        while (!amount.hasOnClickListeners()) {
            amount = (View) amount.getParent();
        }
        amount.performClick();
        assertTrue(Screen.texts(activity).contains("To pay: 5.0"));
        for (int method : new int[]{1, 2}) {
            pick(methods, method);
            // The count is taken before paying so the wait sees only the toast this payment
            // causes. Both methods show the same unpaid text, so the latest text alone could not
            // tell them apart.
            int shown = ShadowToast.shownToastCount();
            View pay = activity.findViewById(R.id.btn_mch_add_ptb_pay);
            pay.performClick();
            // The button stays disabled while the order is pending and is enabled again once the
            // answer arrives.
            assertTrue(!pay.isEnabled());
            Await.until(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(activity.getString(R.string.mch_add_ptb_unpaid), ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isEnabled());
        }
        // Neither order was paid, so the balance is unchanged.
        assertTrue(Screen.texts(activity).contains("Balance: 0.0"));
    }

    /** Taps a payment method's cell, as the user chooses it. */
    private static void pick(GridView methods, int position) {
        // getChildAt indexes the visible cells, which match the positions only while the first
        // cell is on screen.
        methods.getChildAt(position).findViewById(R.id.item_payment_method_root).performClick();
    }

    private static void signIn(String email, String password) {
        AtomicReference<Object> done = new AtomicReference<>();
        // Login runs only after registration succeeds. Either result or error fills done, so the
        // wait always ends and the assert tells them apart.
        CttApi.getInstance().registerWithCache(email, "", password, true,
                registered -> CttApi.getInstance().login(email, password, done::set, (code, e) -> done.set(e)),
                (code, e) -> done.set(e));
        Await.until(() -> done.get() != null);
        assertEquals(email, CttApi.getInstance().getLoginResponse().getUserName());
    }
}
