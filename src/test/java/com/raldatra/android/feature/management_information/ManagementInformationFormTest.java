/*
 * Drives ManagementInformationPresenterImpl through an in-memory screen and fake field inputs, so
 * validation and submission can be checked without any layout. The screen stub supplies two field
 * descriptions and records which error was shown and which list was submitted. Each input reads
 * its text from the typed map, keyed by field key. presenter() builds the presenter with a control
 * factory that wraps every field in a TextFormControl sharing one RegexValidator. It then calls
 * loadControls before any test calls submit.
 */
package com.raldatra.android.feature.management_information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldatra.android.feature.management_information.controls.FormControl;
import com.raldatra.android.feature.management_information.controls.FormFieldView;
import com.raldatra.android.feature.management_information.controls.TextFormControl;
import com.raldatra.android.http.model.FormField;
import com.raldatra.android.http.model.LabelValue;
import com.raldatra.android.http.model.request.KeyValuePair;
import com.raldatra.android.util.InstanceLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The organisation's management information step: required fields, patterns, then the submitted
 * pairs in field order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManagementInformationFormTest {

    /**
     * Text per field key. A key that was never put here reads as null through getText, which is
     * how an untouched field is simulated.
     */
    private final Map<String, String> typed = new HashMap<>();
    /**
     * Holds the last error kind the screen was told to show, "required" or "validation". It stays
     * null until one is shown.
     */
    private String shownError;
    /**
     * Stays null unless the presenter reaches onFieldsSubmitted, which lets the first test prove
     * that a refused form sends nothing.
     */
    private List<KeyValuePair> submitted;

    private final ManagementInformationView screen = new ManagementInformationView() {
        // cost_centre is mandatory and must be two capitals followed by three digits. note is
        // optional and has no pattern. This order is the order the second test expects in the
        // submitted list.
        @Override public FormField[] getFieldDescriptions() { return new FormField[]{field("cost_centre", true, "[A-Z]{2}\\d{3}"), field("note", false, null)}; }
        @Override public void showValidationError() { shownError = "validation"; }
        @Override public void showRequiredError() { shownError = "required"; }
        @Override public void onFieldsSubmitted(List<KeyValuePair> fields) { submitted = fields; }
        @Override public void openOptionList(String label, List<LabelValue> options, int requestCode, String value) { }
    };

    private static FormField field(String key, boolean mandatory, String regex) {
        FormField f = new FormField();
        f.key = key;
        f.mandatory = mandatory;
        f.regex = regex;
        return f;
    }

    private FormFieldView input(final String key) {
        return new FormFieldView() {
            @Override public void setControl(FormControl formControl) { }
            @Override public void resetState() { }
            @Override public void showMandatoryHint() { }
            @Override public void setValue(int resId, String text, String value) { }
            // Reads the map on every call rather than capturing a value, so text put into typed
            // after loadControls still reaches the control.
            @Override public String getText() { return typed.get(key); }
            @Override public Object getValueTag() { return null; }
            @Override public void shake() { }
            @Override public void showErrorColor() { }
            @Override public void bindModel(FormField field) { }
        };
    }

    private ManagementInformationPresenterImpl presenter() {
        final RegexValidator validator = new RegexValidator(new InstanceLogger());
        ManagementInformationPresenterImpl p = new ManagementInformationPresenterImpl(screen, new RequestFieldMapper(),
                (field, position, count) -> new TextFormControl(input(field.key), validator));
        p.loadControls();
        return p;
    }

    @Test
    public void missingRequiredValueThenBadPatternAreRefused() {
        ManagementInformationPresenterImpl p = presenter();
        // Nothing has been typed yet, so the mandatory field is empty and the required error is
        // shown rather than the pattern error.
        p.submit();
        assertEquals("required", shownError);
        // "C1" is present but fails [A-Z]{2}\d{3}: it has one letter instead of two and one digit
        // instead of three.
        typed.put("cost_centre", "C1");
        p.submit();
        assertEquals("validation", shownError);
        assertNull(submitted);
    }

    @Test
    public void validFormSubmitsEveryFieldInOrder() {
        ManagementInformationPresenterImpl p = presenter();
        typed.put("cost_centre", "CC123");
        p.submit();
        assertEquals(2, submitted.size());
        assertEquals("cost_centre", submitted.get(0).key);
        assertEquals("CC123", submitted.get(0).value);
        assertEquals("note", submitted.get(1).key);
        // The untouched optional note is still submitted, as an empty string, so its null text
        // becomes "" rather than being dropped.
        assertEquals("", submitted.get(1).value);
    }
}
