/*
 * Node of the sync graph, identified by its type and id pair. equals and hashCode use only those
 * two fields, so items with the same pair count as equal in hash sets and maps. Each item keeps
 * sets of GraphItemReference for the items it points to and the items pointing to it. It also
 * holds progress flags that callers set through the mark methods; apart from deleted, these flags
 * only ever go from false to true.
 */
package com.raldatra.android.sync.graph;

import com.raldatra.android.util.ObjectUtils;

import java.util.HashSet;
import java.util.Set;

public final class GraphItem {
	public final String id;
	public final String type;

	/**
	 * With HashSet storage, a reference equal in type and id to one already held is not added, and
	 * the held object keeps its own visited, found and checked flags.
	 */
	final Set<GraphItemReference> foreignKeys = new HashSet<GraphItemReference>();
	final Set<GraphItemReference> referencedBy = new HashSet<GraphItemReference>();

	private boolean created = false;
	private boolean updated = false;
	private boolean synced = false;
	private boolean deleted = false;
	private boolean resolved;

	public GraphItem(final String type, final String id) {
		this.type = type;
		this.id = ObjectUtils.checkNotNullObject(id);
	}

	void addForeignKey(GraphItemReference foreignKey) {
		foreignKeys.add(foreignKey);
	}

	void addReferencedBy(GraphItemReference referencedBy) {
		this.referencedBy.add(referencedBy);
	}

	/**
	 * Needs synced plus at least one of created or updated; an item marked only synced, for
	 * example, is not ready.
	 */
	public boolean isReady() {
		return (created || updated) && synced;
	}

	/**
	 * Returns true as soon as one foreign key is unvisited; with no foreign keys it returns false.
	 */
	public boolean hasUnfinishedForeignKey() {
		for (GraphItemReference foreignKey : foreignKeys) {
			if (!foreignKey.isVisited()) {
				return true;
			}
		}

		return false;
	}

	public boolean isResolved() {
		return resolved;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || GraphItem.class != o.getClass()) return false;

		GraphItem graphItem = (GraphItem) o;

		if (!id.equals(graphItem.id)) return false;
		if (!type.equals(graphItem.type)) return false;

		return true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	boolean hasUnfinishedReference() {
		for (GraphItemReference referenceItem : referencedBy) {
			if (!referenceItem.isVisited()) {
				return true;
			}
		}

		return false;
	}

	public void markResolved() {
		resolved = true;
	}

	@Override
	public int hashCode() {
		int result = type.hashCode();
		result = 31 * result + id.hashCode();
		return result;
	}

	public void markCreated() {
		created = true;
	}

	public void markUpdated() {
		updated = true;
	}

	public void markSynced() {
		synced = true;
	}

	public void setDeleted(final boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isCreated() {
		return created;
	}

	public boolean isUpdated() {
		return updated;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Item");
		sb.append("{type='").append(type).append('\'');
		sb.append(", id='").append(id).append('\'');
		sb.append(", foreignKeys=").append(foreignKeys);
		sb.append(", referencedBy=").append(referencedBy);
		sb.append('}');
		return sb.toString();
	}
}
