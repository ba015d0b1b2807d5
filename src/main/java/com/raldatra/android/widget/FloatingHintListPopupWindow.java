/*
 * Shows a floating-hint button that opens a modal ListPopupWindow of adapter items on touch and
 * displays the text of the chosen item. A touch-down calls showPopup, which builds the popup the
 * first time it is needed, reapplies the stored position and shows it. Picking an item goes
 * through setPosition, which stores the index, dismisses the popup, updates the text and notifies
 * the listener. When the popup is dismissed, the hint leaves its floating state only if no text is
 * set. SavedState keeps the position and whether the popup was showing, and an open popup is shown
 * again after the next global layout.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.raldatra.android.R;
import com.raldatra.android.os.DefaultLoaderCreator;
import com.raldatra.android.util.BuildVersion;

/**
 * A {@link FloatingHintButton} that allows the user to choose an item from a list of choices.
 */
public class FloatingHintListPopupWindow extends FloatingHintButton {

    /**
     * Stays null until showPopup first runs, and is then reused for every later opening.
     */
    private android.widget.ListPopupWindow popupWindow;

    private ItemAdapter adapter;
    private OnItemSelectedListener selectionListener;

    /**
     * Index into the adapter. INVALID_POSITION means nothing is selected, and setAdapter resets it
     * to that value.
     */
    private int position = AdapterView.INVALID_POSITION;
    /**
     * Assigned only on KitKat and above, when the popup is first built. Until then, touchListener
     * consumes every event itself.
     */
    private View.OnTouchListener dragToOpenListener;

    public FloatingHintListPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctFloatingHintListPopupWindowStyle);
    }

    /**
     * Every ACTION_DOWN calls showPopup, even while the popup is already showing. All events are
     * then passed to the drag-to-open listener so that a drag can move straight into the list.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showPopup();
            }

            if (dragToOpenListener != null) {
                return dragToOpenListener.onTouch(v, event);
            }

            // If there is no "drag to open listener" for the listPopUpWindow, then consume the event.
            return true;
        }
    };

    /**
     * If an item's text is displayed, the hint stays floating after dismissal so it does not
     * overlap that text.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (TextUtils.isEmpty(getText())) {
                // Only disable the floating hint state if there's no value selected
                setFloatingHintActive(false);
            }
        }
    };

    public FloatingHintListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(touchListener);
    }

    /**
     * The anchor width and the vertical offset use the container's size when the popup is first
     * built, so the container must already be laid out at that point.
     */
    private void showPopup() {
        setFloatingHintActive(true);
        if (popupWindow == null) {
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setAnchorView(getControlContainer());
            popupWindow.setModal(true);
            popupWindow.setAdapter(adapter);
            // A ListPopupWindow opens below its anchor by default. Shifting it up by the
            // container's height makes the list start at the container's top edge.
            popupWindow.setVerticalOffset(-getControlContainer().getHeight());
            popupWindow.setWidth(getControlContainer().getWidth());
            popupWindow.setOnItemClickListener(itemClickListener);
            popupWindow.setOnDismissListener(dismissListener);
            // A style of 0 gives the popup no show or hide animation.
            popupWindow.setAnimationStyle(0);

            if (BuildVersion.isKitKatOrAbove()) {
                dragToOpenListener = popupWindow.createDragToOpenListener(getControlContainer());
            }
        }
        // setPosition calls dismiss on the popup, so it has to run before show(). Run afterwards,
        // it would close the popup as soon as it opened.
        setPosition(position);
        popupWindow.show();
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast only holds for state produced by onSaveInstanceState in this class.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // On restore the popup does not exist yet, so this call only sets the text and notifies
        // the listener.
        setPosition(ss.position);
        // showPopup reads the container's width and height, so showing the popup waits until
        // layout has happened.
        if (ss.opened) {
            final ViewTreeObserver vto = getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(globalLayoutListener);
            }
        }
    }

    /**
     * Runs once: it shows the popup, then removes itself from the observer.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // We wait for the right moment to display the popup.
            showPopup();

            final ViewTreeObserver vto = getViewTreeObserver();
            if (vto != null) {
                vto.removeOnGlobalLayoutListener(this);
            }
        }
    };

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // True only if the popup has been built and is currently on screen.
        ss.opened = popupWindow != null && popupWindow.isShowing();
        ss.position = position;
        return ss;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This position is the index of the clicked row; it shadows the field of the same
            // name.
            setPosition(position);
        }
    };

    /**
     * Clears the selection without changing the displayed text and without calling the listener.
     */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        this.position = AdapterView.INVALID_POSITION;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        // The inner control always gets touchListener, whatever listener is passed in. Because the
        // constructor calls this method, both this view and the control end up wired to
        // touchListener.
        getControl().setOnTouchListener(touchListener);
    }

    /**
     * INVALID_POSITION clears the text and calls onNothingSelected. Any other position takes its
     * text from the adapter and calls onItemSelected. The listener fires even when the position is
     * unchanged.
     */
    public void setPosition(int position) {
        // Stored first, so that the checks below and getPosition see the new value.
        this.position = position;
        if (popupWindow != null) {
            popupWindow.setSelection(position);
            popupWindow.dismiss();
        }

        if (this.position != AdapterView.INVALID_POSITION) {
            // The adapter must be set whenever the position is valid. For example, setPosition(2)
            // sets the text to adapter.getItemText(2) and then calls onItemSelected(this, 2).
            setText(adapter.getItemText(position));
        } else {
            setText(null);
        }

        if (selectionListener != null) {
            if (this.position != AdapterView.INVALID_POSITION) {
                selectionListener.onItemSelected(this, position);
            } else {
                selectionListener.onNothingSelected(this);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(FloatingHintListPopupWindow view, int position);

        void onNothingSelected(FloatingHintListPopupWindow view);
    }

    /**
     * Adds getItemText, which supplies the label shown on the button for the selected row.
     */
    public static abstract class ItemAdapter extends BaseAdapter {
        @SuppressWarnings("UnusedDeclaration")
        public abstract CharSequence getItemText(int position);
    }

    /**
     * Stores opened as an int (1 or 0) followed by position. The Parcel constructor reads them
     * back in that same order.
     */
    private static class SavedState extends BaseSavedState {
        boolean opened;
        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            opened = in.readInt() != 0;
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(opened ? 1 : 0);
            out.writeInt(position);
        }

        /**
         * Recreates SavedState from a parcel. The loader argument is not used.
         */
        public static final DefaultLoaderCreator<SavedState> CREATOR = new DefaultLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
