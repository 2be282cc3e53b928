/*
 * Holds a group's id and name. Its fields have no setters and no constructor, so they are filled
 * by reflection or stay null.
 */
package mobi.oblevex.app.beans;

public class GroupItrek {

	private String trek_id;
	private String trek_name;

	public String getName() {
		return trek_name;
	}



	/**
	 * id group from GroupItrek.trek_id
	 *
	 * @return trek_id
	 */
	public String getId() {
		return trek_id;
	}

	@Override
	public String toString() {
		// Returns an empty string instead of "null" when no name is set.
		return trek_name == null ? "" : trek_name;
	}
}
