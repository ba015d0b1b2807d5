/*
 * Empty class with no members.
 */
package com.raldatra.android.http.model.request;

class UpdatePassengerRequest$1 {}
