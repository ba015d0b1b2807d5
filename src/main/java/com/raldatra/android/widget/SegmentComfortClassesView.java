/*
 * Shows one section of checkable comfort-class rows for a group of train segments, with an
 * optional brand-and-title header. bind stores the segments, fills the header from the first
 * segment, adds one row per supplement list, then activates the row whose name matches the choice
 * the repository resolves for the first segment. A row click writes the chosen class into the
 * repository for every stored segment, notifies the callback, and re-activates rows by name.
 * setSearchStore must be called before bind or any click, because both read the repository. The
 * header views are looked up in onFinishInflate, so the view must come from its layout before bind
 * or setEnabled run.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Supplement;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.listitem.ComfortClassCheckableView;

import java.util.Collection;
import java.util.List;

public final class SegmentComfortClassesView extends SectionLinearLayout {
    /**
     * Shared by every row added in bind; it casts the clicked view, so it must only be attached to
     * ComfortClassCheckableView rows.
     */
    private final View.OnClickListener comfortClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ComfortClassCheckableView comfortClassView = (ComfortClassCheckableView) v;
            Supplement comfortClass = comfortClassView.getReferenceComfortClass();
            setSelectedComfortClass(comfortClass);
        }
    };
    private ViewGroup header;
    private ImageView brand;
    private TextView title;
    /**
     * Segments from the last bind that got past its empty checks; a click applies the chosen class
     * to each of them.
     */
    private List<TrainSegment> segments;
    private TripRepository searchStore;
    private SelectionListener callback;

    public SegmentComfortClassesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row stays enabled only when the section is enabled and its supplement's available flag is
     * set, e.g. enabled=true with available=false gives a disabled row; the instanceof test skips
     * the header.
     */
    private void updateChildrenEnabled(boolean enabled) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ComfortClassCheckableView) {
                ComfortClassCheckableView comfortClassView = (ComfortClassCheckableView) child;
                Supplement comfortClass = comfortClassView.getReferenceComfortClass();
                comfortClassView.setEnabled(enabled && comfortClass.available);
            }
        }
    }

    /**
     * Inflated with attachToRoot false, so the caller adds the view; the cast relies on the
     * layout's root being this class.
     */
    public static SegmentComfortClassesView inflate(Context context, ViewGroup parent) {
        return (SegmentComfortClassesView) LayoutInflater.from(context)
                .inflate(R.layout.segment_comfort_classes, parent, false);
    }

    /**
     * The repository is updated before the callback runs, so a listener reading it already sees
     * the new choice for every segment; the rows are updated last.
     */
    private void setSelectedComfortClass(Supplement selectedComfortClass) {
        for (TrainSegment segment : segments) {
            searchStore.selectLeg(segment, selectedComfortClass);
        }

        if (callback != null) {
            callback.onComfortClassSelected(segments, selectedComfortClass);
        }

        updateSelection(selectedComfortClass);
    }

    /**
     * Null or empty segments, or a null or empty class collection, return before any state or view
     * changes. Each supplement list becomes one row, and every row gets the total row count.
     */
    public void bind(List<TrainSegment> segments, Collection<List<Supplement>> comfortClasses, boolean displayHeader) {
        if (StringListUtils.isEmpty(segments) || comfortClasses == null || comfortClasses.isEmpty()) {
            return;
        }

        this.segments = segments;

        Context context = getContext();

        // The first segment stands for the whole group: it supplies the header brand and the
        // selection restored at the end.
        TrainSegment segment = segments.get(0);

        if (displayHeader) {
            brand.setImageResource(segment.getCapacity());
            brand.setContentDescription(segment.getBrandName(context));
            // Join the distinct train descriptions of all segments
            List<CharSequence> trainExtras = Stream.of(segments)
                    .distinctBy(TrainSegment.DIGEST)
                    .map(new Mapper<TrainSegment, CharSequence>() {
                        @Override
                        public CharSequence apply(TrainSegment segment) {
                            return segment.getTrainDescription(context);
                        }
                    })
                    .distinct()
                    .collect(Collectors.<CharSequence>toUnmodifiableList());
            // The list is de-duplicated by digest and again by text, so two different segments
            // with the same description show that description only once.
            title.setText(StringUtils.joinList(context, trainExtras));
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }

        for (List<Supplement> comfortClass : comfortClasses) {
            ComfortClassCheckableView comfortClassView = ComfortClassCheckableView.inflate(context, this);
            comfortClassView.setOnClickListener(comfortClassClickListener);
            comfortClassView.bind(comfortClass, comfortClasses.size());
            addView(comfortClassView);
        }

        // Restores the stored choice so a rebound section shows the class already picked.
        Supplement selectedComfortClass = searchStore.resolveLeg(segment);
        updateSelection(selectedComfortClass);
    }

    /**
     * Rows are matched by name through TextUtils.equals, not by object identity, so every row
     * whose supplement has the same name is activated and all others are deactivated.
     */
    public void updateSelection(Supplement selectedComfortClass) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ComfortClassCheckableView) {
                ComfortClassCheckableView comfortClassView = (ComfortClassCheckableView) child;
                Supplement comfortClass = comfortClassView.getReferenceComfortClass();
                boolean isActivated = TextUtils.equals(selectedComfortClass.name, comfortClass.name);
                comfortClassView.setActivated(isActivated);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        header = findViewById(R.id.segment_comfort_classes_header);
        brand = findViewById(R.id.segment_comfort_classes_brand);
        title = findViewById(R.id.segment_comfort_classes_title);
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Relies on onFinishInflate having found the header views; rows also respect each supplement's
     * availability.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        header.setEnabled(enabled);
        brand.setEnabled(enabled);
        title.setEnabled(enabled);

        updateChildrenEnabled(enabled);
    }

    public void setSearchStore(TripRepository searchStore) {
        this.searchStore = searchStore;
    }

    public interface SelectionListener {
        void onComfortClassSelected(List<TrainSegment> segments, Supplement comfortClass);
    }
}
