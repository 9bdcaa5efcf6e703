package net.calretor.framework.app.data.entity;

import android.database.DatabaseUtils;

import java.io.Serializable;

/**
 * DB Entity for DBManager
 * 
 *  
 */

public class EntityColumn implements Cloneable, Serializable {

	 private String _alias = "";
	public void setAlias(String name) {
		_alias = name;
	}


	//Column Name
	private String _name = "";
	
	//Column Value
	private String _value = null;
	
	/**
	 * Column Type
	 * 
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_REAL = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_BLOB = 5;
	public static final int TYPE_LONG= 6;
	
	//Column Type {String,Integer,Real,DateTime,Boolean,blob,Long}
	private int _type = TYPE_STRING;
	
	
	//Set True, this Column is Primary Key of DB Table.
	private boolean _isPrimaryKey = false;


	public EntityColumn () {}


	public EntityColumn (String name, String value, int type) {
		_name = name;
		_value = value;
		_type = type;
	}
	
	/**
	 * SQL String Parameter
	 * 
	 * @return the value, SQL-escaped and quoted unless the column is numeric
	 */
	public  String getSqlParam(){
		
		
		String str = this._value;
		String separator = "";
		
		// Integer, real and long values and null are inserted bare, so null gives SQL null. Every
		// other value goes through sqlEscapeString, which adds the single quotes and doubles inner
		// ones: O'Neil becomes 'O''Neil'. separator stays empty because the quoting comes from there.
		if ( str != null && _type != TYPE_INTEGER && _type != TYPE_REAL && _type != TYPE_LONG) {
			str = DatabaseUtils.sqlEscapeString(str);
			separator = "";
		}
		
		return separator + str + separator;
	}


	/**
	 * @return the _name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @param name the _name to set
	 */
	public void setName(String name) {
		this._name = name;
	}

	/**
	 * @return the _value
	 */
	public String getValue() {
		return _value;
	}


	public void setValue(String value) {
		_value= value;
	}

	/**
	 * @return the _type
	 */
	public int getType() {
		return _type;
	}


	public void setType(int type) {
		_type= type;
	}
	

	/**
	 * @return the primary key flag
	 */
	public boolean isPrimaryKey() {
		return _isPrimaryKey;
	}


	public void setPrimaryKey(boolean isPrimaryKey) {
		_isPrimaryKey= isPrimaryKey;
	}

	/** {@inheritDoc} */
	public EntityColumn clone() {
		EntityColumn column = null;
		try {
			// A field-by-field copy. The fields are String, int and boolean, so the copy shares no
			// mutable state. The exception cannot occur because the class implements Cloneable.
			column = (EntityColumn) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return column;
	}


	public String getAliasName() {
		
		// An empty alias falls back to the column name.
		return this._alias.equals("") ? this.getName() : this._alias;
	}


	
	

}
