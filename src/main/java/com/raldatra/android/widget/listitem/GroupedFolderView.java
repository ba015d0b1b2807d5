/*
 * Renders one search-result row for a grouped trip: brand icons, departure and arrival times,
 * duration, platform, real-time status and economy and first-class price cells. onFinishInflate
 * caches the child views and registers this view as their click listener, so it must finish before
 * bind or updateCancellationStatus runs. bind fills static content from the representative trip
 * and seat availabilities. updateCancellationStatus then overlays real-time data, showing a
 * cancellation label and hiding prices when needed. Clicks are routed to one
 * TravelClassClickListener. All instances share the static date and text fields.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.raldatra.android.R;
import com.raldatra.android.animation.FadeInListener;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.feature.realtime.RealTimeResolver;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrTravelClass;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.SearchResultsStyle;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.text.OvernightSuffixFormatter;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.format.DurationFormatter;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.view.LinearLayoutUtils;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.RealTimeTextView;
import com.raldatra.android.widget.TransportationMeansView;

import java.util.List;
import java.util.Map;

public class GroupedFolderView extends LinearLayout implements View.OnClickListener {

    /**
     * Static and shared by every row; each new instance reassigns it in initialize from
     * todayMillis.
     */
    private static ZonedInstant currentDate;
    /**
     * Midnight of the day the class was loaded, computed once in the static block and never
     * recomputed, so it keeps that value while the process lives.
     */
    private static long todayMillis;
    /**
     * Static; set again by every instance from the resources of its own context.
     */
    private static String onTimeText;

    private TravelClassClickListener travelClassListener;
    /**
     * Read only in bind, so setShouldShowSplitSave must be called before bind for the split-save
     * row to change.
     */
    private boolean shouldShowSplitSave;

    static {
        DateComponents fullDateInZone = DateComponents.now();
        fullDateInZone.setTime(0, 0);

        todayMillis = fullDateInZone.toMillis();
    }

    private TextView arrivalTime;
    private RealTimeTextView arrivalRealTime;
    private TextView departureTime;
    private RealTimeTextView departureRealTime;
    private TextView duration;
    private TextView platform;
    private ViewGroup brandsContainer;

    private LinearLayout pricesContainer;

    private ViewGroup progressView;
    private TextView cancelledLabel;
    private View contentWrapper;
    private View splitSaveView;

    private FrameLayout labelsContainer;
    private TextView minimumEconomyPrice;
    private TextView fastestLabel;
    private TextView bestForComfort;
    private TextView economyClassPrice;
    private TextView firstClassPrice;

    private TransportationMeansView transportationMeans;
    /**
     * Set once and never cleared, so only the first animateIn call on a given view instance fades
     * anything in; later real-time and platform updates appear without animation.
     */
    private boolean animationStarted;
    /**
     * Right margin of the economy price as inflated; bind writes it back for flexible fares.
     */
    private int rightMargin;
    private View separator;

    private OvernightSuffixFormatter formatter;

    public GroupedFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * The first call cancels any running animation on v, clearing its listener first so no old end
     * callback fires, then fades v from 0 to 1. The guard is per row, not per child view, so
     * whichever child comes first is the only one animated.
     */
    private void animateIn(TextView v) {
        if (!animationStarted) {
            animationStarted = true;
            v.animate().setListener(null).cancel();
            v.setAlpha(0.0f);
            v.animate().alpha(1.0f).setListener(new FadeInListener(v)).start();
        }
    }

    /**
     * Fills the "platform" placeholder of the style's primary title template, for example "?" for
     * the placeholder or the real platform string.
     */
    private CharSequence formatPlatform(String platform, SearchResultsStyle searchResultsStyle) {
        return PlaceholderText
                .fromResource(getContext(), searchResultsStyle.primaryItem.titleRes)
                .put("platform", platform)
                .build();
    }

    private String formatDate(ZonedInstant date) {
        return DateFormatter.formatHourMinuteAt(getContext(), date);
    }

    /**
     * Runs from the constructor before inflation completes, so it touches only the formatter and
     * the shared static fields, not child views.
     */
    private void initialize(Context context) {
        formatter = new OvernightSuffixFormatter(context);

        currentDate = ZonedInstant.of(todayMillis, 0);
        onTimeText = context.getString(R.string.ui_search_results_onTime);
    }

    /**
     * Keeps the platform view INVISIBLE rather than GONE, so its space stays reserved and the row
     * does not shift when updatePlatform later shows it.
     */
    private void setPlatformPlaceholder(TextView platformView, SearchResultsStyle searchResultsStyle) {
        if (platformView != null) {
            CharSequence text = formatPlatform("?", searchResultsStyle);
            platformView.setVisibility(View.INVISIBLE);
            platformView.setText(text);
        }
    }

    /**
     * A null info or an empty platform string leaves the view invisible but still holding its
     * space; otherwise it shows the formatted platform and may fade in. Nothing is done when the
     * layout has no platform view.
     */
    private void updatePlatform(@Nullable RealTimeInfo departureRealTimeInfo, SearchResultsStyle searchResultsStyle) {
        if (platform != null) {
            if ((departureRealTimeInfo == null || TextUtils.isEmpty(departureRealTimeInfo.platform))) {
                platform.setVisibility(View.INVISIBLE);
                return;
            }

            platform.setVisibility(View.VISIBLE);
            platform.setText(formatPlatform(departureRealTimeInfo.platform, searchResultsStyle));
            animateIn(platform);
        }
    }

    /**
     * Updates departure, arrival and platform together; passing null for both infos hides all
     * three.
     */
    private void updateRealTimes(@Nullable RealTimeInfo departureRealTimeInfo, @Nullable RealTimeInfo arrivalRealTimeInfo, SearchResultsStyle searchResultsStyle) {
        setDepartureRealTime(departureRealTimeInfo);
        setArrivalRealTime(arrivalRealTimeInfo);
        updatePlatform(departureRealTimeInfo, searchResultsStyle);
    }

    /**
     * Shows and fills the view when info is present, otherwise makes it INVISIBLE. A layout
     * without this view is skipped.
     */
    private void updateRealTime(RealTimeTextView realTimeTextView, RealTimeInfo departureRealTimeInfo) {
        if (realTimeTextView != null) {
            if (departureRealTimeInfo != null) {
                realTimeTextView.setVisibility(View.VISIBLE);
                realTimeTextView.setRealTime(departureRealTimeInfo);
                animateIn(realTimeTextView);
            } else {
                realTimeTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reuses existing icon children by position and inflates one more only when a position has
     * none, so repeated binds do not keep adding views. Surplus children are set GONE instead of
     * removed. For example, three segments in a container holding five icons show icons 0 to 2 and
     * hide 3 and 4.
     */
    private void updateBrands(GroupedFolder folder) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        int i = 0;
        for (TrainSegment segment : folder.getSegments()) {
            ImageView v = (ImageView) brandsContainer.getChildAt(i);
            if (v == null) {
                v = (ImageView) inflater.inflate(R.layout.list_item_grouped_folder_brand, brandsContainer, false);
                brandsContainer.addView(v);
            } else {
                v.setVisibility(View.VISIBLE);
            }

            // The value from getCapacity is passed in as the drawable resource id, and
            // getBrandName as the accessibility text.
            v.setImageResource(segment.getCapacity());
            v.setContentDescription(segment.getBrandName(context));

            ++i;
        }

        // The child count is read after the loop, so it includes any icons just inflated; i now
        // points to the first unused icon.
        final int n = brandsContainer.getChildCount();

        for (; i < n; ++i) {
            brandsContainer.getChildAt(i).setVisibility(GONE);
        }
    }

    private void setArrivalRealTime(RealTimeInfo realTimeInfo) {
        updateRealTime(arrivalRealTime, realTimeInfo);
    }

    private void setDepartureRealTime(RealTimeInfo realTimeInfo) {
        updateRealTime(departureRealTime, realTimeInfo);
    }

    /**
     * Fills the view with placeholder text and keeps it INVISIBLE, so its height is reserved
     * before real-time data arrives.
     */
    private void setPlaceholderRealTime(RealTimeTextView realTimeTextView) {
        if (realTimeTextView != null) {
            String date = formatDate(currentDate);
            realTimeTextView.setVisibility(INVISIBLE);
            realTimeTextView.setText(date);
            realTimeTextView.setText(onTimeText);
        }
    }

    /**
     * Hiding prices also hides the minimum-price label; making them visible leaves that label as
     * bind last set it.
     */
    private void setPricesVisibility(int visibility) {
        pricesContainer.setVisibility(visibility);

        if (visibility == GONE && minimumEconomyPrice != null) {
            minimumEconomyPrice.setVisibility(GONE);
        }
    }

    /**
     * Call after onFinishInflate. The availabilities map must contain an entry for each class
     * whose trip is present, because the lookup result is dereferenced without a null check.
     * Times, duration and the overnight suffix come from representativeTrip; price cells depend on
     * isFlexible and on which class trips exist.
     */
    public void bind(
            GroupedFolder groupedFolder,
            Map<PnrTravelClass, SeatAvailability> availabilities,
            SearchResultsStyle searchResultsStyle,
            boolean isFastest) {
        final Context context = getContext();

        final Folder folder = groupedFolder.representativeTrip;
        // Arrival minus departure, passed on to DurationFormatter.
        final long duration = folder.arrivalDate.minus(folder.departureDate);

        // Brands
        updateBrands(groupedFolder);

        // Transport means
        transportationMeans.setTransportationMeans(groupedFolder);

        // When isSameDay is true the time, real-time and platform views are set GONE, while
        // duration text and background keep what an earlier bind set.
        if (folder.isSameDay()) {
            departureTime.setVisibility(GONE);

            if (departureRealTime != null) {
                departureRealTime.setVisibility(GONE);
            }

            arrivalTime.setVisibility(GONE);
            if (arrivalRealTime != null) {
                arrivalRealTime.setVisibility(GONE);
            }

            if (platform != null) {
                platform.setVisibility(GONE);
            }
        } else {
            String departureDate = formatDate(folder.departureDate);
            departureTime.setVisibility(VISIBLE);
            departureTime.setText(departureDate);

            String arrivalDate = formatDate(folder.arrivalDate);
            arrivalTime.setVisibility(VISIBLE);
            arrivalTime.setText(arrivalDate);

            this.duration.setVisibility(VISIBLE);
            CharSequence durationStr = DurationFormatter.formatDuration(getContext(), duration);
            durationStr = formatter.formatOvernight(durationStr, folder.departureDate, folder.arrivalDate);
            this.duration.setText(durationStr);

            // Placeholders reserve space for the real-time and platform values that
            // updateCancellationStatus fills later.
            setPlaceholderRealTime(departureRealTime);
            setPlaceholderRealTime(arrivalRealTime);
            setPlatformPlaceholder(platform, searchResultsStyle);
            // The background is chosen by availability only in this branch.
            setBackgroundResource(groupedFolder.available ? R.drawable._selector_exchange :
                                          R.drawable._selector_light);
        }

        if (fastestLabel != null) {
            fastestLabel.setVisibility(isFastest ? VISIBLE : GONE);
        }

        if (splitSaveView != null) {
            splitSaveView.setVisibility(shouldShowSplitSave ? VISIBLE : GONE);
        }

        // Read before the branch, but only the flexible branch uses it to restore the inflated
        // right margin.
        final ViewGroup.LayoutParams layoutParams = economyClassPrice.getLayoutParams();

        // Non-flexible fares show one plain, unclickable description in the economy cell and hide
        // the first-class cell and the minimum-price label.
        if (!groupedFolder.isFlexible()) {
            firstClassPrice.setVisibility(GONE);

            if (minimumEconomyPrice != null) {
                minimumEconomyPrice.setVisibility(GONE);
            }

            // Update economy class price
            economyClassPrice.setClickable(false);
            economyClassPrice.setBackground(null);
            economyClassPrice.setText(groupedFolder.getDescription(context, true));
            economyClassPrice.setTextColor(ContextCompat.getColor(context, R.color.ct_dark_gray));
        } else {
            firstClassPrice.setVisibility(VISIBLE);

            // Reset layout gravity for economy price
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams params = (MarginLayoutParams) layoutParams;
                params.rightMargin = rightMargin;
            }

            LinearLayoutUtils.setLinearLayoutGravity(pricesContainer, Gravity.TOP);

            // Update economy class price
            boolean economyCheapest = false;
            CharSequence economyDescription;

            final Folder economyFolder = groupedFolder.economyTrip;
            // When progress display is on, the price cells are neither clickable nor given a
            // selector background, so clicks and their visual feedback go only to other views.
            final boolean displayProgress = searchResultsStyle.viewProgressEnabled;

            if (economyFolder != null) {
                final SeatAvailability seatAvailability = availabilities.get(PnrTravelClass.ECONOMY_CLASS);
                // This flag drives the minimum-price label, the "cheapest" accessibility text, the
                // label margin and the eligibility check below.
                economyCheapest = seatAvailability.isLowAvailability(economyFolder.cents);

                economyClassPrice.setClickable(!displayProgress);
                economyClassPrice.setBackgroundResource(displayProgress ? 0 : R.drawable._selector_light);

                economyDescription = searchResultsStyle.headerStyle.formatEconomy(context, economyFolder, economyCheapest);
                economyClassPrice.setText(economyDescription);
            } else {
                economyClassPrice.setClickable(false);
                economyClassPrice.setBackground(null);

                economyDescription = searchResultsStyle.itemStyle.getEconomyClassSubtitle(context, groupedFolder);
                economyClassPrice.setText(economyDescription);
                economyClassPrice.setTextColor(ContextCompat.getColor(context, R.color.ct_dark_gray));
            }

            // Accessibility text joins the class name with the text just set on the view, plus the
            // cheapest marker when the flag is set.
            final SemicolonJoiner description = SemicolonJoiner.create()
                    .append(getContext().getString(R.string.ui_pnr_accessibility_economyClassFull))
                    .append(economyClassPrice.getText());
            if (economyCheapest) {
                description.append(getContext().getString(R.string.ui_pnr_accessibility_theCheapest));
            }
            economyClassPrice.setContentDescription(description.toString());

            final TripChecker tripChecker = new TripChecker();
            // The eligibility result decides the best-for-comfort label and also feeds the margin
            // choice below.
            final boolean showLowAvailability = new TrenitaliaEligibility(tripChecker).isEligible(groupedFolder, economyCheapest);
            if (bestForComfort != null) {
                bestForComfort.setVisibility(showLowAvailability ? VISIBLE : GONE);
            }

            if (minimumEconomyPrice != null) {
                minimumEconomyPrice.setVisibility(economyCheapest ? VISIBLE : GONE);
            }

            // Update first class price
            boolean firstClassCheapest = false;
            CharSequence firstClassPrice;

            final Folder firstClassFolder = groupedFolder.firstClassTrip;
            // Mirrors the economy logic for first class; the fallback colour here comes from the
            // style's headerTextColor instead of a fixed gray.
            if (firstClassFolder != null) {
                final SeatAvailability seatAvailability = availabilities.get(PnrTravelClass.FIRST_CLASS);
                firstClassCheapest = seatAvailability.isLowAvailability(firstClassFolder.cents);

                this.firstClassPrice.setClickable(!displayProgress);
                this.firstClassPrice.setBackgroundResource(displayProgress ? 0 : R.drawable._selector_light);

                firstClassPrice = searchResultsStyle.headerStyle.formatFirstClass(context, firstClassFolder, firstClassCheapest);
                this.firstClassPrice.setText(firstClassPrice);
            } else {
                this.firstClassPrice.setClickable(false);
                this.firstClassPrice.setBackground(null);

                firstClassPrice = searchResultsStyle.itemStyle.getFirstClassSubtitle(context, groupedFolder);
                this.firstClassPrice.setText(firstClassPrice);
                this.firstClassPrice.setTextColor(ContextCompat.getColor(context, searchResultsStyle.headerTextColor));
            }

            final SemicolonJoiner firstClassDescription = SemicolonJoiner
                    .create().append(getContext().getString(R.string.ui_pnr_accessibility_firstClassFull)).append(this.firstClassPrice
                            .getText());
            if (firstClassCheapest) {
                firstClassDescription.append(getContext().getString(R.string.ui_pnr_accessibility_theCheapest));
            }
            this.firstClassPrice.setContentDescription(firstClassDescription.toString());

            // Margin between labels and prices
            float margin;
            // A small bottom margin is used when any of the three labels can show, and a large one
            // otherwise.
            if (isFastest || economyCheapest || showLowAvailability) {
                margin = getContext().getResources().getDimension(R.dimen.spacing_micro);
            } else {
                margin = getContext().getResources().getDimension(R.dimen.spacing_large);
            }

            if (labelsContainer != null) {
                // Expects the labels container to sit in a parent whose layout params are
                // MarginLayoutParams; any other type makes the cast throw.
                ViewGroup.LayoutParams labelLayoutParam = labelsContainer.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) labelLayoutParam).bottomMargin = (int) margin;
            }
        }
    }

    /**
     * Returns without changing anything when there are no segments. Otherwise the first segment
     * gives departure real-time info and the last segment gives arrival info. The checks run in a
     * fixed order (all segments, some segments, tight connection, none), so a trip matching
     * several gets only the first matching label.
     */
    public void updateCancellationStatus(
            GroupedFolder groupedFolder,
            RealTimeWindow period,
            SearchResultsStyle searchResultsStyle) {
        final List<TrainSegment> segments = groupedFolder.segments;

        if (CollectionUtils.isEmpty(segments)) {
            return;
        }

        final TrainSegment segment = ListUtils.first(segments);

        // A new resolver is built on every call, using the carrier list from the current
        // LeanplumVariables value.
        RealTimeResolver realTimeResolver = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated));
        RealTimeInfo departureRealTimeInfo = realTimeResolver.getDeparture(period, segment);

        final TrainSegment lastSegment = ListUtils.last(segments);
        RealTimeInfo arrivalRealTimeInfo = realTimeResolver.getArrival(period, lastSegment);

        // Only this branch disables the time views and passes null infos, which hides real times
        // and platform for a fully cancelled trip.
        if (groupedFolder.allSegmentsRealtime(period)) {
            cancelledLabel.setVisibility(VISIBLE);
            cancelledLabel.setText(R.string.ui_search_results_cancelled);
            departureTime.setEnabled(false);
            arrivalTime.setEnabled(false);

            // Hide prices
            setPricesVisibility(GONE);

            updateRealTimes(null, null, searchResultsStyle);
        } else if (groupedFolder.someSegmentsRealtime(period)) {
            cancelledLabel.setVisibility(VISIBLE);
            cancelledLabel.setText(R.string.ui_search_results_partialCancellation);

            // Hide prices
            setPricesVisibility(GONE);

            updateRealTimes(departureRealTimeInfo, arrivalRealTimeInfo, searchResultsStyle);
        } else if (groupedFolder.hasTightConnection(period)) {
            cancelledLabel.setVisibility(VISIBLE);
            cancelledLabel.setText(R.string.ui_pnr_impossibleConnectionTime);

            // Hide prices
            setPricesVisibility(GONE);

            updateRealTimes(departureRealTimeInfo, arrivalRealTimeInfo, searchResultsStyle);
        } else {
            // Only this branch re-enables the time views, undoing a full-cancellation state when
            // the view is reused.
            cancelledLabel.setVisibility(GONE);
            departureTime.setEnabled(true);
            arrivalTime.setEnabled(true);

            // Show prices
            setPricesVisibility(VISIBLE);

            updateRealTimes(departureRealTimeInfo, arrivalRealTimeInfo, searchResultsStyle);
        }
    }

    /**
     * Matches the clicked view by identity against the cached children; a click is dropped when no
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (travelClassListener != null) {
            if (v == contentWrapper) {
                travelClassListener.onContentClick(GroupedFolderView.this);
            } else if (v == economyClassPrice) {
                travelClassListener.onEconomyClassClick(GroupedFolderView.this);
            } else if (v == firstClassPrice) {
                travelClassListener.onFirstClassClick(GroupedFolderView.this);
            } else if (v == progressView) {
                travelClassListener.onProgressClick(GroupedFolderView.this);
            } else if (v == splitSaveView) {
                travelClassListener.onSplitSaveClick(GroupedFolderView.this);
            }
        }
    }

    /**
     * Children that the code later uses without null checks (times, duration, brands, prices,
     * cancelled label, economy and first-class prices, transport means) must exist in the layout;
     * the others are optional and are null-checked everywhere.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        arrivalTime = (TextView) findViewById(R.id.arrival_time);
        arrivalRealTime = (RealTimeTextView) findViewById(R.id.arrival_real_time);
        departureTime = (TextView) findViewById(R.id.departure_time);
        departureRealTime = (RealTimeTextView) findViewById(R.id.departure_real_time);

        duration = (TextView) findViewById(R.id.duration);
        platform = (TextView) findViewById(R.id.platform);
        brandsContainer = (ViewGroup) findViewById(R.id.brands_container);
        pricesContainer = (LinearLayout) findViewById(R.id.prices_container);

        progressView = (ViewGroup) findViewById(R.id.view_progress);
        if (progressView != null) {
            progressView.setOnClickListener(this);
        }

        cancelledLabel = (TextView) findViewById(R.id.cancelled);
        separator = findViewById(R.id.separator);
        contentWrapper = findViewById(R.id.content_wrapper);
        if (contentWrapper != null) {
            contentWrapper.setOnClickListener(this);
        }
        labelsContainer = (FrameLayout) findViewById(R.id.labels_container);
        minimumEconomyPrice = (TextView) findViewById(R.id.minimum_economy_price);
        fastestLabel = (TextView) findViewById(R.id.fastest_label);
        bestForComfort = (TextView) findViewById(R.id.best_for_comfort);
        economyClassPrice = (TextView) findViewById(R.id.economy_class_price);
        // Puts a chevron at the end of the economy price once at inflation; bind never changes
        // compound drawables.
        economyClassPrice.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_chevron_right_grey_24dp),
                null);
        economyClassPrice.setOnClickListener(this);
        firstClassPrice = (TextView) findViewById(R.id.first_class_price);
        firstClassPrice.setOnClickListener(this);
        transportationMeans = (TransportationMeansView) findViewById(R.id.transport_means);
        // Captured here, before any bind, so the inflated value is the one restored later.
        rightMargin = ViewUtils.getRightMargin(economyClassPrice);

        splitSaveView = (ConstraintLayout) findViewById(R.id.split_save_view);
        if (splitSaveView != null) {
            splitSaveView.setOnClickListener(this);
            final TextView textItemTitle = (TextView) splitSaveView.findViewById(R.id.text_splitSave_here_is_how);
            if (textItemTitle != null) {
                // ORs in the underline flag so the title's existing paint flags are kept.
                textItemTitle.setPaintFlags(textItemTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    /**
     * Passes the state to each child, skipping optional ones that are missing from the layout.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        arrivalTime.setEnabled(enabled);
        if (arrivalRealTime != null) {
            arrivalRealTime.setEnabled(enabled);
        }

        departureTime.setEnabled(enabled);
        if (departureRealTime != null) {
            departureRealTime.setEnabled(enabled);
        }

        duration.setEnabled(enabled);

        if (platform != null) {
            platform.setEnabled(enabled);
        }

        brandsContainer.setEnabled(enabled);
        pricesContainer.setEnabled(enabled);

        if (progressView != null) {
            progressView.setEnabled(enabled);
        }

        cancelledLabel.setEnabled(enabled);

        if (separator != null) {
            separator.setEnabled(enabled);
        }

        if (minimumEconomyPrice != null) {
            minimumEconomyPrice.setEnabled(enabled);
        }

        if (bestForComfort != null) {
            bestForComfort.setEnabled(enabled);
        }

        economyClassPrice.setEnabled(enabled);
        firstClassPrice.setEnabled(enabled);
    }

    /**
     * Stored as the only target of onClick; passing null turns click routing off.
     */
    public void setOnTravelClassClickListener(TravelClassClickListener listener) {
        travelClassListener = listener;
    }

    public void setShouldShowSplitSave(boolean shouldShowSplitSave) {
        this.shouldShowSplitSave = shouldShowSplitSave;
    }

    /**
     * Each callback receives the row view that was clicked so the receiver can tell which row it
     * came from.
     */
    public interface TravelClassClickListener {
        void onEconomyClassClick(GroupedFolderView view);

        void onSplitSaveClick(GroupedFolderView view);

        void onFirstClassClick(GroupedFolderView view);

        void onProgressClick(GroupedFolderView view);

        void onContentClick(GroupedFolderView view);
    }

    /**
     * Immutable seat counts for one travel class, looked up by class in bind.
     */
    public static final class SeatAvailability {

        private final int classId;
        private final int totalSeats;
        private final int availableSeats;

        public SeatAvailability(int classId, int totalSeats, int availableSeats) {
            this.classId = classId;
            this.totalSeats = totalSeats;
            this.availableSeats = availableSeats;
        }

        /**
         * All three conditions must hold. Low availability means at least one seat left and at
         * most half of the total; for example 40 of 100 gives 0.4 and passes, while 60 of 100
         * gives 0.6 and fails. With totalSeats zero and seats left, the division gives infinity
         * and the check fails. Checking availableSeats first also avoids reading cents when no
         * seats are left.
         */
        private boolean isLowAvailability(Integer cents) {
            return this.availableSeats > 0 &&
                    (float) this.availableSeats / this.totalSeats <= 0.5f &&
                    cents.intValue() == this.classId;
        }
    }
}
