package com.raldatra.android.sync.graph;

import com.raldatra.android.sync.graph.GraphIssues.Issue;

import java.util.List;

/**
 * A {@link java.lang.Exception} that comes with some issues when diffing remote graph and local graph.
 */
public class GraphDiffException extends RuntimeException {

    private final List<Issue> issues;

    /**
     * The message is built from issues.toString(), so passing a null list throws at construction.
     */
    public GraphDiffException(List<Issue> issues) {
        super(issues.toString());
        this.issues = issues;
    }
}
