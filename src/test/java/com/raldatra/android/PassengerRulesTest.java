/*
 * Walks one passenger form through two harmless mistakes and checks that the form stays open each
 * time. With a gender and a last name set, Done must stay disabled until a first name is typed. A
 * birth date a year ahead is then picked in the date dialog and sent, and the server's refusal
 * must show as a toast while the activity is not finishing.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.raldatra.android.testing.SignedInUser;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DatePicker;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.FloatingHintListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Harmless mistakes in the passenger form: Done stays off while a name is empty; a birth date in the future is
 * refused by the server, whose message shows and the form stays open. (A card type's missing number: CardRulesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PassengerRulesTest {

    @Test
    public void anEmptyNameOrABirthDateInTheFutureKeepsTheForm() {
        // The form is built directly from its add intent, so no passengers list is involved.
        SignedInUser.signIn();
        PassengerAddEditActivity form = Robolectric.buildActivity(PassengerAddEditActivity.class,
                PassengerAddEditActivity.addPassengerIntent(RuntimeEnvironment.getApplication(),
                        new TrackingContext(TrackingPath.of("test")))).setup().get();
        // Lets the form's setup work run before its fields are read or filled.
        JobSteps.idle();
        ((FloatingHintListPopupWindow) form.findViewById(R.id.field_gender)).setPosition(1);
        ((FloatingHintEditText) form.findViewById(R.id.field_last_name)).setText("Martin");
        // The gender and the last name are set, but Done stays disabled while the first name is
        // empty.
        assertFalse(form.findViewById(R.id.discard_done_bar_done).isEnabled());
        ((FloatingHintEditText) form.findViewById(R.id.field_first_name)).setText("Zoe");
        // With the first name set, all three required entries are filled and Done turns on.
        assertTrue(form.findViewById(R.id.discard_done_bar_done).isEnabled());

        // Tapping the field's inner control opens the date dialog; the idle that follows lets it
        // show before getLatestDialog reads it.
        SearchJobTest.tap(((FloatingHintButton) form.findViewById(R.id.field_birth_date)).getControl());
        JobSteps.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // One year ahead is always in the future. The month goes in as getMonthValue() - 1, so the
        // picker counts months from zero: a June date is passed as 5.
        LocalDate future = LocalDate.now().plusYears(1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).init(future.getYear(), future.getMonthValue() - 1,
                future.getDayOfMonth(), false, null);
        // The positive button confirms the date into the form; the date alone is not checked
        // locally, since only the server refuses it.
        SearchJobTest.tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        JobSteps.idle();
        // Done is still enabled, so the refusal can only come back from the server's answer.
        SearchJobTest.tap(form.findViewById(R.id.discard_done_bar_done));
        // The toast appears once the request returns, so the check waits for it instead of idling
        // once.
        JobSteps.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("can't be in the future", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the activity running, so the typed entries are kept.
        assertFalse(form.isFinishing());
    }
}
