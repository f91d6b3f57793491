/*
 * Tests for LoanIntroActivity's confirm button, which shows a progress dialog and asks for the
 * product's previous order state. With no order it starts a new application and finishes. An
 * unfinished order raises a dialog that resumes at the step given by its state, or starts over.
 * Any other code toasts the reply's desc and leaves the activity open.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.lormevio.TestServer;
import com.lormevio.data.LoanOrgsData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoanIntroActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /** Starts the intro as LoanFragment does, taps confirm and waits for the reply to be handled. */
    private LoanIntroActivity confirm(String reply) throws Exception {
        LoanOrgsData product = new LoanOrgsData();
        product.setCloanProName("公积金贷");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanIntroActivity.class);
        intent.putExtra("LOAN_PRODUCT", product);
        LoanIntroActivity activity = Robolectric.buildActivity(LoanIntroActivity.class, intent).setup().get();
        // The toolbar title is fixed text, not the product name.
        assertEquals("详情", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        server.reply(reply);
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        assertTrue(server.takeRequest().getPath().endsWith("loan_previous_orderstate"));
        // Done when the progress dialog has closed, or when an AlertDialog has become the latest
        // dialog.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return activity;
    }

    /**
     * Replies with an order in the given state and apply id A7, taps the given dialog button and
     * returns the next started activity, or null if none was started.
     */
    private Intent resume(String state, int button) throws Exception {
        LoanIntroActivity activity = confirm("{\"code\":1,\"results\":{\"istate\":\"" + state + "\",\"capplyId\":\"A7\"}}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmWithoutOrderStartsAnApplicationAndLookMoreOpensItsPage() throws Exception {
        LoanIntroActivity activity = confirm("{\"code\":0}");
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoanApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("公积金贷", ((LoanOrgsData) apply.getSerializableExtra(LoanApplyActivity.LOAN_PRODUCT)).getCloanProName());
        assertTrue(activity.isFinishing());
        activity.findViewById(R.id.tv_look_more).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("更多介绍", web.getStringExtra(WebActivity.WEBPAGE_TITLE));
    }

    @Test
    public void anUnfinishedOrderGoesOnAtItsStep() throws Exception {
        // The negative button on an unfinished order starts a fresh application instead.
        assertEquals(LoanApplyActivity.class.getName(), resume("2", DialogInterface.BUTTON_NEGATIVE).getComponent().getClassName());
        // State to step: 0 authorisation, 1 bank card, 2 and 3 both the detail form; each is
        // passed the apply id.
        String[][] steps = {{"0", LoanAuthActivity.class.getName()}, {"1", LoanBankCardActivity.class.getName()},
                {"2", LoanFillDetailInfoActivity.class.getName()}, {"3", LoanFillDetailInfoActivity.class.getName()}};
        for (String[] step : steps) {
            Intent next = resume(step[0], DialogInterface.BUTTON_POSITIVE);
            assertEquals(step[1], next.getComponent().getClassName());
            assertEquals("A7", next.getStringExtra(LoanAuthActivity.APPLY_ID));
        }
        // An unknown state starts nothing but still finishes, with the fixed failure toast.
        assertNull(resume("x", DialogInterface.BUTTON_POSITIVE));
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherCodeToastsItsDesc() throws Exception {
        // A code that is neither 0 nor 1 toasts its desc and keeps the activity open.
        LoanIntroActivity activity = confirm("{\"code\":-2,\"desc\":\"服务维护中\"}");
        assertEquals("服务维护中", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
