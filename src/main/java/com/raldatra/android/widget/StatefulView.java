package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.raldatra.android.R;
import com.raldatra.android.StyleableAttrIds;

/**
 * This view will take care of displaying sub views according to the possible states:
 * <ul>
 * <li>Empty, error, loading: Sub views that will be hidden and visible according to the state.</li>
 * <li>Data: Views that should be displayed when there is data. use {@link #setDataViewById(android.view.View, int)}
 * or {@link #setDataView(android.view.View)} to set it. If not set, this view will act as a FrameLayout.</li>
 * </ul>
 */
public class StatefulView extends FrameLayout {

    /**
     * An interface to notify when the action buttons have been clicked.
     */
    public interface OnActionClickListener {

        /**
         * Called when the action for an empty view has been clicked.
         */
        public void onEmptyActionClick(StatefulView v);

        /**
         * Called when the action for an error view has been clicked.
         */
        public void onErrorActionClick(StatefulView v);

    }

    /**
     * Default implementation for {@link StatefulView.OnActionClickListener} (empty methods).
     */
    public static class SimpleOnActionClickListener implements OnActionClickListener {

        @Override
        public void onEmptyActionClick(StatefulView v) {
        }

        @Override
        public void onErrorActionClick(StatefulView v) {
        }
    }

    /**
     * State in which the data view is shown.
     */
    private static final int STATE_DATA = 666;
    /**
     * State in which the empty view is shown.
     */
    private static final int STATE_EMPTY = 667;
    /**
     * State in which the error view is shown.
     */
    private static final int STATE_ERROR = 668;
    /**
     * State in which the loading view is shown.
     */
    private static final int STATE_LOADING = 669;

    /**
     * The action styles, indexed by the value of the style attributes.
     */
    private static final EmptyView.ActionViewStyle[] actionStyles = {
        EmptyView.ActionViewStyle.ACCENTED,
        EmptyView.ActionViewStyle.NEUTRAL
    };

    /**
     * Internal. Listener for clicks on the empty view button.
     */
    private final View.OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the empty and error states have an action; a click while loading or showing
            // data is ignored, as is any click when no listener is set.
            switch (state) {
            case STATE_EMPTY:
                if (onActionClickListener != null) {
                    onActionClickListener.onEmptyActionClick(StatefulView.this);
                }
                break;
            case STATE_ERROR:
                if (onActionClickListener != null) {
                    onActionClickListener.onErrorActionClick(StatefulView.this);
                }
                break;
            }
        }
    };
    /**
     * The view that displays the progress label.
     */
    private ProgressLabel progressLabel;
    /**
     * The empty view.
     */
    private EmptyView emptyView;
    /**
     * The stub of the progress label view.
     */
    private ViewStub progressLabelStub;
    /**
     * The stub of the empty view.
     */
    private ViewStub emptyViewStub;
    /**
     * The empty view title.
     */
    private CharSequence emptyTitle;
    /**
     * The empty view subtitle.
     */
    private CharSequence emptySubtitle;
    /**
     * The empty view action text.
     */
    private CharSequence emptyActionText;
    /**
     * The empty action view style.
     */
    private EmptyView.ActionViewStyle emptyActionStyle;
    /**
     * The empty image view resource.
     */
    private int emptyImageResource;
    /**
     * The error view title.
     */
    private CharSequence errorTitle;
    /**
     * The error view subtitle.
     */
    private CharSequence errorSubtitle;
    /**
     * The error view action text.
     */
    private CharSequence errorActionText;
    /**
     * The error action view style.
     */
    private EmptyView.ActionViewStyle errorActionStyle;
    /**
     * The error image view resource.
     */
    private int errorImageResource;
    /**
     * The loading text.
     */
    private CharSequence loadingText;
    /**
     * Is the empty link enabled.
     */
    private boolean emptyLinkEnabled;
    /**
     * Is the error link enabled.
     */
    private boolean errorLinkEnabled;
    /**
     * The custom view to show when in an empty state.
     */
    private View customEmptyView;
    /**
     * The custom view to show when in an error state.
     */
    private View customErrorView;
    /**
     * The custom view to show when in a loading state.
     */
    private View customLoadingView;
    /**
     * The view that is displayed when not empty, error or loading.
     */
    private View dataView;
    /**
     * The listener used to dispatch click events from the action button.
     */
    private OnActionClickListener onActionClickListener;
    /**
     * The current state.
     */
    private int state;

    /**
     * Create a new instance or a subclass.
     */
    public StatefulView(Context context, AttributeSet attrs) {
        // Passing the theme attribute lets a theme restyle every StatefulView without each layout
        // naming a style.
        this(context, attrs, R.attr.ctStatefulViewStyle);
    }

    /**
     * Resolve a string resource and returns null if the resource is 0.
     */
    private CharSequence resolveText(int resource) {
        // Zero is the resource id the styled attributes return when nothing is set, so it maps to
        // null and clears the text instead of throwing on lookup.
        return resource == 0 ? null : getContext().getString(resource);
    }

    /**
     * Update the view visibility according to the state and views availability.
     */
    private void updateViewVisibility(boolean emptyView, boolean errorView) {
        // Cleared when a custom empty view is set or a custom error view covers the error state;
        // the error branch sets it again when no custom error view covers the error state.
        boolean empty = true;

        // First toggle custom empty and error views, if any.
        if (emptyView) {
            if (customEmptyView != null) {
                customEmptyView.setVisibility(VISIBLE);
                empty = false;
            }
        } else if (customEmptyView != null) {
            customEmptyView.setVisibility(GONE);
            empty = false;
        }
        if (errorView) {
            if (customErrorView != null) {
                customErrorView.setVisibility(VISIBLE);
                empty = false;
            } else {
                empty = true;
            }
        } else if (customErrorView != null) {
            customErrorView.setVisibility(GONE);
        }

        // The shared empty view serves both the empty and the error state, so its content is
        // refilled from the fields of whichever state is current each time it is shown.
        if (empty) {
            if (!emptyView && !errorView) {
                // Hide the empty view
                if (this.emptyView != null) {
                    this.emptyView.setVisibility(GONE);
                }
            } else {
                // Inflate the stub if required
                if (this.emptyView == null) {
                    // The stub can be inflated only once; clearing it afterwards also marks that
                    // the empty view exists, which onConfigurationChanged relies on.
                    this.emptyView = (EmptyView) emptyViewStub.inflate();
                    emptyViewStub = null;
                }

                // Show the empty view
                boolean isEmpty = state == STATE_EMPTY;

                this.emptyView.setVisibility(View.VISIBLE);

                this.emptyView.setTitle(isEmpty ? emptyTitle : errorTitle);
                this.emptyView.setSubtitle(isEmpty ? emptySubtitle : errorSubtitle);
                this.emptyView.setActionText(isEmpty ? emptyActionText : errorActionText);
                this.emptyView.setActionViewStyle(isEmpty ? emptyActionStyle : errorActionStyle);
                this.emptyView.setImageResource(isEmpty ? emptyImageResource : errorImageResource);
                // The listener is set on every show because the empty view may have been replaced
                // by a new instance after a configuration change.
                this.emptyView.setOnActionClickListener(actionClickListener);
                this.emptyView.setLinkEnabled(isEmpty ? emptyLinkEnabled : errorLinkEnabled);
            }
        } else {
            if (this.emptyView != null) {
                this.emptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Update the view visibility according to the state.
     */
    private void updateForState() {
        // Every branch sets all four view groups, so this can be called at any time to bring the
        // children back in line with the state.
        switch (state) {
        case STATE_EMPTY:
            setVisibility(View.VISIBLE);
            setProgressLabelVisible(false);
            updateViewVisibility(true, false);
            if (dataView != null) {
                dataView.setVisibility(View.GONE);
            }
            break;
        case STATE_ERROR:
            setVisibility(View.VISIBLE);
            setProgressLabelVisible(false);
            updateViewVisibility(false, true);
            if (dataView != null) {
                dataView.setVisibility(View.GONE);
            }
            break;
        case STATE_LOADING:
            setVisibility(View.VISIBLE);
            setProgressLabelVisible(true);
            updateViewVisibility(false, false);
            if (dataView != null) {
                dataView.setVisibility(View.GONE);
            }
            break;
        default:
            // The data state hides this whole view and shows the data view, which therefore lives
            // outside this view; any unknown state value falls here too.
            setVisibility(View.GONE);
            setProgressLabelVisible(false);
            updateViewVisibility(false, false);
            if (dataView != null) {
                dataView.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Show or hide the progress label using its stub.
     */
    private void setProgressLabelVisible(boolean visible) {
        if (visible) {
            if (customLoadingView != null) {
                customLoadingView.setVisibility(VISIBLE);
            } else {
                if (progressLabel == null) {
                    // Inflated only the first time loading is shown, so a view that never loads
                    // never builds the progress label; the stub is dropped after its one allowed
                    // inflate.
                    progressLabel = (ProgressLabel) progressLabelStub.inflate();
                    progressLabelStub = null;
                }
                progressLabel.setVisibility(VISIBLE);
                // The text is pushed on every show because setLoadingText may have run before the
                // label existed.
                progressLabel.setText(loadingText);
            }
        } else if (customLoadingView != null) {
            customLoadingView.setVisibility(GONE);
        } else if (progressLabel != null) {
            progressLabel.setVisibility(GONE);
        }
    }

    /**
     * Default constructor.
     */
    public StatefulView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The array starts null so the finally block can tell whether obtainStyledAttributes
        // returned before recycling it.
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, StyleableAttrIds.StatefulView, defStyle, 0);

            // The indexes address StyleableAttrIds.StatefulView and must stay in step with the
            // order of that array.
            setEmptyTitle(a.getString(4));
            setEmptySubtitle(a.getString(3));
            setEmptyActionText(a.getString(1));
            setEmptyImageResource(a.getResourceId(2, 0));

            // A value of -1 means the attribute is absent and the style stays null; any other
            // value indexes actionStyles, so 0 is ACCENTED and 1 is NEUTRAL.
            int emptyStyleIndex = a.getInt(0, -1);
            if (emptyStyleIndex >= 0) {
                setEmptyActionStyle(actionStyles[emptyStyleIndex]);
            }

            setErrorTitle(a.getString(9));
            setErrorSubtitle(a.getString(8));
            setErrorActionText(a.getString(6));
            setErrorImageResource(a.getResourceId(7, 0));

            int errorStyleIndex = a.getInt(5, -1);
            if (errorStyleIndex >= 0) {
                setErrorActionStyle(actionStyles[errorStyleIndex]);
            }

            setLoadingText(a.getString(10));
            // The state is only stored here; it is applied once the stubs below are looked up,
            // since a non-data state inflates them.
            state = a.getInt(11, STATE_DATA);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        // The merge layout adds the stubs as direct children, so findViewById can reach them
        // straight after.
        LayoutInflater.from(context).inflate(R.layout.stateful_view_merge, this);

        emptyViewStub = (ViewStub) findViewById(R.id.empty_view);
        progressLabelStub = (ViewStub) findViewById(R.id.progress_label);
        updateForState();
    }

    /**
     * Find and set the data view using an id.
     */
    public void setDataViewById(View parent, int id) {
        setDataView(parent.findViewById(id));
    }

    /**
     * Get the custom view to show for an empty state.<br/>
     * No auto-magic is done for these kinds of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public View getCustomEmptyView() {
        return customEmptyView;
    }

    /**
     * Get the custom view to show for an error state.<br/>
     * No auto-magic is done for these kinds of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public View getCustomErrorView() {
        return customErrorView;
    }

    /**
     * Get the custom view to show for a loading state.<br/>
     * No auto-magic is done for these kinds of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public View getCustomLoadingView() {
        return customLoadingView;
    }

    /**
     * Get the data view.
     */
    public View getDataView() {
        return dataView;
    }

    /**
     * Get the current state, one of: {@link #STATE_EMPTY} {@link #STATE_ERROR} {@link #STATE_LOADING} or
     * {@link #STATE_DATA}.
     */
    public int getState() {
        return state;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reinflate the emptyview if necessary
        if (emptyViewStub == null) {
            // Only an empty view that was already inflated is rebuilt, so it picks up resources
            // for the new configuration. updateForState then fills it and shows or hides it for
            // the current state.
            removeView(emptyView);
            emptyView = (EmptyView) LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this, false);
            addView(emptyView);
            updateForState();
        }
    }

    /**
     * See {@link #setCustomEmptyView(android.view.View)}
     */
    public void setCustomEmptyView(int resId) {
        // Inflating with this as parent but without attaching gives the view this layout's
        // parameters, and leaves it free for the attach check in the setter.
        setCustomEmptyView(LayoutInflater.from(getContext()).inflate(resId, this, false));
    }

    /**
     * See {@link #setCustomErrorView(android.view.View)}
     */
    public void setCustomErrorView(int resId) {
        setCustomErrorView(LayoutInflater.from(getContext()).inflate(resId, this, false));
    }

    /**
     * See {@link #setCustomLoadingView(android.view.View)}
     */
    public void setCustomLoadingView(int resId) {
        setCustomLoadingView(LayoutInflater.from(getContext()).inflate(resId, this, false));
    }

    /**
     * Set the view to show for data. If the current state is not {@link #STATE_DATA}, the view will be hidden but
     * saved for later.
     */
    public void setDataView(View dataView) {
        // Ownership is not taken: the view is only shown or hidden, never added to or removed from
        // this layout.
        this.dataView = dataView;
        if (this.dataView != null) {
            if (state == STATE_DATA) {
                this.dataView.setVisibility(View.VISIBLE);
            } else {
                this.dataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the custom view to show for an empty state. This view will be added to this StatefulView if needed
     * and will be only visible during the {@link #STATE_EMPTY} state.<br/>
     * No auto-magic is done for these kind of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public void setCustomEmptyView(View customEmptyView) {
        // Setting the same view again returns early, so it is not removed and re-added.
        if (this.customEmptyView == customEmptyView) {
            return;
        }

        if (this.customEmptyView != null) {
            removeView(this.customEmptyView);
        }

        if (customEmptyView != null) {
            // A view that already has a parent is refused, since adding it a second time is not
            // allowed.
            if (customEmptyView.getParent() == null) {
                addView(customEmptyView);
            } else {
                throw new IllegalStateException("The given View is already attached to a ViewParent");
            }
        }

        this.customEmptyView = customEmptyView;
        // The view is stored before the refresh so updateForState sees it for the current state.
        updateForState();
    }

    /**
     * Set the custom view to show for an error state. This view will be added to this StatefulView if needed
     * and will be only visible during the {@link #STATE_ERROR} state.<br/>
     * No auto-magic is done for these kind of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public void setCustomErrorView(View customErrorView) {
        if (this.customErrorView == customErrorView) {
            return;
        }

        if (this.customErrorView != null) {
            removeView(this.customErrorView);
        }

        if (customErrorView != null) {
            if (customErrorView.getParent() == null) {
                // As with the custom empty view, the view must have no parent before it is added
                // here.
                addView(customErrorView);
            } else {
                throw new IllegalStateException("The given View is already attached to a ViewParent");
            }
        }

        this.customErrorView = customErrorView;
        updateForState();
    }

    /**
     * Set the custom view to show for a loading state. This view will be added to this StatefulView if needed
     * and will be only visible during the {@link #STATE_LOADING} state.<br/>
     * No auto-magic is done for these kind of views, it's up to you to properly handle {@link #setEnabled(boolean)}
     * if you need it.
     */
    public void setCustomLoadingView(View customLoadingView) {
        if (this.customLoadingView == customLoadingView) {
            return;
        }

        if (this.customLoadingView != null) {
            removeView(this.customLoadingView);
        }

        if (customLoadingView != null) {
            if (customLoadingView.getParent() == null) {
                // As with the custom empty view, the view must have no parent before it is added
                // here.
                addView(customLoadingView);
            } else {
                throw new IllegalStateException("The given View is already attached to a ViewParent");
            }
        }

        this.customLoadingView = customLoadingView;
        updateForState();
    }

    /**
     * Set the action view style for an empty state.
     */
    public void setEmptyActionStyle(EmptyView.ActionViewStyle emptyActionStyle) {
        this.emptyActionStyle = emptyActionStyle;
        // Values are only stored while the empty view is missing or showing another state;
        // updateViewVisibility applies them when the empty state is next shown.
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setActionViewStyle(emptyActionStyle);
        }
    }

    /**
     * Set the action text for an empty state. Note that the action will not be visible with an empty message.
     */
    public void setEmptyActionText(int actionText) {
        setEmptyActionText(resolveText(actionText));
    }

    /**
     * Set the action text for an empty state. Note that the action will not be visible with an empty message.
     */
    public void setEmptyActionText(CharSequence actionText) {
        emptyActionText = actionText;
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setActionText(actionText);
        }
    }

    /**
     * Set the image used for the empty state.
     */
    public void setEmptyImageResource(int imageResource) {
        emptyImageResource = imageResource;
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setImageResource(imageResource);
        }
    }

    /**
     * Set the subtitle for an empty state. See {@link #setEmptySubtitle(CharSequence)}.
     */
    public void setEmptySubtitle(int subtitle) {
        setEmptySubtitle(resolveText(subtitle));
    }

    /**
     * Set the subtitle for an empty state.
     */
    public void setEmptySubtitle(CharSequence subtitle) {
        emptySubtitle = subtitle;
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setSubtitle(subtitle);
        }
    }

    /**
     * Set the title for an empty state. See {@link #setEmptyTitle(CharSequence)}.
     */
    public void setEmptyTitle(int title) {
        setEmptyTitle(resolveText(title));
    }

    /**
     * Set the title for an empty state.
     */
    public void setEmptyTitle(CharSequence title) {
        emptyTitle = title;
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setTitle(title);
        }
    }

    /**
     * Custom views get the same enabled flag here, but anything inside them beyond the root is up
     * to the caller.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (emptyView != null) {
            emptyView.setEnabled(enabled);
        }
        if (progressLabel != null) {
            progressLabel.setEnabled(enabled);
        }

        if (customEmptyView != null) {
            customEmptyView.setEnabled(enabled);
        }
        if (customErrorView != null) {
            customErrorView.setEnabled(enabled);
        }
        if (customLoadingView != null) {
            customLoadingView.setEnabled(enabled);
        }
    }

    /**
     * See {@link #setEmptyActionStyle(com.raldatra.android.widget.EmptyView.ActionViewStyle)}
     */
    public void setErrorActionStyle(EmptyView.ActionViewStyle errorActionStyle) {
        this.errorActionStyle = errorActionStyle;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setActionViewStyle(errorActionStyle);
        }
    }

    /**
     * Set the action text for an error state. Note that the action will not be visible with an empty message.
     */
    public void setErrorActionText(int actionText) {
        setErrorActionText(resolveText(actionText));
    }

    /**
     * Set the action text for an error state. Note that the action will not be visible with an empty message.
     */
    public void setErrorActionText(CharSequence actionText) {
        errorActionText = actionText;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setActionText(actionText);
        }
    }

    /**
     * Set the image used for the error state.
     */
    public void setErrorImageResource(int imageResource) {
        errorImageResource = imageResource;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setImageResource(imageResource);
        }
    }

    /**
     * Set the subtitle for an error state. See {@link #setErrorSubtitle(CharSequence)}.
     */
    public void setErrorSubtitle(int subtitle) {
        setErrorSubtitle(resolveText(subtitle));
    }

    /**
     * Set the subtitle for an error state.
     */
    public void setErrorSubtitle(CharSequence subtitle) {
        errorSubtitle = subtitle;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setSubtitle(subtitle);
        }
    }

    /**
     * Set the title for an error state. See {@link #setErrorTitle(CharSequence)}.
     */
    public void setErrorTitle(int title) {
        setErrorTitle(resolveText(title));
    }

    /**
     * Set the title for an error state.
     */
    public void setErrorTitle(CharSequence title) {
        errorTitle = title;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setTitle(title);
        }
    }

    /**
     * Set whether the link for an empty state is enabled or not.
     */
    public void setIsEmptyLinkEnabled(boolean enabled) {
        // Both flags start false, so a false call before any true call changes nothing.
        if (emptyLinkEnabled == enabled) {
            return;
        }
        emptyLinkEnabled = enabled;
        if (STATE_EMPTY == state && emptyView != null) {
            emptyView.setLinkEnabled(enabled);
        }
    }

    /**
     * Set whether the link for an error state is enabled or not.
     */
    public void setIsErrorLinkEnabled(boolean enabled) {
        if (errorLinkEnabled == enabled) {
            return;
        }
        errorLinkEnabled = enabled;
        if (STATE_ERROR == state && emptyView != null) {
            emptyView.setLinkEnabled(enabled);
        }
    }

    /**
     * Set the loading text.
     */
    public void setLoadingText(int stringId) {
        setLoadingText(resolveText(stringId));
    }

    /**
     * Set the loading text.
     */
    public void setLoadingText(CharSequence text) {
        loadingText = text;

        // With no label yet, the text is kept and applied when the label is first inflated.
        if (progressLabel != null) {
            progressLabel.setText(text);
        }
    }

    /**
     * Set the listener that will be notified when the action button is clicked.
     */
    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * Set the current state. states can be: {@link #STATE_EMPTY} {@link #STATE_ERROR} {@link #STATE_LOADING} or
     * {@link #STATE_DATA}.
     */
    public void setState(int state) {
        // Repeating the current state skips the refresh.
        if (this.state == state) {
            return;
        }

        this.state = state;
        updateForState();
    }

}
