package com.raldatra.android.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Message2;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Accumulator;
import com.raldatra.android.util.stream.CharSequenceReducer;
import com.raldatra.android.util.stream.Collector;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Reducer;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.stream.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Notice {

    public enum Level {
        INFO(R.drawable.ic_notice_info, R.color.ct_info, R.drawable.notice_background_info, R.drawable.ic_info_info, 1),
        WARNING(R.drawable.ic_notice_warning, R.color.ct_warning, R.drawable.notice_background_warning, R.drawable.ic_info_warning, 2),
        ERROR(R.drawable.ic_notice_error, R.color.tl_error, R.drawable.notice_background_error, R.drawable.ic_info_error, 3);

        private final int iconRes;
        public final int backgroundRes;
        public final int colorRes;
        public final int infoIconRes;
        public final int priority;

        Level(int iconRes, int colorRes, int backgroundRes, int infoIconRes, int priority) {
            this.backgroundRes = backgroundRes;
            this.colorRes = colorRes;
            this.infoIconRes = infoIconRes;
            this.priority = priority;
            this.iconRes = iconRes;
        }

        public Drawable loadIcon(Context context) {
            return AppCompatResources.getDrawable(context, iconRes);
        }

        /**
         * Orders higher priority first: a negative result puts lhs before rhs, so ERROR sorts
         * ahead of WARNING and INFO. A null level sorts after every non-null level.
         */
        public static int compareByPriority(Level lhs, Level rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }
            // Subtraction cannot overflow because priorities are only 1 to 3; for example, lhs
            // WARNING (2) and rhs ERROR (3) give 1, so ERROR comes first.
            return rhs.priority - lhs.priority;
        }

        public static Level maxLevel(Level lvl1, Level lvl2) {
            if (lvl1 == null && lvl2 == null) {
                return null;
            } else {
                // On equal priority this returns lvl2. If exactly one level is null, the non-null
                // one wins, because null compares as lowest.
                return compareByPriority(lvl1, lvl2) >= 0 ? lvl2 : lvl1;
            }
        }

        /**
         * A missing status is treated as WARNING, while an unmatched enum value yields null, which
         * makes the notice invalid.
         */
        public static Level fromStatus(@Nullable Message2.MessageType status) {
            if (status == null) {
                return Level.WARNING;
            }
            switch (status) {
                case ERROR:
                    return ERROR;
                case INFO:
                    return INFO;
                case WARNING:
                    return WARNING;
                default:
                    return null;
            }
        }

        /**
         * Returns the {@link Level} with the matching priority or {@code null} if not found. {@code Level.INFO.priority == 1},
         * {@code Level.WARNING.priority == 2} and {@code Level.ERROR.priority == 3}.
         *
         * @return a {@link Level} with the matching priority if any, {@code null} otherwise.
         */
        public static Level fromPriority(int priority) {
            for (Level level : values()) {
                if (level.priority == priority) {
                    return level;
                }
            }
            return null;
        }
    }

    /**
     * The value to display inside the notice.
     */
    public final CharSequence text;

    /**
     * The level of the notice.
     */
    public final Level level;

    /**
     * An optional uri.
     */
    public final Uri uri;

    /**
     * Creates a simple notice without any uri.
     *
     * @param text the value of the notice.
     * @param level the level of the notice.
     */
    public Notice(CharSequence text, Level level) {
        this(text, level, null);
    }

    /**
     * Creates a simple notice.
     *
     * @param text the value of the notice.
     * @param level the level of the notice.
     * @param uri optional uri.
     */
    public Notice(CharSequence text, Level level, Uri uri) {
        this.text = text;
        this.level = level;
        this.uri = uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a {@link Notice} instance. For example:
     *
     * <pre>
     *     Notice notice = Notice.builder()
     *            .setFromPayload(message)
     *            .build();
     * </pre>
     */
    public static final class Builder {

        private CharSequence text;

        private Level level;

        private Uri uri;

        public Notice build() {
            return new Notice(text, level, uri);
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder setFromPayload(Message2 payload) {
            setText(HtmlUtils.fromHtml(payload.message));
            setLevel(Level.fromStatus(payload.type));
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }
    }

    /**
     * LinkedHashMap keeps keys in insertion order, so groups come out in the order the sorted
     * stream first meets each level.
     */
    private static final Supplier<Map<Level, List<Notice>>> levelGroupSupplier = new Supplier<Map<Level, List<Notice>>>() {

        @Override
        @NonNull
        public Map<Level, List<Notice>> get() {
            return new LinkedHashMap<>();
        }
    };

    /**
     * Uses LinkedHashMap for the same reason: groups keep first-seen order. Two keys are equal
     * only when both level and uri match, null included.
     */
    private static final Supplier<Map<Pair<Level, Uri>, List<Notice>>> levelUriGroupSupplier = new Supplier<Map<Pair<Level, Uri>, List<Notice>>>() {

        @Override
        @NonNull
        public Map<Pair<Level, Uri>, List<Notice>> get() {
            return new LinkedHashMap<>();
        }
    };

    /**
     * Appends each notice to its level's list and creates the list on first use, so order within a
     * group follows the input stream.
     */
    private static final Accumulator<Map<Level, List<Notice>>, Notice> groupByLevelAccumulator = new Accumulator<Map<Level, List<Notice>>, Notice>() {

        @Override
        public void accept(@NonNull Map<Level, List<Notice>> notices, Notice value) {
            List<Notice> levelList = notices.get(value.level);
            if (levelList == null) {
                levelList = new ArrayList<>();
                notices.put(value.level, levelList);
            }

            levelList.add(value);
        }
    };

    private static final Accumulator<Map<Pair<Level, Uri>, List<Notice>>, Notice> groupByLevelUriAccumulator = new Accumulator<Map<Pair<Level, Uri>, List<Notice>>, Notice>() {

        @Override
        public void accept(@NonNull Map<Pair<Level, Uri>, List<Notice>> notices, Notice value) {
            Pair<Level, Uri> key = new Pair<>(value.level, value.uri);
            List<Notice> levelList = notices.get(key);
            if (levelList == null) {
                levelList = new ArrayList<>();
                notices.put(key, levelList);
            }
            levelList.add(value);
        }
    };

    /**
     * A null notice sorts last. Otherwise notices are ordered by level, highest priority first,
     * with the same null-level rule.
     */
    public static final Comparator<Notice> levelOrder = new Comparator<Notice>() {
        @Override
        public int compare(Notice lhs, Notice rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }
            return Level.compareByPriority(lhs.level, rhs.level);
        }
    };

    private static final Predicate<Notice> validFilter = new Predicate<Notice>() {
        @Override
        public boolean test(@NonNull Notice notice) {
            return notice.isValid();
        }
    };

    /**
     * Merges all valid {@link Notice}s into one, joining their texts with the provided separator. Texts of notices with a
     * higher {@link Level} come first. For example:
     *
     * <pre>
     *     Notice.merge(list, "\n");
     * </pre>
     *
     * @param notices a List of {@link Notice} items.
     * @param separator the String used to flatten the group of notices.
     */
    public static Notice merge(List<Notice> notices, String separator) {
        // Returns null for a null or empty input. It also returns null when no notice survives the
        // filters, since the reduction starts from null.
        if (StringListUtils.isEmpty(notices)) {
            return null;
        }

        final CharSequenceReducer reducer = CharSequenceReducer.ofSeparator(separator);

        // Sorting before reducing puts higher-level texts first in the joined result. For example,
        // [INFO "a", ERROR "b"] with "\n" gives ERROR "b\na".
        return Stream.of(notices)
                     .filter(Predicate.nonNull())
                     .filter(validFilter)
                     .sorted(levelOrder)
                     .reduce(null, new Reducer<Notice>() {
                        @Override
                        public Notice combine(Notice item1, Notice item2) {
                            if (item1 == null && item2 == null) {
                                return null;
                            } else if (item1 == null) {
                                return item2;
                            } else if (item2 == null) {
                                return item1;
                            }

                            // The separator goes between the two texts. Each pairwise combine
                            // feeds its result back in as item1, so the texts chain in sorted
                            // order.
                            List<CharSequence> textList = Arrays.asList(item1.text, item2.text);
                            CharSequence text = Stream.of(textList)
                                                      .reduce(null, reducer);

                            return Notice.builder()
                                         .setLevel(Level.maxLevel(item1.level, item2.level))
                                         .setText(text)
                                         .setUri(item1.uri)
                                         .build();
                        }
                    });
    }

    /**
     * Groups all valid {@link Notice}s by their level and merges each group. The output has the notices with a higher
     * {@link Level} first. For example:
     *
     * <pre>
     *     List<Notice> notices = Notice.mergeByLevel(list, "\n\n");
     * </pre>
     *
     * @param notices a List of {@link Notice} items.
     * @param separator the separator used in {@link #merge(List, String)}.
     */
    @Nullable
    public static List<Notice> mergeByLevel(List<Notice> notices, final String separator) {
        // Returns null, not an empty list, for a null or empty input.
        if (StringListUtils.isEmpty(notices)) {
            return null;
        }

        // Sorting before grouping makes the map's insertion order, and so the output order, run
        // from the highest level to the lowest.
        return Stream.of(notices)
                     .filter(Predicate.nonNull())
                     .filter(validFilter)
                     .sorted(levelOrder)
                     .collect(Collector.ofFinished(
                        levelGroupSupplier,
                        groupByLevelAccumulator,
                        new Mapper<Map<Level, List<Notice>>, List<Notice>>() {
                            @Override
                            @NonNull
                            public List<Notice> apply(@NonNull Map<Level, List<Notice>> levelListMap) {
                                Collection<List<Notice>> levelLists = levelListMap.values();
                                if (StringListUtils.isEmpty(levelLists)) {
                                    return Collections.emptyList();
                                }

                                List<Notice> result = new ArrayList<>();
                                for (List<Notice> levelNotices : levelLists) {
                                    Notice merged = Notice.merge(levelNotices, separator);
                                    // merge can return null, for example on an empty group, so it
                                    // is checked before adding.
                                    if (merged != null && merged.isValid()) {
                                        result.add(merged);
                                    }
                                }
                                return result;
                            }
                        }));
    }

    /**
     * Checks that the fields of the notice are valid.
     *
     * @return {@code true} when fields are valid, {@code false} otherwise.
     */
    public boolean isValid() {
        // A notice needs non-empty text and a non-null level; notices without these are filtered
        // out of merge and mergeByLevel.
        return !TextUtils.isEmpty(text) && level != null;
    }
}
