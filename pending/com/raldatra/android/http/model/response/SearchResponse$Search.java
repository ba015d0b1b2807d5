/*
 * Holds a search's stations, outward and return dates, folder ids, outward folder id and messages.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Message;
import com.raldatra.android.util.Moment;

public class SearchResponse$Search {
    public String arrivalStationId;
    public Moment departureDate;
    public String departureStationId;
    public String[] folderIds;
    public String id;
    public Message[] messages;
    public String outwardFolderId;
    public Moment returnDate;
}
