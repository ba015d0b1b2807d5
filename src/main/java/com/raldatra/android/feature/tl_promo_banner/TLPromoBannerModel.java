/*
 * Immutable description of a promo banner with four button slots, numbered 0 to 3, plus a
 * background image file name. Each slot holds label text, an action string, text and background
 * colours and a link flag. The presenter shows a slot only when its text is non-blank and not
 * "null", and runs its action on tap. Instances are made through the 21-argument constructor,
 * which the parcel reader uses, or through Builder.
 */
package com.raldatra.android.feature.tl_promo_banner;

import org.parceler.Parcel;

@Parcel
public class TLPromoBannerModel {

    /**
     * Button labels; null, empty or the text "null" in any case keeps that button hidden.
     */
    public final String button0text;
    public final String button1text;
    public final String button2text;
    public final String button3text;
    /**
     * Passed to the tracker's runAction on tap; a null action makes the tap do nothing.
     */
    public final String button0action;
    public final String button1action;
    public final String button2action;
    public final String button3action;
    /**
     * Text colours as colour ints. -1 keeps the layout's colour, and link buttons ignore these
     * values.
     */
    public final int button0textColor;
    public final int button1textColor;
    public final int button2textColor;
    public final int button3textColor;
    /**
     * Background colours follow the same -1 rule and are also ignored for link buttons.
     */
    public final int button0BackgroundColor;
    public final int button1BackgroundColor;
    public final int button2BackgroundColor;
    public final int button3BackgroundColor;
    /**
     * Looked up through the tracker's getImage; a null or unresolved name dismisses the banner
     * before any button is shown.
     */
    public final String backgroundImageFileName;
    /**
     * True renders the slot as an underlined link and keeps the banner open after its action runs;
     * false shows a filled button that closes the banner.
     */
    public final boolean button0isLink;
    public final boolean button1isLink;
    public final boolean button2isLink;
    public final boolean button3isLink;

    /**
     * Parameter order is the parcel field order, so reordering here requires the same change in
     * the parcel reader.
     */
    public TLPromoBannerModel(
            final String button0text,
            final String button1text,
            final String button2text,
            final String button3text,
            final String button0action,
            final String button1action,
            final String button2action,
            final String button3action,
            final int button0textColor,
            final int button1textColor,
            final int button2textColor,
            final int button3textColor,
            final int button0BackgroundColor,
            final int button1BackgroundColor,
            final int button2BackgroundColor,
            final int button3BackgroundColor,
            final String backgroundImageFileName,
            final boolean button0isLink,
            final boolean button1isLink,
            final boolean button2isLink,
            final boolean button3isLink) {
        this.button0text = button0text;
        this.button1text = button1text;
        this.button2text = button2text;
        this.button3text = button3text;
        this.button0action = button0action;
        this.button1action = button1action;
        this.button2action = button2action;
        this.button3action = button3action;
        this.button0textColor = button0textColor;
        this.button1textColor = button1textColor;
        this.button2textColor = button2textColor;
        this.button3textColor = button3textColor;
        this.button0BackgroundColor = button0BackgroundColor;
        this.button1BackgroundColor = button1BackgroundColor;
        this.button2BackgroundColor = button2BackgroundColor;
        this.button3BackgroundColor = button3BackgroundColor;
        this.backgroundImageFileName = backgroundImageFileName;
        this.button0isLink = button0isLink;
        this.button1isLink = button1isLink;
        this.button2isLink = button2isLink;
        this.button3isLink = button3isLink;
    }

    /**
     * Copies the builder's current values; only build calls it.
     */
    private TLPromoBannerModel(Builder builder) {
        button0text = builder.button0text;
        button1text = builder.button1text;
        button2text = builder.button2text;
        button3text = builder.button3text;
        button0action = builder.button0action;
        button1action = builder.button1action;
        button2action = builder.button2action;
        button3action = builder.button3action;
        button0textColor = builder.button0textColor;
        button1textColor = builder.button1textColor;
        button2textColor = builder.button2textColor;
        button3textColor = builder.button3textColor;
        button0BackgroundColor = builder.button0BackgroundColor;
        button1BackgroundColor = builder.button1BackgroundColor;
        button2BackgroundColor = builder.button2BackgroundColor;
        button3BackgroundColor = builder.button3BackgroundColor;
        backgroundImageFileName = builder.backgroundImageFileName;
        button0isLink = builder.button0isLink;
        button1isLink = builder.button1isLink;
        button2isLink = builder.button2isLink;
        button3isLink = builder.button3isLink;
    }

    /**
     * Entry point to Builder, whose constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable staging object in which unset strings stay null, ints 0 and flags false. An unset
     * colour is 0, not the -1 keep value, so the activity applies colour 0 instead of the layout's
     * colour.
     */
    public static final class Builder {
        private String button0text;
        private String button1text;
        private String button2text;
        private String button3text;
        private String button0action;
        private String button1action;
        private String button2action;
        private String button3action;
        private int button0textColor;
        private int button1textColor;
        private int button2textColor;
        private int button3textColor;
        private int button0BackgroundColor;
        private int button1BackgroundColor;
        private int button2BackgroundColor;
        private int button3BackgroundColor;
        private String backgroundImageFileName;
        private boolean button0isLink;
        private boolean button1isLink;
        private boolean button2isLink;
        private boolean button3isLink;

        private Builder() {
        }

        /**
         * Each setter stores the value without checks and returns this for chaining.
         */
        public Builder setButton0text(String val) {
            button0text = val;
            return this;
        }

        public Builder setButton1text(String val) {
            button1text = val;
            return this;
        }

        public Builder setButton2text(String val) {
            button2text = val;
            return this;
        }

        public Builder setButton3text(String val) {
            button3text = val;
            return this;
        }

        /**
         * Action strings are handed to the tracker unchanged.
         */
        public Builder setButton0action(String val) {
            button0action = val;
            return this;
        }

        public Builder setButton1action(String val) {
            button1action = val;
            return this;
        }

        public Builder setButton2action(String val) {
            button2action = val;
            return this;
        }

        public Builder setButton3action(String val) {
            button3action = val;
            return this;
        }

        /**
         * Colour setters take colour ints; pass -1 to keep the layout's colour.
         */
        public Builder setButton0textColor(int val) {
            button0textColor = val;
            return this;
        }

        public Builder setButton1textColor(int val) {
            button1textColor = val;
            return this;
        }

        public Builder setButton2textColor(int val) {
            button2textColor = val;
            return this;
        }

        public Builder setButton3textColor(int val) {
            button3textColor = val;
            return this;
        }

        /**
         * The same -1 rule applies to background colours.
         */
        public Builder setButton0BackgroundColor(int val) {
            button0BackgroundColor = val;
            return this;
        }

        public Builder setButton1BackgroundColor(int val) {
            button1BackgroundColor = val;
            return this;
        }

        public Builder setButton2BackgroundColor(int val) {
            button2BackgroundColor = val;
            return this;
        }

        public Builder setButton3BackgroundColor(int val) {
            button3BackgroundColor = val;
            return this;
        }

        /**
         * Without a file name the presenter dismisses the banner at once.
         */
        public Builder setBackgroundImageFileName(String val) {
            backgroundImageFileName = val;
            return this;
        }

        /**
         * Chooses link styling and keep-open behaviour for slot 0.
         */
        public Builder setButton0isLink(boolean val) {
            button0isLink = val;
            return this;
        }

        public Builder setButton1isLink(boolean val) {
            button1isLink = val;
            return this;
        }

        public Builder setButton2isLink(boolean val) {
            button2isLink = val;
            return this;
        }

        public Builder setButton3isLink(boolean val) {
            button3isLink = val;
            return this;
        }

        /**
         * Each call returns a new model from the current values, so one builder can produce
         * several models.
         */
        public TLPromoBannerModel build() {
            return new TLPromoBannerModel(this);
        }
    }
}
