/*
 * Builds the issues GraphDiffer collects. Each factory pairs the element at fault (a graph item, a
 * model or a whole list) with a reason, wrapped as either an ErrorIssue or a WarningIssue.
 */
package com.raldatra.android.sync.graph;

import com.raldatra.android.http.model.BaseModel;
import com.raldatra.android.util.stream.Predicate;

import java.util.List;

/**
 * Contains all issues on the diff tool.
 */
public class GraphIssues {

    /**
     * The only factory here that yields an ErrorIssue, and so the only one whose results make
     * GraphDiffer.hasErrors() true.
     */
    public static Issue<GraphItem> error(GraphItem item, String reason) {
        return new ErrorIssue<>(item, reason);
    }

    public static Issue<BaseModel> warning(BaseModel model, String reason) {
        return new WarningIssue<>(model, reason);
    }

    public static Issue<GraphItem> itemWarning(GraphItem item, String reason) {
        return new WarningIssue<>(item, reason);
    }

    /**
     * Used when a whole list is at fault, for example a null entry inside it. toString then prints
     * the entire list.
     */
    public static <T extends BaseModel> Issue<List<T>> listWarning(List<T> items, String reason) {
        return new WarningIssue<>(items, reason);
    }

    public static class Issue<T> {

        /**
         * Tests the issue's class, so any ErrorIssue subclass counts as an error and a
         * WarningIssue never does.
         */
        public final static Predicate<Issue> ERROR_FILTER = new Predicate<Issue>() {
            @Override
            public boolean test(Issue issue) {
                return issue instanceof ErrorIssue;
            }
        };

        /**
         * Typed by its factory as a GraphItem, a BaseModel or a List of models.
         */
        protected final T element;
        protected final String reason;

        protected Issue(T element, String reason) {
            this.element = element;
            this.reason = reason;
        }

        @Override
        public String toString() {
            // The three toString forms differ only in their leading word: Issue, Error or Warning.
            return "Issue{" +
                    "mElementInError=" + element +
                    ", mReason='" + reason + '\'' +
                    '}';
        }
    }

    public static class ErrorIssue<T> extends Issue<T> {

        protected ErrorIssue(T element, String reason) {
            super(element, reason);
        }

        @Override
        public String toString() {
            return "Error{" +
                    "mElementInError=" + element +
                    ", mReason='" + reason + '\'' +
                    '}';
        }
    }

    public static class WarningIssue<T> extends Issue<T> {

        protected WarningIssue(T element, String reason) {
            super(element, reason);
        }

        @Override
        public String toString() {
            return "Warning{" +
                    "mElementInError=" + element +
                    ", mReason='" + reason + '\'' +
                    '}';
        }
    }
}
