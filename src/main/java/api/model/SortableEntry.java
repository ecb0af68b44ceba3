/*
 * Holder with public fields, ordered only by sortOrder.
 */
package api.model;


public final class SortableEntry implements Comparable<Object> {

	public String title;

	public Integer sortOrder;

	public String packageId;

	public String description;

	public String url;

	public ApplicationTag versionType;

    /**
     * An argument that is not a SortableEntry throws ClassCastException, and a null sortOrder on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        return this.sortOrder.compareTo(((SortableEntry) o).sortOrder);
    }
}
