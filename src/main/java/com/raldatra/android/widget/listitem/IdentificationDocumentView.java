/*
 * Shows one identification document row with its label and, optionally, the traveller it belongs
 * to. create inflates the row from its layout without attaching it to the parent. onFinishInflate
 * caches the two text views, then create fills them through setData. DocumentData carries the
 * document and the optional traveller, and compares by value.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.DocumentTypeLabel;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.widget.TextViewHelper;

public final class IdentificationDocumentView extends LinearLayout {

    private TextView labelView;
    private TextView travellerNameView;

    public IdentificationDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view to parent.
     */
    public static IdentificationDocumentView create(Context context, ViewGroup parent, DocumentData documentData) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        final IdentificationDocumentView instance = (IdentificationDocumentView) inflater.inflate(R.layout.list_item_identification_document, parent, false);
        instance.setData(documentData);

        return instance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setData and setEnabled use these fields, so both depend on inflation having finished.
        labelView = findViewById(R.id.identification_document_label);
        travellerNameView = findViewById(R.id.traveller_name);
    }

    /**
     * The document must be non-null because its label is read directly. A missing traveller passes
     * null to setTextOrHide.
     */
    public void setData(DocumentData documentData) {
        labelView.setText(documentData.document.label);

        TextViewHelper.setTextOrHide(travellerNameView, documentData.traveller != null ? documentData.traveller.getFullName() : null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelView.setEnabled(enabled);
        travellerNameView.setEnabled(enabled);
    }

    public static final class DocumentData {

        public final DocumentTypeLabel document;
        public final Traveller traveller;

        /**
         * Creates data for a document that has no traveller.
         */
        public DocumentData(DocumentTypeLabel document) {
            this(document, null);
        }

        public DocumentData(DocumentTypeLabel document, Traveller traveller) {
            this.document = document;
            this.traveller = traveller;
        }

        /**
         * Two instances are equal when they are the same class and both fields match, with null
         * equal only to null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DocumentData data = (DocumentData) o;

            if (document != null ? !document.equals(data.document) : data.document != null) {
                return false;
            }
            return traveller != null ? traveller.equals(data.traveller) : data.traveller == null;

        }

        /**
         * Combines the two field hashes with the multiplier 31 and uses 0 for null, matching
         * equals; when both fields are null the result is 0.
         */
        @Override
        public int hashCode() {
            int result = document != null ? document.hashCode() : 0;
            result = 31 * result + (traveller != null ? traveller.hashCode() : 0);
            return result;
        }
    }
}
