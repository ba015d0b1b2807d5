/*
 * Shows a form that adds or edits one travel card, either for a passenger, whose cards come from a
 * CursorLoader and are saved through the API client, or, when the account is a visitor, for a
 * profile whose cards are kept in SessionStore. Metadata for the chosen card reference decides
 * which fields appear and what the form requires: a number with an optional prefix, length and
 * Luhn rules, an expiration date, and a validity choice whose origin, destination and via stations
 * are filled by suggestion loaders. Each edit is copied into a parcelable CardState that outlives
 * view and process recreation, and the fields prefer it over the stored card. Saving builds a
 * TravelCard holding only what changed. It stores it directly in profile mode, completes it
 * locally for client-side types, or sends a create or update request. A CardCompletionTask then
 * finishes the activity on success.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raldatra.android.SuggestionLoader.Suggestion;
import com.raldatra.android.SuggestionLoader.SuggestionRequest;
import com.raldatra.android.SuggestionLoader.SuggestionResult;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.DatePickerDialogFragment;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.TravelCard;
import com.raldatra.android.http.model.request.PassengerCardRequest;
import com.raldatra.android.http.model.request.TravelCardRequest;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.model.Passenger;
import com.raldatra.android.model.SessionStore;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.task.CardCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.text.InputFilterUtils;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.LuhnValidator;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.CardValidityChooserView;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FilterableListAdapter;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintButton;
import com.raldatra.android.widget.FloatingHintDateButton;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.StationSuggestionView;
import com.raldatra.android.widget.TextViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * A fragment view for adding and editing cards.
 */
public class CardAddEditFragment extends BaseFragment2 {

    private static final String LOG_TAG = Logger.truncateTag("CardAddEditFragment");

    /**
     * Boolean flag indicating if this {@link Fragment} is used
     * to create a new card or modify an existing one.
     *
     * @see #newInstance(String, com.raldatra.android.util.tracking.TrackingContext, boolean)
     * @see #newInstanceWithCard(String, String, com.raldatra.android.util.tracking.TrackingContext, boolean)
     * @see #newInstanceForProfile(String, com.raldatra.android.util.tracking.TrackingContext)
     */
    private boolean isEditing;

    /**
     * Boolean flag indicating if this {@link Fragment} is used
     * to create a profile card or other type of card.
     *
     * @see #newInstanceForProfile(String, com.raldatra.android.util.tracking.TrackingContext)
     */
    private boolean isProfileMode;

    /**
     * The card references offered in the card picker.
     */
    private List<String> cardReferences;

    /**
     * One adapter per station field. The suggestion loader fills them under loader ids 1 (origin),
     * 2 (destination) and 3 (via), and each is limited to six items.
     */
    private SuggestionAdapter originAdapter;
    private SuggestionAdapter destinationAdapter;
    private SuggestionAdapter viaAdapter;

    /**
     * Working card. It is the loaded card, the one from SessionStore, or a fresh one from setCard,
     * and it stays null until setCard runs. saveCard compares every field against it so that only
     * changes are sent.
     */
    private TravelCard card;
    /**
     * Set only outside profile mode, from the arguments. profile is set only in profile mode.
     */
    private String passengerId;
    private Passenger profile;
    private String cardId;
    /**
     * Supplies the tracking path and label, and is passed on to the card picker activities.
     */
    private TrackingContext sourceTracking;
    /**
     * Chooses ExchangeCardPickerActivity over CardPickerActivity when the type button is clicked.
     */
    private boolean isExchange;

    // Values entered in the form, saved with the instance state.
    private CardState cardState;

    /**
     * True while a create or update request is pending. updateDoneBar then disables the inputs and
     * saveCard ignores further calls.
     */
    private boolean isLoading;

    /**
     * Taken from the account in onCreate and used for createCard and updateCard.
     */
    private ApiClient cardService;
    private SessionStore cardStore;
    private Metadata metadataStore;

    private OnDeleteListener deleteListener;

    /**
     * View references are set in onViewCreated and cleared in onDestroyView. Because the fragment
     * is retained, it would otherwise keep the old views after recreation.
     */
    private View container;
    private TextView headerView;
    private ViewGroup fieldsContainer;
    private FloatingHintButton typeButton;
    private FloatingHintDateButton expirationDateButton;
    private TextView expirationDateDescription;
    private TextView numberPrefix;
    private FloatingHintEditText numberField;
    private TextView numberDescription;
    private View numberContainer;

    /**
     * The validity chooser owns the three station views. onViewCreated takes them from it rather
     * than from the layout.
     */
    private CardValidityChooserView validityChooser;
    private StationSuggestionView originView;
    private StationSuggestionView destinationView;
    private StationSuggestionView viaView;

    /**
     * Receives the id of the card to delete. The delete menu is inflated only when editing, so a
     * call from the menu carries a non-empty id.
     */
    public interface OnDeleteListener {

        void onDelete(String cardId);
    }

    /**
     * Passes no card id, so onCreate sees an empty id and the fragment adds a card.
     */
    public static CardAddEditFragment newInstance(@NonNull String id, @NonNull TrackingContext sourceTracking, boolean isExchange) {
        return newInstanceWithCard(id, null, sourceTracking, isExchange);
    }

    /**
     * A null or empty cardId makes the fragment add a card, and any other value makes it edit that
     * card. onCreate reads back the same argument keys.
     */
    public static CardAddEditFragment newInstanceWithCard(@NonNull String passengerId, @Nullable String cardId, @NonNull TrackingContext sourceTracking, boolean isExchange) {
        CardAddEditFragment fragment = new CardAddEditFragment();

        Bundle args = new Bundle();
        args.putString("arg:passengerId", passengerId);
        args.putString("arg:cardId", cardId);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        args.putBoolean("arg:isExchange", isExchange);

        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public static CardAddEditFragment newInstanceForProfile(@NonNull String profileIdentifier, @NonNull TrackingContext sourceTracking) {
        CardAddEditFragment fragment = new CardAddEditFragment();

        Bundle args = new Bundle();
        args.putString("arg:profileId", profileIdentifier);
        args.putParcelable("arg:sourceTracking", sourceTracking);

        fragment.setArguments(args);
        return fragment;
    }

    private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(@NonNull View v) {
            // Clicks arrive from each widget's inner control, so v is matched against getControl()
            // and not against the widget itself.
            if (v == expirationDateButton.getControl()) {
                DateComponents since = expirationDateButton.getDateComponents();
                // With no date chosen yet, the picker opens on today's date.
                if (since == null) {
                    since = DateComponents.now();
                }
                DatePickerDialogFragment picker = DatePickerDialogFragment.newInstance(since);
                picker.setCallback(datePickerCallback);
                picker.show(getFragmentManager(), "fragment:datePicker");
            }
            else if (v == typeButton.getControl()) {
                // Both pickers get the passenger's current references. The result comes back
                // through onActivityResult under the same request code 1412.
                Intent intent = isExchange ? ExchangeCardPickerActivity.createIntent(getContext(), cardReferences, sourceTracking) :
                        CardPickerActivity.createIntent(getContext(), cardReferences, sourceTracking);
                startActivityForResult(intent, 1412);
            }
        }
    };

    private final CardValidityChooserView.OnValidityChangeListener validityChangeListener = new CardValidityChooserView.OnValidityChangeListener() {

        @Override
        public void onValidityChanged(@NonNull CardValidityChooserView v, int validity) {
            // Mirrors the choice into cardState so it is saved with the instance state. It then
            // re-checks the form, because validities 2 and 3 require stations.
            cardState.validity = validity;
            updateDoneBar();
        }
    };

    private final TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            // Keeps the typed part of the number, without the prefix, in cardState. getNumber and
            // updateFieldsFromCard read it from there.
            cardState.number = text.toString();
            updateDoneBar();
        }
    };

    private final FloatingHintDateButton.DateFormatter dateFormatter = new FloatingHintDateButton.DateFormatter() {

        @NonNull
        @Override
        public CharSequence format(@Nullable DateComponents rangeDate) {
            // Without a date the button shows empty text instead of a formatted value.
            if (rangeDate == null) {
                return "";
            }
            return DateFormatter.formatLongMonthDate(getActivity(), rangeDate);
        }
    };

    private final DatePickerDialogFragment.Callback datePickerCallback = new DatePickerDialogFragment.Callback() {

        @Override
        public void onDateDialogCancelled() {
            // Cancelling also clears any date already chosen, both in cardState and on the button.
            cardState.expirationDate = null;
            expirationDateButton.setDateComponents(null);
        }

        @Override
        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
            // Adds one to monthOfYear before building DateComponents, so a value of 0 becomes
            // month 1. The same value goes into cardState and onto the button.
            DateComponents since = DateComponents.ofDate(year, monthOfYear + 1, dayOfMonth);
            cardState.expirationDate = since;
            expirationDateButton.setDateComponents(since);
            updateDoneBar();
        }
    };

    private void requestDelete() {
        // With no listener registered, the delete action does nothing.
        if (deleteListener != null) {
            deleteListener.onDelete(cardId);
        }
    }

    @Nullable
    private String getCountryCode() {
        // A reference picked in this session wins over the card's stored one. Because card is
        // dereferenced when no pick was made, callers check card for null first.
        return cardState.countryCode != null ? cardState.countryCode : card.reference;
    }

    @Nullable
    private String getNumber() {
        // An empty or unset typed number yields null. saveCard then compares null against the
        // card's number.
        if (TextUtils.isEmpty(cardState.number)) {
            return null;
        }
        // When the number row is hidden (an optional, non-recommended number in profile mode), any
        // typed text is replaced by an empty string.
        if (numberContainer.getVisibility() == View.GONE) {
            return "";
        }
        // Without a visible prefix, the typed text is the whole number.
        if (numberPrefix.getVisibility() == View.GONE) {
            return cardState.number;
        }
        // Builds the stored number from the prefix text shown on screen and the typed part. This
        // inverts updateFieldsFromCard, which strips the prefix length from a stored number.
        return DelimitedStringBuilder.ofWithAffixes("", numberPrefix.getText(), cardState.number).toString();
    }

    private void onCardReferenceSelected(String cardReference) {
        // A null reference or the one already chosen changes nothing, so re-picking the same type
        // keeps the entered values.
        if (cardReference == null || cardReference.equals(cardState.countryCode)) {
            return;
        }

        // Number, date, stations and validity depend on the card type, so they are reset below
        // before the fields are laid out for the new type.
        cardState.countryCode = cardReference;

        // Reset the fields that depend on the card type.
        cardState.expirationDate = null;
        expirationDateButton.setDateComponents(null);
        numberField.setText(null);

        originView.setSuggestion(null);
        destinationView.setSuggestion(null);
        viaView.setSuggestion(null);
        // Validity 1 means no route. saveCard then clears stored stations and isFormValid needs
        // none.
        validityChooser.setValidity(1);
        // Skips the chooser's state-change animation so the reset shows at once.
        validityChooser.jumpDrawablesToCurrentState();

        updateFieldVisibility();
        updateDoneBar();
    }

    /**
     * Copies values into the fields, preferring cardState over the stored card so that input
     * survives recreation. It needs a view, a card, a reference and metadata for that reference,
     * and returns quietly when any of these is missing.
     */
    private void updateFieldsFromCard() {
        if (getView() == null) {
            return;
        }
        if (card == null) {
            return;
        }

        final String countryCode = getCountryCode();
        if (countryCode == null) {
            return;
        }

        final Metadata.CardMetadata metadata = metadataStore.getCardMetadata(countryCode);
        if (metadata == null) {
            return;
        }

        if (metadata.hasExpirationDate()) {
            // A date picked in this session wins over the card's stored expiration date.
            DateComponents since = cardState.expirationDate != null ? cardState.expirationDate : card.expirationDate;
            expirationDateButton.setDateComponents(since);
        }

        if (metadata.hasNumber()) {
            String prefix = metadata.getNumberPrefix();
            int prefixLength = prefix != null ? prefix.length() : 0;

            // A stored number loses its first prefixLength characters, because the prefix is shown
            // separately. With a prefix of length 3, a 10-character stored number shows its last 7
            // characters. A stored number shorter than the prefix leaves the field null.
            String number = cardState.number;
            if (number == null && card.number != null) {
                if (card.number.length() >= prefixLength) {
                    number = card.number.substring(prefixLength);
                }
            }

            numberField.setText(number);
        }

        if (metadata.hasValidity()) {
            // Zero means no validity has been chosen yet, so it is derived from the card below.
            if (cardState.validity != 0) {
                validityChooser.setValidity(cardState.validity);
            }
            else {
                // The validity follows from the stored stations. Missing origin or destination
                // gives 1, both without a via gives 2, and all three give 3. For example, a card
                // with origin and destination but no via opens on 2.
                if (card.originId == null || card.destinationId == null) {
                    validityChooser.setValidity(1);
                }
                else if (card.viaId == null) {
                    validityChooser.setValidity(2);
                }
                else {
                    validityChooser.setValidity(3);
                }
            }
            // Each station prefers the suggestion picked this session. Otherwise it is rebuilt
            // from the id and station strings that the cursor loader stored, and it is cleared
            // when the card has neither.
            if (cardState.originSuggestion != null) {
                originView.setSuggestion(cardState.originSuggestion);
            }
            else if (card.originId != null) {
                originView.setSuggestion(new Suggestion(card.originId, originStationInfo, originStationName, originStationSlug, originStationParentSlug));
            }
            else {
                originView.setSuggestion(null);
            }

            if (cardState.destinationSuggestion != null) {
                destinationView.setSuggestion(cardState.destinationSuggestion);
            }
            else if (card.destinationId != null) {
                destinationView.setSuggestion(new Suggestion(card.destinationId, destinationStationInfo, destinationStationName, destinationStationSlug, destinationStationParentSlug));
            }
            else {
                destinationView.setSuggestion(null);
            }

            if (cardState.viaSuggestion != null) {
                viaView.setSuggestion(cardState.viaSuggestion);
            }
            else if (card.viaId != null) {
                viaView.setSuggestion(new Suggestion(card.viaId, viaStationInfo, viaStationName, viaStationSlug, viaStationParentSlug));
            }
            else {
                viaView.setSuggestion(null);
            }
            // Applies the chosen validity without animating the chooser's drawables.
            validityChooser.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Shows or hides each field from the reference's metadata. The whole form stays hidden until a
     * card, a reference and its metadata are all available.
     */
    private void updateFieldVisibility() {
        if (getView() == null) {
            return;
        }
        if (card == null) {
            container.setVisibility(View.GONE);
            return;
        }

        final String countryCode = getCountryCode();
        if (countryCode == null) {
            container.setVisibility(View.GONE);
            return;
        }

        final Metadata.CardMetadata metadata = metadataStore.getCardMetadata(countryCode);
        if (metadata == null) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        // The type button shows the long description of the current reference.
        typeButton.setText(ProviderContract.Cards.longDescription(getContext(), countryCode));

        if (metadata.hasNumber()) {
            // A required number always shows, with the plain number hint.
            if (!metadata.isNumberOptional()) {
                numberContainer.setVisibility(View.VISIBLE);
                numberField.setHint(R.string.ui_card_number);
                numberField.setFloatingHint(R.string.ui_card_number);
            }
            else if (metadata.isNumberRecommended()) {
                numberContainer.setVisibility(View.VISIBLE);
                numberField.setHint(R.string.ui_card_numberRecommended);
                numberField.setFloatingHint(R.string.ui_card_numberRecommended);
            }
            else {
                // Optional number that is not recommended: hidden in profile mode.
                numberContainer.setVisibility(isProfileMode ? View.GONE : View.VISIBLE);
                numberField.setHint(isProfileMode ? null : getString(R.string.ui_card_number));
                numberField.setFloatingHint(isProfileMode ? null : getString(R.string.ui_card_number));
            }

            String prefix = metadata.getNumberPrefix();
            int prefixLength = prefix != null ? prefix.length() : 0;

            // The prefix view shows the metadata prefix, or is hidden when there is none.
            TextViewHelper.setTextOrHide(numberPrefix, prefix);

            // The length filter covers only the typed part. A total length of 10 with a prefix of
            // length 3 allows 7 typed characters. A length of 0, or a prefix as long as the total,
            // leaves the field unfiltered.
            InputFilter[] filters = InputFilterUtils.EMPTY;
            int maxLength = metadata.getNumberLength();
            if (maxLength > 0) {
                // Subtract the prefix length.
                maxLength -= prefixLength;
                if (maxLength > 0) {
                    filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                }
            }
            numberField.getControl().setFilters(filters);

            // Shows the number description for this reference, or hides it when there is none.
            TextViewHelper.setTextOrHide(numberDescription, ProviderContract.Cards.numberDescription(getActivity(), countryCode));
        }
        else {
            numberContainer.setVisibility(View.GONE);
            numberDescription.setVisibility(View.GONE);
        }
        // Gives the description a bottom margin unless it is the last visible child of
        // fieldsContainer.
        updateDividers(numberDescription);

        // Profile cards carry only a type and a number. Date, validity and station views are
        // therefore shown only outside profile mode.
        if (!isProfileMode) {
            if (metadata.hasExpirationDate()) {
                expirationDateButton.setVisibility(View.VISIBLE);
                TextViewHelper.setTextOrHide(expirationDateDescription, ProviderContract.Cards.expirationDescription(getActivity(), countryCode));
            }
            else {
                expirationDateButton.setVisibility(View.GONE);
                expirationDateDescription.setVisibility(View.GONE);
            }
            if (metadata.hasValidity()) {
                validityChooser.setVisibility(View.VISIBLE);
                // Passes the reference's origin-destination-only flag to the chooser.
                validityChooser.setOriginDestinationOnly(metadata.isOriginDestinationOnly());
            }
            else {
                validityChooser.setVisibility(View.GONE);
            }
            updateDividers(expirationDateDescription);
        }
        else {
            expirationDateButton.setVisibility(View.GONE);
            expirationDateDescription.setVisibility(View.GONE);
            validityChooser.setVisibility(View.GONE);
            originView.setVisibility(View.GONE);
            destinationView.setVisibility(View.GONE);
            viaView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether Done is enabled. Checks run in order: view, card, reference, metadata,
     * number, and then, outside profile mode only, expiration date and stations.
     */
    private boolean isFormValid() {
        if (getView() == null) {
            return false;
        }

        if (card == null) {
            return false;
        }

        String countryCode = getCountryCode();
        if (countryCode == null) {
            return false;
        }

        Metadata.CardMetadata cardMetadata = metadataStore.getCardMetadata(countryCode);
        if (cardMetadata == null) {
            return false;
        }
        if (cardMetadata.hasNumber() && !cardMetadata.isNumberOptional()) {
            // A null text fails only when the number is required. An optional number is not
            // checked at all, even when something is typed.
            String accountNumberValue = numberField.getTextAsNullableString();
            if (accountNumberValue == null) {
                return false;
            }

            // Length and Luhn checks run on prefix plus typed text. With a required length of 16
            // and a prefix of length 4, exactly 12 characters must be typed.
            String prefix = cardMetadata.getNumberPrefix();
            if (!TextUtils.isEmpty(prefix)) {
                accountNumberValue = prefix + accountNumberValue;
            }
            if (cardMetadata.getNumberLength() > 0 && accountNumberValue.length() != cardMetadata.getNumberLength()) {
                return false;
            }
            // The Luhn check runs only for references with a fixed length that ask for it.
            if (cardMetadata.getNumberLength() > 0 && cardMetadata.usesLuhnCheck() && !LuhnValidator.isValidLuhn(accountNumberValue)) {
                return false;
            }
        }

        // Profile mode ends after the number checks, because it never shows the date or the
        // stations.
        if (isProfileMode) {
            return true;
        }

        // A date is needed only when the type has one and it is not optional.
        if (cardMetadata.hasExpirationDate() && !cardMetadata.isExpirationDateOptional() && expirationDateButton.getDateComponents() == null) {
            return false;
        }

        // The validity is read from the chooser, not from cardState. Validity 2 needs origin and
        // destination, 3 also needs via, and 1 needs no station.
        if (cardMetadata.hasValidity()) {
            int validity = validityChooser.getValidity();
            if (validity == 2) {
                if (originView.getSuggestion() == null || destinationView.getSuggestion() == null) {
                    return false;
                }
            }
            else if (validity == 3) {
                if (originView.getSuggestion() == null || destinationView.getSuggestion() == null || viaView.getSuggestion() == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * With no existing card, a new TravelCard takes the first reference allowed for the account's
     * country among those the picker offers (the cards the passenger does not hold yet).
     */
    private void setCard(TravelCard realCard, List<String> cardReferences) {
        // Any setCard call with a null realCard creates a fresh TravelCard.
        if (realCard == null) {
            card = new TravelCard();
            if (isProfileMode) {
                // A profile card never reaches the server, so it gets a random UUID here as its
                // local id.
                card.id = UUID.randomUUID().toString();
            }
            List<String> refs = metadataStore.filterReferences(getAccount().getCountry(),
                    metadataStore.getCards(getAccount().getUser(), cardReferences));
            // Takes the first reference of the filtered list as the new card's type. The user can
            // then change it through the type picker.
            card.reference = refs.get(0);
        }
        else {
            card = realCard;
        }

        // Kept for the type picker, which receives these references.
        this.cardReferences = cardReferences;
    }

    /**
     * Refreshes the Done bar and enables or disables the inputs. It does nothing without a view
     * and runs after every state change that can affect validity or loading.
     */
    private void updateDoneBar() {
        if (getView() == null) {
            return;
        }

        DiscardDoneBar bar = getCaptainActivity().getDiscardDoneBar();
        bar.setLoading(isLoading);
        // Runs the full isFormValid check on each update.
        bar.setDoneEnabled(isFormValid());

        getCaptainActivity().setActionBarDisplayOptions(isEditing && !isLoading ? 4 : 0, 4);
        // The card type is fixed once a card exists, so the type button stays disabled while
        // editing as well as while loading.
        typeButton.setEnabled(!isLoading && !isEditing);
        expirationDateButton.setEnabled(!isLoading);
        numberField.setEnabled(!isLoading);
        validityChooser.setEnabled(!isLoading);
    }

    /**
     * The activity may be null when this runs from a callback after detaching, so progress is only
     * toggled if it exists. The Done bar is refreshed either way.
     */
    private void updateLoadingState() {
        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (isLoading) {
                activity.showProgress();
            }
            else {
                activity.hideProgress();
            }
        }
        updateDoneBar();
    }

    private void setLoading(boolean loading) {
        // Acts only on a real change, so repeated calls with the same value do not toggle progress
        // again.
        if (isLoading != loading) {
            isLoading = loading;
            updateLoadingState();
        }
    }

    @NonNull
    @Override
    public TrackingPath getTrackingScreen() {
        // Appends "card" and "edit" or "add" to the caller's tracking path.
        return sourceTracking.getPath().append("card", isEditing ? "edit" : "add");
    }

    @NonNull
    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    /**
     * Does nothing while a request is pending or before a card is set. travelCard collects only
     * what differs from the working card, with the reference always filled.
     */
    public void saveCard() {
        if (isLoading || card == null) {
            return;
        }

        TravelCard travelCard = new TravelCard();
        travelCard.reference = getCountryCode();

        // A number equal to the stored one, including both null, is left out of the change.
        String number = getNumber();
        if (!TextUtils.equals(number, card.number)) {
            travelCard.number = number;
        }

        // Profile cards are stored in SessionStore under the profile's id, and the activity closes
        // without any network call or completion task.
        if (isProfileMode) {
            travelCard.id = card.id;
            cardStore.addBooking(travelCard, profile.id);
            getActivity().finish();
            return;
        }

        // The date is sent only when it differs from the stored one, with null and null counting
        // as equal.
        if (!ObjectUtils.equalsNullable(cardState.expirationDate, card.expirationDate)) {
            travelCard.expirationDate = cardState.expirationDate;
        }

        // The validity the chooser shows, also when code set it (a route-only kind, a stored card).
        cardState.validity = validityChooser.getValidity();
        if (cardState.validity == 1) {
            if (card.originId != null) {
                // An empty id marks a stored station for clearing, while null leaves the field
                // unchanged. Validity 1 clears only the stations the card actually has.
                travelCard.originId = "";
            }
            if (card.destinationId != null) {
                travelCard.destinationId = "";
            }
            if (card.viaId != null) {
                travelCard.viaId = "";
            }
        }
        else if (cardState.validity == 2 || cardState.validity == 3) {
            // Station ids come from this session's picks. An id equal to the stored one, or null
            // against null, is not sent.
            String originId = cardState.originSuggestion != null ? cardState.originSuggestion.id : null;
            if (!TextUtils.equals(originId, card.originId)) {
                travelCard.originId = originId;
            }
            String destinationId = cardState.destinationSuggestion != null ? cardState.destinationSuggestion.id : null;
            if (!TextUtils.equals(destinationId, card.destinationId)) {
                travelCard.destinationId = destinationId;
            }

            // Validity 3 compares the via. Validity 2 clears a stored via with an empty id.
            if (cardState.validity == 3) {
                String viaId = cardState.viaSuggestion != null ? cardState.viaSuggestion.id : null;
                if (!TextUtils.equals(viaId, card.viaId)) {
                    travelCard.viaId = viaId;
                }
            }
            else if (card.viaId != null) {
                travelCard.viaId = "";
            }
        }

        // With nothing changed, the activity closes without a request.
        if (!travelCard.hasData()) {
            getActivity().finish();
            return;
        }

        // Client-side card types are completed locally with a built response; an edit keeps its id
        // and a new card gets a random one. The response stores the whole card, so each field the
        // change leaves out (null) keeps the card's value, as an update on the server does.
        if (metadataStore.getCardMetadata(travelCard.reference).isClientSide()) {
            CardsResponse cardsResponse = new CardsResponse();
            cardsResponse.card = TravelCard.create(travelCard.number != null ? travelCard.number : card.number,
                    travelCard.expirationDate != null ? travelCard.expirationDate : card.expirationDate, travelCard.reference,
                    travelCard.originId != null ? travelCard.originId : card.originId,
                    travelCard.destinationId != null ? travelCard.destinationId : card.destinationId,
                    travelCard.viaId != null ? travelCard.viaId : card.viaId, passengerId, metadataStore.getCardMetadata(travelCard.reference).isClientSide());
            cardsResponse.card.id = isEditing ? cardId : UUID.randomUUID().toString();

            new CardCompletionTask(getContext(), getAccount(), completionListener)
                    .execute(cardsResponse);
        }
        else {
            // Loading is cleared by cardCallback on a finished request without a network error, or
            // by the completion listener.
            setLoading(true);

            // Editing sends an update for cardId. Adding creates a card tied to passengerId.
            if (isEditing) {
                TravelCardRequest cardRequest = TravelCardRequest.builder()
                        .setNumber(travelCard.number)
                        .setExpirationDate(travelCard.expirationDate)
                        .setReference(travelCard.reference)
                        .setOriginId(travelCard.originId)
                        .setDestinationId(travelCard.destinationId)
                        .setViaId(travelCard.viaId)
                        .build();
                cardService.updateCard(cardId, cardRequest).enqueue(cardCallback);
            }
            else {
                PassengerCardRequest cardRequest = PassengerCardRequest.builder()
                        .setNumber(travelCard.number)
                        .setExpirationDate(travelCard.expirationDate)
                        .setPassengerId(passengerId)
                        .setReference(travelCard.reference)
                        .setOriginId(travelCard.originId)
                        .setDestinationId(travelCard.destinationId)
                        .setViaId(travelCard.viaId)
                        .build();
                cardService.createCard(cardRequest).enqueue(cardCallback);
            }
        }
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isProfileMode) {
            // Profile mode reads the card synchronously from SessionStore. With no card id,
            // getBooking's result goes through setCard, which creates a new card when it is null.
            setCard(cardStore.getBooking(cardId), profile.cardReferences);
        }
        else {
            // Passenger mode loads all of the passenger's cards through loader 0. onLoadFinished
            // then sets the card and refreshes the form.
            getLoaderManager().initLoader(0, null, cardLoaderCallbacks);
        }
        updateLoadingState();

        if (isEditing) {
            getCaptainActivity().getDiscardDoneBar().setEndDividerEnabled(true);
            headerView.setText(R.string.ui_card_editACard);
        }
        else {
            getCaptainActivity().getDiscardDoneBar().setEndDividerEnabled(false);
            headerView.setText(R.string.ui_card_addACard);
        }

        // Visibility runs before the values, so that number filters and hints match the type
        // before text is set.
        updateFieldVisibility();
        updateFieldsFromCard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only the type picker's request code with result code 1, and reads the chosen
        // reference from the intent extra.
        if (requestCode == 1412 && resultCode == 1) {
            onCardReferenceSelected(data.getStringExtra("com.raldatra.android.extra.CARD_REFERENCE"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // cardCallback is bound to the host activity between onAttach and onDetach.
        cardCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        Account2 account = getAccount();
        metadataStore = Metadata.getInstance(context);
        cardService = account.getApiClient();
        cardStore = SessionStore.getInstance();
        // Visitor accounts use profile mode for the whole life of the fragment.
        isProfileMode = account.isVisitor();
        destinationAdapter = new SuggestionAdapter(context);
        originAdapter = new SuggestionAdapter(context);
        viaAdapter = new SuggestionAdapter(context);

        Bundle args = getArguments();
        if (isProfileMode) {
            profile = cardStore.getSession(args.getString("arg:profileId"));
        }
        else {
            passengerId = args.getString("arg:passengerId");
        }

        cardId = args.getString("arg:cardId");
        sourceTracking = args.getParcelable("arg:sourceTracking");
        isExchange = args.getBoolean("arg:isExchange");
        // An empty or absent card id means adding, and any other id means editing.
        isEditing = !TextUtils.isEmpty(cardId);

        setHasOptionsMenu(true);
        // Retaining the instance keeps the loaded card and cardState across configuration changes.
        // In that case onCreate does not run again.
        setRetainInstance(true);

        // The saved state is read only after process recreation. Without it a fresh CardState
        // starts with validity 0, meaning not chosen.
        if (savedInstanceState != null) {
            cardState = savedInstanceState.getParcelable("state:card");
        }
        if (cardState == null) {
            cardState = new CardState();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only an edit form offers the delete action.
        if (isEditing) {
            inflater.inflate(R.menu.fragment_card_add_edit, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_add_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        container = null;
        headerView = null;
        fieldsContainer = null;
        typeButton = null;
        expirationDateButton = null;
        expirationDateDescription = null;
        numberContainer = null;
        numberPrefix = null;
        // The watcher is removed with the view, and onViewStateRestored adds it to the next view,
        // so a retained fragment does not stack watchers.
        numberField.removeTextWatcher(textWatcher);
        numberField = null;
        numberDescription = null;
        validityChooser = null;
        originView = null;
        destinationView = null;
        viaView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Unbinds the callback from the activity that is going away.
        cardCallback.detach();
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            requestDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the entered values. The loaded card is not saved and is read again on recreation.
        outState.putParcelable("state:card", cardState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(R.id.container);
        // Hidden until updateFieldVisibility finds a card and metadata for it.
        container.setVisibility(View.GONE);
        headerView = view.findViewById(R.id.add_edit_card_header);
        fieldsContainer = view.findViewById(R.id.fields_container);
        typeButton = view.findViewById(R.id.field_type);
        typeButton.setOnClickListener(clickListener);

        expirationDateButton = view.findViewById(R.id.field_expiration_date);
        expirationDateButton.setOnClickListener(clickListener);
        expirationDateButton.setFormatter(dateFormatter);
        expirationDateDescription = view.findViewById(R.id.expiration_date_description);

        numberContainer = view.findViewById(R.id.field_number_container);
        numberPrefix = view.findViewById(R.id.field_number_prefix);
        numberField = view.findViewById(R.id.field_number);
        numberDescription = view.findViewById(R.id.number_description);

        validityChooser = view.findViewById(R.id.card_validity_chooser_view);
        validityChooser.setOnValidityChangeListener(validityChangeListener);
        // Hidden until the metadata shows that the type has a validity.
        validityChooser.setVisibility(View.GONE);

        // All three station views share one listener, which tells them apart by identity.
        originView = validityChooser.getOriginView();
        originView.setAdapter(originAdapter);
        originView.setOnStationSuggestionListener(stationSuggestionListener);

        destinationView = validityChooser.getDestinationView();
        destinationView.setAdapter(destinationAdapter);
        destinationView.setOnStationSuggestionListener(stationSuggestionListener);

        viaView = validityChooser.getViaView();
        viaView.setAdapter(viaAdapter);
        viaView.setOnStationSuggestionListener(stationSuggestionListener);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Added only after super.onViewStateRestored, so restored text does not pass through the
        // watcher into cardState.
        numberField.addTextWatcher(textWatcher);
        updateDoneBar();
    }

    private final ApiCallback<CardsResponse> cardCallback = new ApiCallback<CardsResponse>() {

        @Override
        protected void onRequestFinished(boolean networkError) {
            // After a network error, loading is not cleared here.
            if (!networkError) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(@NonNull CardsResponse response, @NonNull Response networkResponse) {
            // A successful response is stored through CardCompletionTask. completionListener then
            // clears loading and closes the activity.
            new CardCompletionTask(getContext(), getCaptainActivity().getAccount(), completionListener).execute(response);
        }
    };

    private final CompletionTask.CompletionListener completionListener = new CompletionTask.CompletionListener() {

        @Override
        public void onFailure() {
            setLoading(false);
        }

        @Override
        public void onSuccess() {
            setLoading(false);
            // The activity may already be gone when the task completes, so finish is called only
            // if it exists.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private final StationSuggestionView.OnStationSuggestionListener stationSuggestionListener = new StationSuggestionView.OnStationSuggestionListener() {

        @Override
        public void onSuggestionTextChanged(@NonNull StationSuggestionView v, @Nullable String query) {
            // Each text change restarts that field's suggestion loader with the new query.
            loadSuggestions(v);
        }

        @Override
        public void onSuggestionChanged(@NonNull StationSuggestionView v, @Nullable Suggestion suggestion) {
            // Calling updateDoneBar before cardState is updated is enough, because isFormValid
            // reads the station views and not cardState.
            updateDoneBar();
            if (v == originView) {
                cardState.originSuggestion = suggestion;
            }
            else if (v == destinationView) {
                cardState.destinationSuggestion = suggestion;
            }
            else if (v == viaView) {
                cardState.viaSuggestion = suggestion;
            }
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> cardLoaderCallbacks = new AccountLoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Nullable
        @Override
        public Loader<Cursor> createAccountLoader(int id, @Nullable Bundle args, @NonNull Account2 account) {
            switch (id) {
                case 0:
                    // Queries every card of the passenger. onLoadFinished picks the edited card
                    // and collects the references.
                    return new CursorLoader(getActivity(), ProviderContract.Passengers.cardsUri(passengerId), CardColumns.PROJECTION, null, null, null);
            }
            return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor cursor) {
            super.onLoadFinished(loader, cursor);
            if (loader.getId() == 0) {
                // Compared against each row's id. The local cardId below shadows the field inside
                // the loop.
                String needle = cardId;
                TravelCard found = null;
                List<String> references = new ArrayList<>();

                if (cursor != null) {
                    // Rewinds so each delivery is scanned from the first row, wherever an earlier
                    // pass left the cursor.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String cardId = cursor.getString(0);
                        // The first row whose id matches becomes the card, and later duplicates
                        // are ignored. With a null needle no row matches, so an add starts from a
                        // fresh card.
                        if (found == null && cardId != null && cardId.equals(needle)) {
                            found = new TravelCard();
                            // Column indexes follow PROJECTION order: 0 id, 1 to 5 destination, 6
                            // expiration, 7 number, 8 to 12 origin, 13 reference, 14 to 18 via.
                            found.reference = cursor.getString(13);
                            found.expirationDate = CursorUtils.getDateComponents(cursor, 6);
                            found.number = cursor.getString(7);
                            found.originId = cursor.getString(8);
                            found.destinationId = cursor.getString(1);
                            found.viaId = cursor.getString(14);
                            found.clientSide = metadataStore.getCardMetadata(found.reference).isClientSide();

                            // Station names and slugs go into fields, so that updateFieldsFromCard
                            // can rebuild Suggestions for the stored stations.
                            originStationInfo = cursor.getString(9);
                            originStationName = cursor.getString(10);
                            originStationSlug = cursor.getString(11);
                            originStationParentSlug = cursor.getString(12);
                            destinationStationInfo = cursor.getString(2);
                            destinationStationName = cursor.getString(3);
                            destinationStationSlug = cursor.getString(4);
                            destinationStationParentSlug = cursor.getString(5);
                            viaStationInfo = cursor.getString(15);
                            viaStationName = cursor.getString(16);
                            viaStationSlug = cursor.getString(17);
                            viaStationParentSlug = cursor.getString(18);
                        }

                        // Every row adds its reference once, so references holds each distinct
                        // reference the passenger has.
                        String reference = cursor.getString(13);
                        if (!references.contains(reference)) {
                            references.add(reference);
                        }
                    }
                }

                // The form is rebuilt on every delivery, so reloaded data replaces the working
                // card.
                setCard(found, references);
                updateFieldVisibility();
                updateFieldsFromCard();
                updateDoneBar();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            super.onLoaderReset(loader);
            if (loader.getId() == 0) {
                // Without data the card is dropped and updateFieldVisibility hides the form.
                card = null;
                updateFieldVisibility();
                updateFieldsFromCard();
                updateDoneBar();
            }
        }
    };

    /**
     * Station details for the edited card, filled from the cursor and used only when building its
     * stored-station suggestions.
     */
    private String originStationInfo;
    private String originStationName;
    private String originStationSlug;
    private String originStationParentSlug;
    private String destinationStationInfo;
    private String destinationStationName;
    private String destinationStationSlug;
    private String destinationStationParentSlug;
    private String viaStationInfo;
    private String viaStationName;
    private String viaStationSlug;
    private String viaStationParentSlug;

    /**
     * Loads station suggestions for the origin (1), destination (2) and via (3) fields.
     */
    private final LoaderManager.LoaderCallbacks<SuggestionResult> suggestionLoaderCallbacks = new AccountLoaderCallbacks<SuggestionResult>() {

        @NonNull
        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Nullable
        @Override
        public Loader<SuggestionResult> createAccountLoader(int id, @Nullable Bundle args, @NonNull Account2 account) {
            // Only ids 1 to 3 get a loader. All three build the same request, and the id only
            // decides which adapter receives the results.
            switch (id) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    return null;
            }

            // The query comes from the arguments that loadSuggestions puts in. The request limits
            // results to sellable stations.
            SuggestionRequest suggestionRequest = SuggestionRequest.builder()
                    .query(args != null ? args.getString("arg:query") : null)
                    .sellableOnly(true)
                    .build();
            return new SuggestionLoader(getActivity(), suggestionRequest);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<SuggestionResult> loader, @Nullable SuggestionResult data) {
            super.onLoadFinished(loader, data);

            // Keeps at most the first six suggestions.
            List<Suggestion> results = Stream.of(data.suggestions)
                    .limit(6)
                    .collect(Collectors.toList());

            switch (loader.getId()) {
                case 1:
                    originAdapter.setItems(results);
                    break;
                case 2:
                    destinationAdapter.setItems(results);
                    break;
                case 3:
                    viaAdapter.setItems(results);
                    break;
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<SuggestionResult> loader) {
            super.onLoaderReset(loader);

            // A reset empties only the adapter that belongs to the reset loader.
            switch (loader.getId()) {
                case 1:
                    originAdapter.setItems(null);
                    break;
                case 2:
                    destinationAdapter.setItems(null);
                    break;
                case 3:
                    viaAdapter.setItems(null);
                    break;
            }
        }
    };

    /**
     * Profile mode shows no stations, so it never loads suggestions.
     */
    private void loadSuggestions(FloatingHintAutoCompleteTextView v) {
        if (isProfileMode) {
            return;
        }

        Bundle args = new Bundle();
        // Passes the field's current text as the query.
        args.putString("arg:query", v.getTextAsString());

        LoaderManager loaderManager = getLoaderManager();
        // restartLoader replaces any loader running under the same id, so only the latest query
        // per field delivers results.
        if (v == destinationView) {
            loaderManager.restartLoader(2, args, suggestionLoaderCallbacks);
        }
        else if (v == originView) {
            loaderManager.restartLoader(1, args, suggestionLoaderCallbacks);
        }
        else if (v == viaView) {
            loaderManager.restartLoader(3, args, suggestionLoaderCallbacks);
        }
    }

    /**
     * Does nothing for a hidden view. Otherwise it adds a medium bottom margin unless the view
     * sits last among visible children, and nothing here removes a margin once set.
     */
    private void updateDividers(View viewToTest) {
        if (viewToTest.getVisibility() == View.GONE) {
            return;
        }

        // Ends as the number of non-GONE children minus one. With four visible children it is 3,
        // and a view at index 3 gets no margin.
        int lastVisibleIndex = -1;
        int count = fieldsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = fieldsContainer.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                lastVisibleIndex++;
            }
        }

        // The index counts all children, hidden ones included.
        int viewIndex = fieldsContainer.indexOfChild(viewToTest);
        if (viewIndex != lastVisibleIndex) {
            ViewUtils.setMarginBottom(viewToTest, getResources().getDimensionPixelSize(R.dimen.spacing_medium));
        }
    }

    /**
     * Lists station suggestions for the auto-complete fields.
     */
    private static final class SuggestionAdapter extends FilterableListAdapter<Suggestion> {

        public SuggestionAdapter(Context context) {
            super(context, 2);
        }

        @Override
        public String itemToString(@NonNull Suggestion item) {
            // The suggestion's name serves as its string form.
            return item.name;
        }
    }

    private interface CardColumns {

        /**
         * The order here fixes the column indexes read in onLoadFinished, so reordering it means
         * updating those indexes.
         */
        String[] PROJECTION = {
                "card_id",

                "card_destination_station_id",
                "card_destination_station_info",
                "card_destination_station_name",
                "card_destination_station_slug",
                "card_destination_station_parent_slug",

                "card_expiration_date",
                "card_number",

                "card_origin_station_id",
                "card_origin_station_info",
                "card_origin_station_name",
                "card_origin_station_slug",
                "card_origin_station_parent_slug",

                "card_reference",
                "card_via_station_id",
                "card_via_station_info",
                "card_via_station_name",
                "card_via_station_slug",
                "card_via_station_parent_slug"
        };
    }

    /**
     * Holds the values entered in the form, parcelled into the instance state. Null fields mean
     * the user has not set that value, so the stored card's value is used.
     */
    private static final class CardState implements Parcelable {

        String countryCode;
        String number;
        DateComponents expirationDate;
        Suggestion originSuggestion;
        Suggestion viaSuggestion;
        Suggestion destinationSuggestion;
        /**
         * Holds 0 until chosen or set from the chooser, and otherwise 1, 2 or 3.
         */
        int validity;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The read constructor must use this exact order, including origin, via, destination.
            dest.writeString(countryCode);
            dest.writeString(number);
            dest.writeParcelable(expirationDate, flags);
            dest.writeParcelable(originSuggestion, flags);
            dest.writeParcelable(viaSuggestion, flags);
            dest.writeParcelable(destinationSuggestion, flags);
            dest.writeInt(validity);
        }

        private CardState() { }

        /**
         * Reads fields in the order writeToParcel wrote them, with the given class loader for the
         * nested parcelables.
         */
        private CardState(@NonNull Parcel parcel, @Nullable ClassLoader classLoader) {
            countryCode = parcel.readString();
            number = parcel.readString();
            expirationDate = parcel.readParcelable(classLoader);
            originSuggestion = parcel.readParcelable(classLoader);
            viaSuggestion = parcel.readParcelable(classLoader);
            destinationSuggestion = parcel.readParcelable(classLoader);
            validity = parcel.readInt();
        }

        /**
         * Required for reading the parcel back. It passes the class loader on to the constructor.
         */
        public static final DefaultLoaderCreator<CardState> CREATOR = new DefaultLoaderCreator<CardState>() {

            @Override
            public CardState createFromParcel(Parcel source, ClassLoader loader) {
                return new CardState(source, loader);
            }

            @Override
            public CardState[] newArray(int size) {
                return new CardState[size];
            }
        };
    }
}
