/*
 * Package-private Predicate subclass over BaseModel that adds no members.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.stream.Predicate;

class ModelList extends Predicate<BaseModel> {
}
