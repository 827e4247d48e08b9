/*
 * Stand-in for the host platform: a database table's metadata.
 */
package kd.bos.dataentity.metadata.database;

public class DbMetadataTable {
	private String name;
	private DbMetadataColumnCollection columns;

	public void setName(String name) {
		this.name = name;
	}

	public DbMetadataColumnCollection getColumns() {
		return columns;
	}

	public void setColumns(DbMetadataColumnCollection columns) {
		this.columns = columns;
	}
}
