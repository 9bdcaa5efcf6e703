/*
 * Holds one table row as named string-valued columns in a map keyed by column name, plus a table
 * name, a random row key, a checked flag and an optional child collection. Typed setters and
 * getters convert to and from the stored strings, and the getters lowercase the name before
 * lookup. getKeyColumn picks the primary key that DataAccessBase and EntityCollection use to
 * address the row. Subclasses supply getInstance, which clone fills with this row's values.
 */
package net.calretor.framework.app.data.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * RecordEntity for DBManager
 * 
 *
 */

public abstract class Entity  implements Serializable{

	/**
	 * Stays null until setChilds or addChild assigns it.
	 */
	EntityCollection mChilds;

	protected HashMap<String, EntityColumn> _columnCollection = null;
	
	
	/**
	 * A random UUID per entity, independent of the column values; newIndex replaces it and setKey
	 * overwrites it.
	 */
	private String _rowIndex = "";
	
	protected String _tableName = "";
   
	
	protected boolean _isChecked = false;
	
	/**
     * Constructor
     */
	public Entity(String tableName){
		
		_columnCollection = new HashMap<String, EntityColumn>();
		
		//Create Unique String Index
		_rowIndex = UUID.randomUUID().toString();
		_tableName = tableName;
	}
	
	/**
     * Create New Index
     */
	public void newIndex(){
		_rowIndex = UUID.randomUUID().toString();
	}

	/**
     * Add Column
     */
    public void add(EntityColumn column) {
		// Stored under the name exactly as given, while get and the getters lowercase it, so a
		// column added as "Title" is not found by get("Title"); lowercase names keep both sides
		// matching. Adding the same name again replaces the earlier column.
		_columnCollection.put(column.getName(), column);
	}
    
	protected void add(String name, int type){
		
	   	//Add Column List
    	EntityColumn col = new EntityColumn();
		
		col.setName(name);
		col.setType(type);
		
		add(col);
	}
	
    
	protected void add(String name, int type, boolean pk ){
		
	   	//Add Column List
    	EntityColumn col = new EntityColumn();
		
		col.setName(name);
		col.setType(type);
		col.setPrimaryKey(pk);;
		
		add(col);
	}
	
	
	protected void add(String name, int type, int defVal ){
		
	   	//Add Column List
    	EntityColumn col = new EntityColumn();
		
		col.setName(name);
		col.setType(type);
		col.setValue(String.valueOf(defVal));;
		
		add(col);
	}
	

	public void setValue(String name, String value){
		EntityColumn col = this.get(name);
		if (col == null){
			col = new EntityColumn();
			// A column created here has the default string type, so getSqlParam will quote its
			// value.
			col.setName(name.toLowerCase());
			add(col);
		}
	     col.setValue(value);
	}
	
	


	
	
	public void setValue(String name, double value){
		setValue(name, Double.toString(value));
	}
	
	public void setValue(String name, Long value){
		setValue(name, Long.toString(value));

	}
	
	public void setValue(String name, int value){
		setValue(name, Integer.toString(value));

	}
	
	public void setBoolToIntValue(String name, boolean value){
		if (value){
			// Booleans stored this way read back with getIntToBoolValue; getBoolValue would give
			// false for "1", since Boolean.valueOf is true only for the text "true", in any case.
			setValue(name,Integer.toString(1) );
		}else{
			setValue(name,Integer.toString(0) );
		}
	}
    
    /**
     * Set Boolean Value
     * @param name
     * @param value
     */
	public void setValue(String name, boolean value){
		setValue(name,Boolean.toString(value) );
	}
	
	/**
     * Get Column
     * @param name
     * @return
     */
    public EntityColumn get(String name) {
	    return _columnCollection.get(name.toLowerCase());
	}
	
	/* get Value */
	public String getValue(String name){
		EntityColumn col = _columnCollection.get(name.toLowerCase());
		return col.getValue();
	}
	
	public Long getLongValue(String name){
		String s = _columnCollection.get(name.toLowerCase()).getValue();
		
		// A missing column throws NullPointerException; a null value reads as 0, and text that is
		// not a number throws NumberFormatException.
		return s == null ? 0l : Long.valueOf(s);
	}
	
	public int getIntValue(String name){
		String s = _columnCollection.get(name.toLowerCase()).getValue();
		
		return s == null ? 0 : Integer.valueOf(s);
	}
	
	public int getIntValue(String name, int defaultaValue){
		String s = _columnCollection.get(name.toLowerCase()).getValue();
		
	    return s == null ? defaultaValue : Integer.valueOf(s);
		
	}
	
	public boolean getBoolValue(String name){
		return  Boolean.valueOf(_columnCollection.get(name.toLowerCase()).getValue());
	}
	
	public boolean getIntToBoolValue(String name){
		
		String s  = _columnCollection.get(name.toLowerCase()).getValue();
		
		int val = 0;
		if (s!= null){
			val = Integer.valueOf(s);
		}
		
		// Any non-zero number counts as true, so "1" and "-1" both give true and null gives false.
		return val != 0;
	}
	
	
	public double getDoubleValue(String name){
		double result = 0.0;
		try{
			// The name is lowercased as in the other getters. A null value reads as 0.0; a missing
			// column or non-numeric text throws, as there.
			String s = _columnCollection.get(name.toLowerCase()).getValue();
			result = s == null ? 0.0 : Double.valueOf(s);
		}catch(Exception ex){
			throw ex;
		}
		
		
		return result;
	}
	

	
	
    public HashMap<String, EntityColumn> getEntity() {
		return _columnCollection;
	}
	
	

	/**
     * Get Columns
     * 
     * @return Columns
     */
    public Set<Map.Entry<String, EntityColumn>> getColumns() {
		return _columnCollection.entrySet();
		
	}
	
	
	/**
	 * get Row Index Key String
	 * @return
	 */
	public String getKey(){
		return _rowIndex;
	}
	
	public void setKey(String key){
		_rowIndex = key;
	}
	
	
	public void load(EntityColumn col){
		
		// Looked up by the passed column's name without lowercasing; a name absent from the map
		// throws NullPointerException.
		EntityColumn loadCol = _columnCollection.get(col.getName());
		
		col.setName(loadCol.getName());
		col.setValue(loadCol.getValue());
	} 
	
	
	public String getTableName(){
		return _tableName;
	}
	
	public Object getSqlParam(String keyName){
		return _columnCollection.get(keyName).getSqlParam();
	}

    /**
     * @return primary key column.
     */
    public EntityColumn getKeyColumn() {
        
        EntityColumn keyColumn = null;
        
        // HashMap order is unspecified, so with more than one primary-key column any of them may
        // come back; null means none is marked.
        for(Map.Entry<String, EntityColumn> col : _columnCollection.entrySet()){
            
            if (col.getValue().isPrimaryKey()){
                keyColumn = col.getValue();
                break;
            }
        }
                
        
        return keyColumn;
    }
    
    
   public abstract Entity getInstance();
    
    /**
     * Values are copied by name through setValue, so columns the new instance already defines keep
     * their type and key flag and only get the value; the row key is not copied by this method.
     */
    public Entity clone(){
    	Entity cols = getInstance();

        for (EntityColumn col : this._columnCollection.values()) {
            cols.setValue(col.getName(), col.getValue());
        }
        
        cols.setChecked(_isChecked);
        
        cols._tableName = this._tableName;
        
        return cols;
    }

    public void setChilds(EntityCollection subCollection) {
        mChilds = subCollection;
        
    }
    
    public EntityCollection getChilds() {
        return mChilds;
    }

    public void addChild( Entity entity) {
        if (mChilds == null){
            mChilds = new EntityCollection();
        }
        mChilds.add(entity);
        
    }


    
    public boolean hasCol(String col){
    	return this.get(col) != null;
    }
    
    
    public boolean isCheckd(){
    	return _isChecked;
    }
    
    public void setChecked(boolean bCheck){
    	_isChecked = bCheck;
    }
    
    
    public String toString(){
        String ret = super.toString();
        
        // "title" wins over "name"; without either the default Object text is returned.
        if (hasCol("title")){
            ret = this.getValue("title");
        }else  if (hasCol("name")){
            ret = this.getValue("name");
        }
        
        return ret;
    }
}
