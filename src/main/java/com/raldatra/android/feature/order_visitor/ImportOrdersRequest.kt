/*
 * Gson payload holding a list of ids, serialised under "ids".
 */
package com.raldatra.android.feature.order_visitor

import com.google.gson.annotations.SerializedName

public class ImportOrdersRequest(@field:SerializedName("ids")
                                  private val ids: List<String>)
