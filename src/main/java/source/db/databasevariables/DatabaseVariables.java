package source.db.databasevariables;

import source.db.systemvariables.SystemVariable;

/**
 * A key and value of the timetable database's own variables; the same shape as SystemVariable.
 */
public class DatabaseVariables extends SystemVariable {

	/**
	 * Behaves exactly as SystemVariable, including its int and date readings of the value.
	 */
	public DatabaseVariables(String key, String description) {
		super(key, description);
	}

}
