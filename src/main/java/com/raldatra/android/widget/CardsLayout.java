/*
 * Shows card chips: up to three chips with each card's short description, color and checked state,
 * a fourth chip reading "+N" for the cards beyond them, and a no-card text when there are none.
 * Cards come either from cursor rows, read through the CursorColumns map set by
 * setCursorProjectionMap, or from a TravelCard list that setCards clears, sorts and de-duplicates
 * before adding. cardCount is the next free chip slot and overflowCount the number behind the "+N"
 * chip; clearCards resets both and keeps the first three chips for reuse. The container is looked
 * up in onFinishInflate, so inflation must finish before any card is added.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorColumns;
import com.raldatra.android.graphics.ColorUtils;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.ViewStateSets;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.view.ViewGroupUtils;

import java.util.Comparator;
import java.util.List;

public class CardsLayout extends FrameLayout {

    private final LayoutInflater inflater;
    private final Metadata metadataCache;

    private ViewGroup cardsContainer;
    private TextView noCardTextView;

    /**
     * Maps positions 0 to 3 onto real cursor columns; it must be set before addCardFromCursor is
     * called.
     */
    private CursorColumns cursorColumns;

    /**
     * Number of chips filled so far, from 0 to 3; it is also the index of the next chip to fill.
     */
    private int cardCount;
    /**
     * Cards added after the three chips were full, shown as "+N" on the chip at index 3.
     */
    private int overflowCount;

    public CardsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        metadataCache = Metadata.getInstance(context);

        inflater = LayoutInflater.from(context);
        overflowCount = 0;
    }

    public void addCardFromCursor(Cursor cursor) {
        // Position 3 holds the card reference, 2 the selected flag, and 0 and 1 the effective and
        // expiration dates.
        if (cursorColumns.isNull(cursor, 3)) {
            // Rows without a card reference are skipped
            return;
        }

        String reference = cursorColumns.getString(cursor, 3);
        boolean selected = cursorColumns.getBoolean(cursor, 2);
        Long effectiveDate = cursorColumns.getLong(cursor, 0);
        Long expirationDate = cursorColumns.getLong(cursor, 1);
        // Rows are appended to the cards already shown; nothing is cleared first.
        addCardView(reference, selected, effectiveDate, expirationDate);
    }

    public void addCard(TravelCard card) {
        if (card == null || card.reference == null) {
            return;
        }

        // A card with no selected flag counts as selected. No dates are passed, so validity is
        // judged from null dates.
        addCardByName(card.reference, card.selected == null || card.selected);
    }

    public void setCards(List<TravelCard> cards) {
        // Clearing first makes the list replace any earlier cards; cards past the third end up in
        // the overflow count.
        clearCards();

        cards = sortCards(cards);

        final int count = cards.size();
        for (int i = 0; i < count; i++) {
            TravelCard card = cards.get(i);
            addCard(card);
        }
    }

    public void clearCards() {
        // The first three chips are only hidden so addCardView can refill them. The overflow chip
        // at index 3 is removed, so it is inflated again with a fresh count.
        final int count = cardsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = cardsContainer.getChildAt(i);

            view.setVisibility(GONE);
            if (i == 3) {
                cardsContainer.removeViewAt(3);
            }
        }

        cardCount = 0;

        if (null != noCardTextView) {
            noCardTextView.setVisibility(VISIBLE);
        }
        // Returns to the empty look: the no-card text shows and the container stays hidden until
        // addCardView adds a chip.
        cardsContainer.setVisibility(GONE);

        overflowCount = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The no-card text may be absent from the layout, hence the null checks around it; the
        // container is always dereferenced.
        noCardTextView = (TextView) findViewById(R.id.no_card_text_view);
        cardsContainer = (ViewGroup) findViewById(R.id.cards_container);
    }

    public void setCursorProjectionMap(CursorColumns cursorColumns) {
        this.cursorColumns = cursorColumns;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (null != noCardTextView) {
            noCardTextView.setEnabled(enabled);
        }
        cardsContainer.setEnabled(enabled);
        // The children get the same enabled state as the container.
        ViewGroupUtils.setChildrenEnabled(cardsContainer, enabled);
    }

    private void addCardByName(String name, boolean selected) {
        addCardView(name, selected, null, null);
    }

    private void addCardView(String name, boolean selected, Long effectiveDate, Long expirationDate) {
        // The first card swaps the no-card text for the chip container.
        if (0 == cardCount) {
            if (null != noCardTextView) {
                noCardTextView.setVisibility(GONE);
            }
            cardsContainer.setVisibility(VISIBLE);
        }

        String shortDescription;

        // Only the first three cards get a chip; each later card just raises the "+N" count.
        if (cardCount < 3) {
            shortDescription = ProviderContract.Cards.shortDescription(getContext(), name);
            final Metadata.CardMetadata metadata = metadataCache.getCardMetadata(name);
            // A card whose metadata marks it non-selectable is always shown checked, whatever its
            // selected flag says.
            final boolean backendSelected = null != metadata && !metadata.isSelectable();

            // Chips kept by clearCards are reused by index. A missing slot is inflated and
            // appended, and it lands at index cardCount because the slots fill in order.
            CardView cardView = (CardView) cardsContainer.getChildAt(cardCount);
            if (null == cardView) {
                // Never added
                cardView = (CardView) inflater.inflate(R.layout.cards_layout_item, cardsContainer, false);
                cardsContainer.addView(cardView);
            }
            cardView.setContentDescription(ProviderContract.Cards.longDescription(getContext(), name));

            // Cards that TravelCard.isValid rejects for these dates are struck through.
            cardView.setStrikeoutEnabled(!TravelCard.isValid(effectiveDate, expirationDate));
            cardView.setStrikeoutColor(Color.WHITE);
            cardView.setChecked(backendSelected || selected);
            cardView.setVisibility(VISIBLE);
            cardView.setText(shortDescription);
            // Cards without metadata fall back to black.
            cardView.setColor(null != metadata ? metadata.getColor(Color.BLACK) : Color.BLACK);
            cardCount++;
        } else {
            showOverflowCount();
        }
    }

    private void showOverflowCount() {
        // Example: five cards give chips for the first three, then "+1" and finally "+2" on the
        // fourth chip.
        overflowCount++;

        // Only the text is set on this chip; its color and checked state keep the values it had
        // when created.
        CardView view = (CardView) cardsContainer.getChildAt(3);
        if (null == view) {
            view = (CardView) inflater.inflate(R.layout.cards_layout_item, cardsContainer, false);
            cardsContainer.addView(view);
        }

        view.setText("+" + overflowCount);
    }

    private List<TravelCard> sortCards(List<TravelCard> cards) {
        // Sorts with the comparator below, hands distinctBy each card's reference as the key, and
        // collects the result into a list.
        return Stream.of(cards).sorted(new Comparator<TravelCard>() {
            @Override
            public int compare(TravelCard lhs, TravelCard rhs) {
                // Selected cards sort before unselected ones; a pair where either flag is null
                // compares equal.
                if (null != lhs.selected
                        && null != rhs.selected
                        && lhs.selected
                        && !rhs.selected) {
                    return -1;
                }
                if (null != lhs.selected
                        && null != rhs.selected
                        && !lhs.selected
                        && rhs.selected) {
                    return 1;
                }

                return 0;
            }
        }).distinctBy(new Mapper<TravelCard, String>() {
            @Override
            public String apply(TravelCard travelCard) {
                return travelCard.reference;
            }
        }).collect(Collectors.toList());
    }

    /**
     * Chip view: a text view whose background and text colors follow its checked state and its
     * card color.
     */
    public static final class CardView extends StrikeUnderlineTextView {

        private int color;
        private boolean checked;

        public CardView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initBackground();
        }

        public boolean isChecked() {
            return checked;
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // Asks for one extra slot so the checked state can be merged in.
            final int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(state, ViewStateSets.CHECKED);
            }
            return state;
        }

        public void setChecked(boolean checked) {
            if (this.checked != checked) {
                this.checked = checked;
                // Rebuilds the drawable state so the background and the text colors switch between
                // checked and unchecked.
                refreshDrawableState();
            }
        }

        public void setColor(int color) {
            // The field starts at 0, so a first call with 0 changes nothing.
            if (this.color != color) {
                this.color = color;
                ((CardBackgroundDrawable) getBackground()).setFillColor(color);
                updateTextColor();
            }
        }

        private static ColorStateList createTextColors(Context context, int colorStateList) {
            // Unchecked chips get gray text; every other state gets the given color resource.
            return new ColorStateList(
                    new int[][]{ViewStateSets.UNCHECKED, ViewStateSets.ANY_STATE},
                    new int[]{
                            ContextCompat.getColor(context, R.color.ct_gray),
                            ContextCompat.getColor(context, colorStateList
                    )}
            );
        }

        private void initBackground() {
            setBackground(new CardBackgroundDrawable(getResources()));
        }

        private void updateTextColor() {
            // Fills with luminance below 0.75 get white text; lighter fills get dark gray.
            int colorStateList = ColorUtils.luminance(color) < 0.75f ? R.color.ct_white : R.color.ct_dark_gray;
            setTextColor(createTextColors(getContext(), colorStateList));
        }

        private static final class CardBackgroundDrawable extends StateListDrawable {

            private GradientDrawable background;

            public CardBackgroundDrawable(Resources r) {
                background = (GradientDrawable) ResourcesCompat.getDrawable(
                        r, R.drawable.card_selected, null
                );
                // Mutated so setFillColor changes only this chip's copy, not other drawables
                // loaded from the same resource.
                background.mutate();

                // StateListDrawable uses the first entry that matches, so the checked entry is
                // added before the fallback.
                addState(ViewStateSets.CHECKED, background);
                addState(
                        ViewStateSets.ANY_STATE,
                        ResourcesCompat.getDrawable(r, R.drawable.card_unselected, null)
                );
            }

            public void setFillColor(int color) {
                background.setColor(color);
            }
        }
    }
}
