/*
 * Names another graph item by type and id, with equality on that pair and three independent flags
 * (visited, found, checked) that can be set but never cleared.
 */
package com.raldatra.android.sync.graph;

public final class GraphItemReference {

	public final String id;
	public final String type;

	private boolean visited;
	private boolean found;
	private boolean checked;

	public GraphItemReference(final String type, final String id) {
		// Calling getClass on a null id throws NullPointerException, so a reference can never be
		// created with a null id.
		id.getClass();
		this.type = type;
		this.id = id;
	}

	public void markFound() {
		this.found = true;
	}

	public void markVisited() {
		this.visited = true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void markChecked() {
		this.checked = true;
	}

	public boolean isFound() {
		return found;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || GraphItemReference.class != o.getClass()) return false;

		GraphItemReference that = (GraphItemReference) o;

		if (!id.equals(that.id)) return false;
		if (!type.equals(that.type)) return false;

		return true;
	}

	public boolean isVisited() {
		return visited;
	}

	@Override
	public int hashCode() {
		int result = id.hashCode();
		result = 31 * result + type.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "ItemReference{" +
			"id='" + id + '\'' +
			", type='" + type + '\'' +
			'}';
	}
}
