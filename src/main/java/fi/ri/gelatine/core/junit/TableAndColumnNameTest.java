/*
 * Checks every table mapped in the Hibernate configuration, and each of its columns, for names
 * longer than 30 characters or containing lower-case letters. Problems are gathered into one
 * buffer and reported as a single failure at the end.
 */
package fi.ri.gelatine.core.junit;

import java.util.Iterator;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

public class TableAndColumnNameTest extends SpringHibernateIntegrationTestCase {


	private static final int MAX_TABLE_NAME_LENGTH = 30;
	private static final int MAX_COLUMN_NAME_LENGTH = 30;

	/**
	 * Fixes the JUnit test name so that only this method runs.
	 */
	public TableAndColumnNameTest() {
		setName("testTableAndColumnNameValidity");
	}

	public void testTableAndColumnNameValidity() throws Exception {

		StringBuffer errors = new StringBuffer();

		Configuration configuration = getFactory().getConfiguration();

		Iterator tableMappings = configuration.getTableMappings();
		while (tableMappings.hasNext()) {
			Table table = (Table) tableMappings.next();

			checkTableName(errors, table);

			Iterator columnMappings = table.getColumnIterator();
			while (columnMappings.hasNext()) {

				Column column = (Column) columnMappings.next();

				checkColumnName(errors, table, column);
			}

		}

        if (errors.length() > 0) {
			errors.insert(0, "The following table/column name length checks failed:\n");
			fail(errors.toString());
        }
	}

	private void checkTableName(StringBuffer errors, Table table) {
		// The limit is inclusive: a 30-character name passes, and a 31-character one fails.
		if (table.getName().length() > MAX_TABLE_NAME_LENGTH) {
			errors.append("Table name '" + table.getName() + "' exceeds the limit of " + MAX_TABLE_NAME_LENGTH);
			errors.append("\n");
		}
		// One line is added per lower-case character, so the name Users adds four identical lines.
		for (int i = 0; i<table.getName().length(); i++) {
			if (Character.isLowerCase(table.getName().charAt(i))) {
				errors.append("Table name '" + table.getName() + "' contains lower case characters.");
				errors.append("\n");
			}
		}
	}

	private void checkColumnName(StringBuffer errors, Table table, Column column) {
		// Messages name the column as table.column so that columns of different tables can be told
		// apart.
		String tableAndColumnName = table.getName() + "." + column.getName();
		if (column.getName().length() > MAX_COLUMN_NAME_LENGTH) {
			errors.append("Column name '" + tableAndColumnName + "' exceeds the limit of " + MAX_COLUMN_NAME_LENGTH);
			errors.append("\n");
		}
		// As for tables, each lower-case character adds a line.
		for (int i = 0; i<column.getName().length(); i++) {
			if (Character.isLowerCase(column.getName().charAt(i))) {
				errors.append("Column name '" + tableAndColumnName + "' contains lower case characters.");
				errors.append("\n");
			}
		}
    }

}
