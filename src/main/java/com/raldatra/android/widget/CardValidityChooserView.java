/*
 * Lets the user pick a validity code from three radio options (all itineraries,
 * origin/destination, via) and shows the station suggestion fields that match it. Clicks on an
 * option go through validityClickListener, which makes the selection exclusive with setValidity
 * and then reports getValidity to the registered listener. Every checked change runs
 * validityCheckedListener, which shows or hides the fields. onMeasure and onLayout narrow the
 * station fields container and shift it right so it lines up under the option titles.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raldatra.android.R;

public class CardValidityChooserView extends LinearLayout {

    /**
     * Scratch rect that getStationPaddingLeft fills with the origin field background's padding on
     * each call.
     */
    private final Rect paddingRect = new Rect();

    // Width of the station fields as measured by the parent, before any inset is taken off.
    private int stationFieldsFullWidth;

    /**
     * Container of the three station fields; onMeasure and onLayout resize it and move it after
     * the normal pass.
     */
    private View stationFields;

    private RadioOptionView allItinerariesOption;
    private RadioOptionView originDestinationOption;
    private RadioOptionView viaOption;

    private StationSuggestionView originView;
    private StationSuggestionView destinationView;
    private StationSuggestionView viaView;

    private OnValidityChangeListener validityChangeListener;

    public CardValidityChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardValidityChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // All other methods dereference the child fields found here, so initViews runs in the
        // constructor.
        initViews(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
    }

    public StationSuggestionView getDestinationView() {
        return destinationView;
    }

    public StationSuggestionView getOriginView() {
        return originView;
    }

    // 1: all itineraries, 2: origin/destination, 3: via, 0: none selected
    public int getValidity() {
        // The options are tested in this order and the first checked one wins; setValidity checks
        // at most one of them.
        if (allItinerariesOption.isChecked()) {
            return 1;
        }

        if (originDestinationOption.isChecked()) {
            return 2;
        }

        if (viaOption.isChecked()) {
            return 3;
        }

        return 0;
    }

    public StationSuggestionView getViaView() {
        return viaView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The title inside the first option is the horizontal reference for where the fields
        // start.
        final View radioView = allItinerariesOption.findViewById(R.id.title);

        // The shift is the title offset minus the field's inner inset, so the origin field's
        // content starts at the title's left offset. Example: title left 56 and inset 12 move the
        // fields right by 44 px.
        int left = stationFields.getLeft() + radioView.getLeft() - getStationPaddingLeft();
        // The fields are shifted by the title offset, so their width is reduced by the same amount.
        int width = stationFieldsFullWidth - (radioView.getLeft() - getStationPaddingLeft());
        // onMeasure narrowed the fields by the radio width, not by the title offset, so they are
        // remeasured when the two results differ. Example: full width 300 and shift 44 give 256.
        // If onMeasure gave 264 (radio 48, inset 12), the fields are remeasured at exactly 256
        // with their current height.
        if (width != stationFields.getMeasuredWidth()) {
            stationFields.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(stationFields.getMeasuredHeight(), MeasureSpec.EXACTLY)
            );
        }
        // Top and bottom come from the normal layout; only the horizontal edges move.
        stationFields.layout(
                left,
                stationFields.getTop(),
                left + stationFields.getMeasuredWidth(),
                stationFields.getBottom()
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass sizes the fields at full width, and that width is saved for onLayout
        // before the fields are narrowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final View radioView = allItinerariesOption.findViewById(R.id.radio);

        stationFieldsFullWidth = stationFields.getMeasuredWidth();

        // Example: full width 300, radio width 48 and inset 12 give 300 - (48 - 12) = 264. The
        // parent's width mode and height spec are reused.
        int width = stationFields.getMeasuredWidth() - (radioView.getMeasuredWidth() - getStationPaddingLeft());

        stationFields.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                heightMeasureSpec
        );
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on to every option and field, so a disabled chooser blocks all of its
        // controls.
        super.setEnabled(enabled);
        destinationView.setEnabled(enabled);
        originView.setEnabled(enabled);
        stationFields.setEnabled(enabled);
        allItinerariesOption.setEnabled(enabled);
        originDestinationOption.setEnabled(enabled);
        viaOption.setEnabled(enabled);
        viaView.setEnabled(enabled);
    }

    /**
     * Left inset of the origin field's content: its background drawable padding plus its control's
     * left padding. This one inset is used for the whole container.
     */
    private int getStationPaddingLeft() {
        originView.getBackground().getPadding(paddingRect);
        return originView.getControl().getPaddingLeft() + paddingRect.left;
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // The children come from a merge layout inflated straight into this view; the lookups cast
        // by id, so the layout must supply these ids with these types.
        LayoutInflater.from(context).inflate(R.layout.card_validity_chooser_merge, this);

        stationFields = findViewById(R.id.station_fields_container);

        allItinerariesOption = (RadioOptionView) findViewById(R.id.validity_all_itineraries);
        originDestinationOption = (RadioOptionView) findViewById(R.id.validity_origin_destination);
        viaOption = (RadioOptionView) findViewById(R.id.validity_via);

        originView = (StationSuggestionView) findViewById(R.id.field_origin);
        destinationView = (StationSuggestionView) findViewById(R.id.field_destination);
        viaView = (StationSuggestionView) findViewById(R.id.field_via);

        // Checked changes drive field visibility; clicks drive the selection and the outside
        // notification.
        allItinerariesOption.setOnCheckedChangeListener(validityCheckedListener);
        originDestinationOption.setOnCheckedChangeListener(validityCheckedListener);
        viaOption.setOnCheckedChangeListener(validityCheckedListener);

        allItinerariesOption.setOnClickListener(validityClickListener);
        originDestinationOption.setOnClickListener(validityClickListener);
        viaOption.setOnClickListener(validityClickListener);
    }

    public void setOnValidityChangeListener(OnValidityChangeListener listener) {
        validityChangeListener = listener;
    }

    /**
     * When true, this forces code 2 and hides the other two options. When false, it only shows
     * them again and leaves the current selection as it is.
     */
    public void setOriginDestinationOnly(boolean enabled) {
        if (enabled) {
            setValidity(2);
        }

        allItinerariesOption.setVisibility(enabled ? GONE : VISIBLE);
        viaOption.setVisibility(enabled ? GONE : VISIBLE);
    }

    /**
     * Checks the option whose code matches and unchecks the others; any other value, such as 0,
     * unchecks all three. The validity listener is not called here, only after clicks.
     */
    public void setValidity(int validity) {
        allItinerariesOption.setChecked(validity == 1);
        originDestinationOption.setChecked(validity == 2);
        viaOption.setChecked(validity == 3);

        // Choosing all itineraries clears the suggestion in all three fields.
        if (validity == 1) {
            originView.setSuggestion(null);
            destinationView.setSuggestion(null);
            viaView.setSuggestion(null);
        }
    }

    private final OnClickListener validityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Identity checks against the three options; a click from any other view only reports
            // the current validity again.
            if (v == allItinerariesOption) {
                setValidity(1);
            } else if (v == originDestinationOption) {
                setValidity(2);
            } else if (v == viaOption) {
                setValidity(3);
            }

            // Reports the state read back after setValidity, so the listener sees the new code.
            if (validityChangeListener != null) {
                validityChangeListener.onValidityChanged(CardValidityChooserView.this, getValidity());
            }
        }
    };

    private final RadioOptionView.OnCheckedChangeListener validityCheckedListener = new RadioOptionView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioOptionView optionView, boolean checked) {
            // Reads the current state of the options instead of the callback arguments, so the
            // result is the same whichever option fired. Origin and destination show for code 2 or
            // 3; via shows only for 3.
            boolean viaChecked = viaOption.isChecked();
            boolean originDestinationChecked = originDestinationOption.isChecked();
            boolean showFields = originDestinationChecked || viaChecked;

            originView.setVisibility(showFields ? VISIBLE : GONE);
            destinationView.setVisibility(showFields ? VISIBLE : GONE);
            viaView.setVisibility(viaChecked ? VISIBLE : GONE);
        }
    };

    /**
     * Receives the codes returned by getValidity after each click on an option.
     */
    public interface OnValidityChangeListener {

        void onValidityChanged(CardValidityChooserView view, int validity);
    }
}
