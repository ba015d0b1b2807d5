/*
 * Response model carrying a list of Godchild entries.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Godchild;

import java.util.List;

public final class GodchildrenResponse extends ApiResponse {
    public List<Godchild> godchildren;
}
