/*
 * Shows one inquiry row from a cursor: a check box, the requester, the route of its PNRs with a
 * count of the other rows, the price summed over the remaining rows and the expiration text. It
 * also builds the check box's accessibility description from those texts. The constructor inflates
 * the merge layout into this vertical layout, and onFinishInflate then finds the children.
 * setCursorProjectionMap must be called before setCursor, which reads every value through the
 * CursorColumns. Check changes made by the user reach the CheckedChangeListener; the change made
 * while binding does not.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.CheckableImageView;

public class InquiryView extends LinearLayout {

    /**
     * A listener called when the view checked state changes.
     */
    public interface CheckedChangeListener {
        /**
         * Called when the view checked state changes.
         * @param view the related view.
         * @param checked true when checked, false when unchecked.
         */
        void onCheckedChanged(InquiryView view, boolean checked);
    }

    private CheckBox checkBox;
    private TextView requesterView;
    private TextView pnrsView;
    private View footerView;
    private TextView priceView;
    private TextView travellersView;

    private CursorColumns cursorColumns;
    private CheckedChangeListener checkedChangeListener;
    /**
     * When false, the check box is hidden and every row is treated as available.
     */
    private boolean checkable = true;

    /**
     * Reused bounds for the touch delegate. lastWidth and lastHeight start at -1 so that the first
     * layout always builds the delegate.
     */
    private final Rect boundsRect = new Rect();
    private int lastWidth = -1;
    private int lastHeight = -1;

    private final BackgroundColorSpan highlightSpan = TextSpans.highlightBackgroundSpan();
    /**
     * Forwards check box changes with this row as the source. setCursor detaches it while it sets
     * the checked state from data.
     */
    private final CheckableImageView.OnCheckedChangeListener checkListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckableImageView view, boolean checked) {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(InquiryView.this, checked);
            }
        }
    };

    /**
     * Uses ctInquiryViewStyle as the default style attribute, so a theme can style every row.
     */
    public InquiryView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctInquiryViewStyle);
    }

    public InquiryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public static InquiryView inflate(Context context, ViewGroup parent) {
        return (InquiryView) LayoutInflater.from(context).inflate(R.layout.list_item_inquiry, parent, false);
    }

    /**
     * Sets vertical orientation and inflates the merge layout into this view; onFinishInflate
     * later finds the children it provides.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.inquiryViewAttrs, defStyleAttr, 0);
        if (a == null) {
            if (a != null) {
                a.recycle();
            }
            return;
        }

        a.recycle();

        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.list_item_inquiry_merge, this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = findViewById(R.id.check_box);
        requesterView = findViewById(R.id.requester);
        pnrsView = findViewById(R.id.pnrs);
        footerView = findViewById(R.id.footer);
        priceView = findViewById(R.id.price);
        travellersView = findViewById(R.id.ttl);
    }

    /**
     * Widens the check box's touch target to a strip that starts at this view's left edge, is as
     * wide as the check box and as tall as the whole row; touches inside it are routed to the
     * check box. The delegate is rebuilt only when the row size changes. A 48-pixel check box in a
     * 120-pixel row gives the strip (0, 0, 48, 120).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int w = right - left;
        final int h = bottom - top;

        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;

            boundsRect.set(0, 0, checkBox.getWidth(), h);

            TouchDelegate delegate = new TouchDelegate(boundsRect, checkBox);
            setTouchDelegate(delegate);
        }
    }

    /**
     * Sets a cursor with the inquiry data to this view.
     * @param cursor the inquiry data.
     */
    public void setCursor(Cursor cursor) {
        final Context context = getContext();
        // Without checkability every row counts as available; otherwise column 4 decides. An
        // unavailable row gets a half-transparent footer and an unchecked box.
        final boolean available = !checkable || cursorColumns.isAvailable(cursor, 4);

        footerView.setAlpha(available ? 1.0f : 0.5f);

        final SemicolonJoiner contentDescriptionBuilder = SemicolonJoiner.create();

        // Apply each field
        checkBox.setVisibility(checkable ? VISIBLE : GONE);
        // The listener is detached while the checked state is set from data, so rebinding a
        // recycled row does not report a change the user never made. It is reattached right after.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(available);
        checkBox.setOnCheckedChangeListener(checkListener);

        // The requester text joins the values of columns 1 and 2.
        requesterView.setText(Stations.joinWords(
                cursorColumns.getString(cursor, 1),
                cursorColumns.getString(cursor, 2)));
        contentDescriptionBuilder.append(requesterView.getText());

        // Saved so the cursor can be returned here after the price loop moves it to the end.
        final int position = cursor.getPosition();
        // Each station name falls back to the next column when it is empty: 7 falls back to 8 for
        // departure, and 9 to 10 for arrival.
        String departureStationName = cursorColumns.getString(cursor, 7);
        if (TextUtils.isEmpty(departureStationName)) {
            departureStationName = cursorColumns.getString(cursor, 8);
        }
        String arrivalStationName = cursorColumns.getString(cursor, 9);
        if (TextUtils.isEmpty(arrivalStationName)) {
            arrivalStationName = cursorColumns.getString(cursor, 10);
        }

        if (cursor instanceof SectionCursor) {
            SectionCursor sectionCursor = (SectionCursor) cursor;
            Cursor pnrCursor = sectionCursor.getSectionCursor();

            // More than one row in the section cursor is passed to formatRoute as a trip with an
            // inward leg.
            boolean hasInward = pnrCursor.getCount() > 1;

            CharSequence orignDest = ProviderContract.Stations.formatRoute(
                    context, departureStationName, arrivalStationName, hasInward);

            // When the outer cursor has more rows, the route gets a suffix counting the others: a
            // count of 3 fills xMore with 2.
            int xMore = cursor.getCount();
            if (xMore > 1) {
                orignDest = PlaceholderText.fromResource(context, R.string.ui_inquiries_origDestXMore)
                        .put("origDest", orignDest)
                        .put("xMore", xMore - 1)
                        .build();
            }

            pnrsView.setText(orignDest);
            // The section cursor is closed once its count has been read and the route set.
            pnrCursor.close();
        }

        contentDescriptionBuilder.append(pnrsView.getText());

        // The currency is read from the current row before the loop and is used for the whole
        // total.
        final String currency = cursorColumns.getString(cursor, 6);
        int totalPrice = 0;

        // Sums the price of every remaining row, then restores the cursor position.
        do {
            // Column 5 is added from the current row onward. Because the loop is do-while, the
            // current row is counted before moveToNext runs.
            totalPrice += cursorColumns.getInt(cursor, 5);
        } while (cursor.moveToNext());

        // Column 0 below must come from the bound row, not from the last row the loop reached.
        cursor.moveToPosition(position);

        final CharSequence expiresAt = Inquiry.formatExpiration(context, highlightSpan,
                cursorColumns.getValue(cursor, 0));
        travellersView.setText(expiresAt);
        contentDescriptionBuilder.append(travellersView.getText());

        priceView.setText(CurrencyFormatter.formatCurrencySpanned(context, totalPrice, currency));
        contentDescriptionBuilder.append(priceView.getText());

        // The description is set on the check box, which is the view the row's touch delegate
        // targets.
        checkBox.setContentDescription(contentDescriptionBuilder.toString());
    }

    /**
     * Must be set before setCursor, since every column index used there is resolved through it.
     */
    public void setCursorProjectionMap(CursorColumns cursorColumns) {
        this.cursorColumns = cursorColumns;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        checkBox.setEnabled(enabled);
        requesterView.setEnabled(enabled);
        pnrsView.setEnabled(enabled);
        footerView.setEnabled(enabled);
        priceView.setEnabled(enabled);
        travellersView.setEnabled(enabled);
    }

    /**
     * Set whether the view is checkable or not.
     *
     * <p>By default, the view is checkable.</p>
     *
     * @param checkable true if the view is checkable, false otherwise.
     */
    public void setIsCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Sets a listener called when the view checked state changes.
     * @param checkedChangeListener a change change listener.
     */
    public void setOnCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

}
