/*
 * Builds the seat map POST call for one train segment of a folder. It sends the search, the
 * folder, the lowercased direction, the segment digest and the comfort class, plus options for
 * every segment in the folder's itinerary. The returned Call is not executed here.
 */
package com.raldatra.android.seatmap.network

import com.raldatra.android.http.model.Extra
import com.raldatra.android.http.model.Folder
import com.raldatra.android.http.model.TrainSegment
import com.raldatra.android.http.services.ApiServices
import com.raldatra.android.model.TripRepository
import com.raldatra.android.seatmap.SeatMapResponse
import com.raldatra.android.seatmap.network.request.SeatMapData
import com.raldatra.android.seatmap.network.request.SeatMapOptionsSegmentData
import com.raldatra.android.seatmap.network.request.SeatMapRequest
import retrofit2.Call
import java.util.Locale

/**
 * Helps getting the right Call<SeatMapResponse> object depending on what to show in the seat map
 */
class SeatMapRequestFactory {

  fun createSeatMapCall(
      api: ApiServices,
      search: TripRepository,
      segment: TrainSegment,
      folder: Folder,
      selectedComfortClassName: String): Call<SeatMapResponse> {
    val searchId = search.meta.id
    val folderId = folder.id
    val direction = folder.direction.name.lowercase(Locale.ROOT)
    val segmentDigest = segment.digest
    val options = HashMap<String, SeatMapOptionsSegmentData>()
    // A null searchId, folderId or segmentDigest makes !! throw a NullPointerException before any
    // call is built.
    val seatMapData = SeatMapData(
        searchId!!, folderId!!, direction, segmentDigest!!, selectedComfortClassName, options)
    val seatMapRequest = SeatMapRequest(seatMapData)
    val segments = ArrayList<TrainSegment>()
    search.getStations(search.getItinerary(folderId).tripIds).forEach { trip ->
      segments.addAll(search.getJourneysByIds(trip.segmentIds))
    }
    segments.forEach { currentSegment ->
      val quote = search.getQuote(currentSegment)
      val extrasSelection = quote.extrasSelection
      val selectedExtrasMap = HashMap<String, Int>()
      // Only the segment matching the selected digest gets extras: seat selection codes are
      // skipped and every other code maps to 1. All other segments send an empty map.
      if (currentSegment.digest == segmentDigest && extrasSelection != null) {
        extrasSelection.keys.forEach { code ->
          if (!Extra.isSeatSelectionCode(code)) {
            selectedExtrasMap.put(code!!, 1)
          }
        }
      }
      // Entries are keyed by segment id, so a repeated segment overwrites its earlier entry.
      seatMapRequest.data.options[currentSegment.id] =
          SeatMapOptionsSegmentData(quote.segmentId, selectedExtrasMap)
    }
    return api.fetchSeatMap(seatMapRequest)
  }
}
