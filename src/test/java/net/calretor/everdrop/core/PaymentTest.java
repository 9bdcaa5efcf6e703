/*
 * Robolectric tests of PaymentActivity as reached from the drawer's Payment and Billing entries.
 * The first test checks that each entry starts the activity for a result with its own request
 * code, and that the close button finishes it. The second drives the 20-point reward button
 * through its caution dialog and the network and download checks that come after it. latestMessage
 * reads the most recent alert dialog's message after asserting that the dialog is still showing.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.activities.PaymentActivity;
import net.calretor.everdrop.core.util.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Payment and Billing from the drawer: the reward screen and its checks. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void paymentAndBillingOpenTheRewardScreenForResult() throws Exception {
        // An account with no notes is enough, since only the drawer entries are used.
        useAccount(mTmp.getRoot());
        MainActivity main = startMain();
        signIn(main);

        click(main, R.id.llDrawerMenuPayment);
        // Each click records one start-for-result, and the records are taken in the order the
        // clicks made them.
        ShadowActivity.IntentForResult payment = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(Const.REQUEST_TARGET_PAYMENT, payment.requestCode);

        click(main, R.id.llDrawerMenuBilling);
        ShadowActivity.IntentForResult billing = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), billing.intent.getComponent().getClassName());
        assertEquals(Const.REQUEST_TARGET_BILLING, billing.requestCode);

        // The screen is built from the recorded Payment intent to test its close button.
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        click(screen, R.id.btnClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rewardOfferChecksNetworkThenDownloadAfterTheCaution() {
        // Here the screen is built without an intent or sign-in; the network check runs only after
        // the caution is confirmed.
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        setNetwork(false);
        click(screen, R.id.btnReward20);
        assertEquals(screen.getString(R.string.reward_appc_caution), latestMessage());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.err_connect_network), latestMessage());

        // Online but with a download already running, confirming the caution gives the downloading
        // error instead.
        setNetwork(true);
        App.getInstance().setDownloading(true);
        click(screen, R.id.btnReward20);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.err_downloading), latestMessage());
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }
}
