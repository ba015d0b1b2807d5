/*
 * Binds each content row of a SectionCursorAdapter grouped on folder_id, showing the departure
 * date, travellers, real-time delay state, an optional notice and a status or warning line. All
 * column access goes through the supplied CursorColumns, which maps numeric keys to cursor
 * indices; a negative index means the column is absent. Each row's cursor holds a nested
 * travellers cursor, and the first traveller holds a segments cursor. The segments are queried
 * with the delay and cancellation predicates, then rewound and bound into the origin/destination
 * view. newContentView builds the holder and installs the projection map that bindContentView
 * relies on, and setShowWarnings triggers a rebind.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Message2;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.model.Notice;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.SpanJoiner;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.NoticeView;
import com.raldatra.android.widget.SectionCursorAdapter;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.TicketOriginDestination;

import java.util.ArrayList;
import java.util.List;

public abstract class TicketCursorAdapter extends SectionCursorAdapter {

    /**
     * Maps numeric keys to indices in the bound cursor; every column read in this class goes
     * through it.
     */
    private final CursorColumns columns;
    /**
     * Turns the origin/destination view's slot numbers into indices of this cursor; built once in
     * the constructor.
     */
    private final CursorColumns projectionMap;
    /**
     * When false, bindContentView skips both the pending-approval message and the warning lines.
     */
    private boolean showWarnings;

    /**
     * Matches a segment whose disruption type is DELAY and that has a value under key 20 or key
     * 21; if either key's column is absent it never matches. bindContentView uses it to set
     * hasArrivalDelay.
     */
    private final CursorPredicate delayFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int position) {
            int arrivalDelayColumn = columns.getIndex(20);
            int departureDelayColumn = columns.getIndex(21);

            return arrivalDelayColumn >= 0
                && departureDelayColumn >= 0
                && SegmentRealTime.DisruptionType.fromApiValue(CursorUtils.getString(cursor, position)) == SegmentRealTime.DisruptionType.DELAY
                && (!cursor.isNull(arrivalDelayColumn) || !cursor.isNull(departureDelayColumn));
        }
    };

    /**
     * Broader than delayFilter: it also matches any ON_TIME segment, even when the delay columns
     * are absent. bindContentView uses it to set hasDepartureDelay, which gates bindSegments.
     */
    private final CursorPredicate disruptionFilter = new CursorPredicate() {
        @Override
        public boolean test(Cursor cursor, int position) {
            int arrivalDelayColumn = columns.getIndex(20);
            int departureDelayColumn = columns.getIndex(21);

            return SegmentRealTime.DisruptionType.fromApiValue(CursorUtils.getString(cursor, position)) == SegmentRealTime.DisruptionType.ON_TIME
                || (SegmentRealTime.DisruptionType.fromApiValue(CursorUtils.getString(cursor, position)) == SegmentRealTime.DisruptionType.DELAY
                && arrivalDelayColumn >= 0
                && departureDelayColumn >= 0
                && (!cursor.isNull(arrivalDelayColumn) || !cursor.isNull(departureDelayColumn)));
        }
    };

    /**
     * The cursor columns must already be resolved here, because the projection map reads their
     * indices during construction.
     */
    public TicketCursorAdapter(Context context, CursorColumns cursorColumns) {
        super(context, "folder_id");

        // Slots 0 to 7 take keys 7 to 14 in order, then slot 8 takes key 21, slot 9 key 20 and
        // slot 10 key 22; slot 3, for example, resolves to the index of key 10.
        columns = cursorColumns;
        // Maps the origin/destination view's slots to this cursor's column indices.
        projectionMap = CursorColumns.builder()
            .put(0, columns.getIndex(7))
            .put(1, columns.getIndex(8))
            .put(2, columns.getIndex(9))
            .put(3, columns.getIndex(10))
            .put(4, columns.getIndex(11))
            .put(5, columns.getIndex(12))
            .put(6, columns.getIndex(13))
            .put(7, columns.getIndex(14))
            .put(8, columns.getIndex(21))
            .put(9, columns.getIndex(20))
            .put(10, columns.getIndex(22))
            .build();
    }

    /**
     * True when the long under key 11 and the int under key 12 equal those under keys 18 and 19 on
     * the current row.
     */
    private boolean hasSameDepartureTime(Cursor cursor) {
        return columns.getLong(cursor, 11)
            == columns.getLong(cursor, 18)
            && columns.getInt(cursor, 12)
            == columns.getInt(cursor, 19);
    }

    /**
     * The same comparison, for keys 7 and 8 against keys 16 and 17.
     */
    private boolean hasSameArrivalTime(Cursor cursor) {
        return columns.getLong(cursor, 7)
            == columns.getLong(cursor, 16)
            && columns.getInt(cursor, 8)
            == columns.getInt(cursor, 17);
    }

    /**
     * Only a null value under key 20 counts as no delay figure; zero still counts as present.
     */
    private boolean hasArrivalDelay(Cursor cursor) {
        return columns.getInteger(cursor, 20) != null;
    }

    private boolean hasDepartureDelay(Cursor cursor) {
        return columns.getInteger(cursor, 21) != null;
    }

    /**
     * Walks from the current row to the end, so the cursor must be positioned first, and the
     * do-while binds that first row before moving. A segment binds the departure-delay state when
     * keys 7/8 match 16/17 and the arrival state when keys 11/12 match 18/19. A later matching
     * segment therefore binds again after an earlier one.
     */
    private void bindAllSegments(Cursor cursor, TicketViewHolder holder, ZonedInstant departure) {
        do {
            if (hasSameArrivalTime(cursor)) {
                bindDepartureDelay(cursor, holder, departure);
            }

            if (hasSameDepartureTime(cursor)) {
                bindArrivalDelay(cursor, holder);
            }
        } while (cursor.moveToNext());
    }

    /**
     * With one segment, that row supplies both delays and no time comparison is needed.
     */
    private void bindSingleSegment(Cursor cursor, TicketViewHolder holder, ZonedInstant departure) {
        bindDepartureDelay(cursor, holder, departure);
        bindArrivalDelay(cursor, holder);
    }

    private void bindSegments(Cursor cursor, TicketViewHolder holder, ZonedInstant departure, boolean hasManySegments) {
        // Rewinds to the first segment. The cursor is not empty here, because hasDepartureDelay
        // needed at least one matching segment.
        cursor.moveToFirst();
        if (hasManySegments) {
            bindAllSegments(cursor, holder, departure);
        } else {
            bindSingleSegment(cursor, holder, departure);
        }
    }

    /**
     * The delay under key 20 is added straight to the millis of the instant under keys 11 and 12:
     * a base of 1000 with a delay of 300000 gives 301000 at the same offset. A delay of zero or
     * less shows on time, and a null hides the delay.
     */
    private void bindArrivalDelay(Cursor cursor, TicketViewHolder holder) {
        if (hasArrivalDelay(cursor)) {
            int delay = columns.getInt(cursor, 20);
            if (delay > 0) {
                ZonedInstant arrival = columns.getZonedInstant(
                    cursor,
                    11,
                    12);
                holder.originDestination.setArrivalRealTime(ZonedInstant.of(arrival.millis + delay, arrival.offset));
            } else {
                holder.originDestination.showArrivalOnTime();
            }
        } else {
            holder.originDestination.hideArrivalDelay();
        }
    }

    /**
     * Same rule for key 21, but applied to the departure instant passed in from the row rather
     * than one read from the segment.
     */
    private void bindDepartureDelay(Cursor cursor, TicketViewHolder holder, ZonedInstant departure) {
        if (hasDepartureDelay(cursor)) {
            int delay = columns.getInt(cursor, 21);
            if (delay > 0) {
                holder.originDestination.setDepartureDelay(ZonedInstant.of(departure.millis + delay, departure.offset));
            } else {
                holder.originDestination.showDepartureOnTime();
            }
        } else {
            holder.originDestination.hideDepartureDelay();
        }
    }

    /**
     * Always false here, so the progress bar stays INVISIBLE and keeps its layout space;
     * subclasses can override it.
     */
    public boolean isSelectionEnabled() {
        return false;
    }

    public void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
        // Rebinds the rows so the new flag takes effect at once.
        notifyDataSetChanged();
    }

    @Override
    public void bindContentView(View view, Context context, Cursor cursor) {
        TicketViewHolder holder = (TicketViewHolder) view.getTag();
        // Holders are reused across rows, so messages left over from the previous row must be
        // cleared.
        holder.messages.clear();

        boolean hasDepartureDelay = false;
        boolean hasArrivalDelay = false;
        boolean hasMultipleSegments = false;
        boolean isSegmentCancelled = false;
        boolean isAllSegmentsCancelled = false;

        // Handle formatted instructions.
        int sigCol = columns.getIndex(0);
        // Key 0 holds JSON formatted instructions; only a non-empty warning in them becomes a
        // message.
        if (sigCol >= 0 && !cursor.isNull(sigCol)) {
            PnrModel.FormattedInstructions instructions =
                ApiClient.JsonParser.fromJson(
                    columns.getString(cursor, 0),
                    PnrModel.FormattedInstructions.class);

            if (instructions != null && !TextUtils.isEmpty(instructions.warning)) {
                holder.messages.add(Message2.warning(instructions.warning));
            }
        }

        // Handle messages.
        int messageCol = columns.getIndex(5);
        // Key 5 holds a JSON message list, appended after the instruction warning.
        if (messageCol >= 0 && !cursor.isNull(messageCol)) {
            List<Message2> items = ApiClient.JsonParser.fromJsonWithType(
                columns.getString(cursor, 5), Message2.MESSAGE_LIST_TYPE);

            holder.messages.addAll(items);
        }

        // Handle notice.
        Notice notice = null;
        if (!holder.messages.isEmpty()) {
            // All messages merge into one notice joined by a space; the notice shows only when
            // valid, and otherwise its view is GONE.
            notice = Notice.merge(
                Stream.of(holder.messages).map(Message2.TO_NOTIFICATION).collect(Collectors.toList()),
                " ");
        }

        if (notice != null && notice.isValid()) {
            holder.notice.setNotice(notice);
            holder.notice.setVisibility(View.VISIBLE);
        } else {
            holder.notice.setVisibility(View.GONE);
        }

        // Departure date and time
        ZonedInstant departure = columns.getZonedInstant(
            cursor,
            7,
            8);
        // The departure instant comes from keys 7 and 8 of the row and is reused as the base for
        // the departure delay.
        holder.departureDate.setText(DateFormatter.formatFullDateAt(context, departure));

        // Origin and destination, with real-time information.
        holder.originDestination.setCursor(cursor);

        // Progress bar.
        holder.progressBar.setVisibility(isSelectionEnabled() ? View.VISIBLE : View.INVISIBLE);

        // Travellers
        if (cursor instanceof SectionCursor) {
            // Travellers are the row's nested section; the value under key 15 of each traveller is
            // joined into one line.
            Cursor travellersCursor = ((SectionCursor) cursor).getSectionCursor();

            List<String> travellers = new ArrayList<>();
            while (travellersCursor.moveToNext()) {
                travellers.add(columns.getString(travellersCursor, 15));
            }

            holder.travellers.setText(StringUtils.joinList(context, travellers));

            // Real-time information is based on the first traveller.
            travellersCursor.moveToFirst();
            if (travellersCursor instanceof SectionCursor) {
                // Segments hang off the first traveller, so the real-time state reflects only that
                // traveller's segments.
                Cursor segmentsCursor = ((SectionCursor) travellersCursor).getSectionCursor();
                hasMultipleSegments = segmentsCursor.getCount() > 1;

                CursorQuery query = CursorQuery.from(segmentsCursor);

                int disruptionTypeIndex = columns.getIndex(22);
                if (disruptionTypeIndex >= 0) {
                    // The anyMatch calls hold if at least one segment matches; allMatch makes
                    // isAllSegmentsCancelled true only when every segment is cancelled.
                    hasArrivalDelay = query.anyMatch(disruptionTypeIndex, delayFilter);
                    hasDepartureDelay = query.anyMatch(disruptionTypeIndex, disruptionFilter);
                    isSegmentCancelled = query.anyMatch(disruptionTypeIndex, SegmentRealTime.cancellationFilter);
                    isAllSegmentsCancelled = query.allMatch(disruptionTypeIndex, SegmentRealTime.cancellationFilter);
                }

                if (hasDepartureDelay) {
                    // When no segment matches disruptionFilter, both delay displays are hidden
                    // instead.
                    bindSegments(segmentsCursor, holder, departure, hasMultipleSegments);
                } else {
                    holder.originDestination.hideDepartureDelay();
                    holder.originDestination.hideArrivalDelay();
                }

                // Nested cursors are closed once read, and travellersCursor is closed after its
                // segments.
                segmentsCursor.close();
            }

            travellersCursor.close();
        }

        // Warning message
        CharSequence warningMessage;
        // Priority: pending approval (only when showWarnings is set), then a green status message,
        // then the warning lines when showWarnings is set, and otherwise nothing.
        if (showWarnings && Inquiry.InquiryStatus.fromApiValue(columns.getString(cursor, 6)) == Inquiry.InquiryStatus.PENDING) {
            warningMessage = context.getString(R.string.ui_pnr_pendingForApproval);
        } else {
            boolean classicTicket = columns.getBoolean(cursor, 3);
            boolean partialCancel = columns.getBoolean(cursor, 2);
            boolean totalCancel = columns.getBoolean(cursor, 4);

            // The status comes from the classic, partial-cancel and total-cancel flags under keys
            // 3, 2 and 4.
            String statusMessage = PnrModel.getStatusMessage(context, classicTicket, partialCancel, totalCancel);
            if (!TextUtils.isEmpty(statusMessage)) {
                warningMessage = new SpannedBuilder()
                    .openSpan(TextSpans.greenForegroundSpan())
                    .append(statusMessage)
                    .closeSpan()
                    .build();
            } else if (showWarnings) {
                // Each warning that applies becomes its own line.
                SpanJoiner sj = SpanJoiner.withDelimiter("\n");

                if (columns.getBoolean(cursor, 1) == Boolean.TRUE) {
                    sj.append(HtmlUtils.fromHtml(context.getString(R.string.ui_pnr_classicWarning)));
                }

                if (hasArrivalDelay) {
                    // More than one segment selects the partial-delay wording.
                    int resId = hasMultipleSegments ?
                        R.string.ui_pnr_disruptions_aPartIsDelayed :
                        R.string.ui_pnr_disruptions_isDelayed;

                    sj.append(
                        new SpannedBuilder()
                            .openSpan(TextSpans.accentForegroundSpan())
                            .append(context.getString(resId))
                            .closeSpan()
                            .build());
                }

                if (isSegmentCancelled) {
                    // A single segment, or one where all segments are cancelled, gets the
                    // full-cancel wording; one cancelled segment out of three gets the partial
                    // wording.
                    int resId = (!hasMultipleSegments || isAllSegmentsCancelled) ?
                        R.string.ui_pnr_disruptions_isCancelled :
                        R.string.ui_pnr_disruptions_aPartIsCancelled;

                    sj.append(
                        new SpannedBuilder()
                            .openSpan(TextSpans.grayForegroundSpan())
                            .append(context.getString(resId))
                            .closeSpan()
                            .build());
                }

                warningMessage = sj.build();
            } else {
                warningMessage = null;
            }
        }

        TextViewHelper.setTextOrHide(holder.warningMessage, warningMessage);
    }

    @Override
    public View newContentView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ticket, parent, false);
        TicketViewHolder holder = new TicketViewHolder();
        holder.departureDate = (TextView) view.findViewById(R.id.departure_date);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        holder.notice = (NoticeView) view.findViewById(R.id.notice);
        holder.originDestination = (TicketOriginDestination) view.findViewById(R.id.timed_orig_dest);
        holder.travellers = (TextView) view.findViewById(R.id.travellers);
        holder.warningMessage = (TextView) view.findViewById(R.id.warning_message);

        // Installed once per created view, so setCursor in bindContentView maps slots to the right
        // columns.
        holder.originDestination.setCursorProjectionMap(projectionMap);

        view.setTag(holder);
        return view;
    }

    /**
     * Per-view cache of the child views, plus a message list reused on each bind.
     */
    private static final class TicketViewHolder {

        TextView departureDate;
        ProgressBar progressBar;
        NoticeView notice;
        TicketOriginDestination originDestination;
        TextView travellers;
        TextView warningMessage;
        List<Message2> messages = new ArrayList<>();

    }

}
