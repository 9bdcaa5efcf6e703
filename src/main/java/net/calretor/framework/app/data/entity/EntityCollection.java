/*
 * Keeps Entity rows in insertion order in a LinkedHashMap keyed by string, usually the row's
 * primary-key value. Rows arrive through add or parse and come out by key, by position, or as
 * lists and arrays of one column. copy, reverse and merge build new collections, and copy and
 * merge clone each row.
 */
package net.calretor.framework.app.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calretor.framework.io.LogWriter;

/**
 * Linq to Sql DataHolder Class
 *
 */

public class EntityCollection implements Serializable {

    private static final long serialVersionUID = -1607017904428281580L;

    /** LINQ to SQL: Row's Collection */
    public LinkedHashMap<String, Entity> _rowList = null;

    /**
     * Constructor
     */
    public EntityCollection() {
        _rowList = new LinkedHashMap<String, Entity>();
    }

    /**
     * Add Row's Collection
     */
    public void add(Entity itemCols) {

        String key;
        // getKeyColumn must find a primary-key column, else this throws NullPointerException.
        key = itemCols.getKeyColumn().getValue();

        // Rows without a primary key value get a generated key
        if (key == null || key.equals("")) {
            // Increment Index
            int iBase = _rowList.size();
            iBase++;
            // Unique Key
            key = UUID.randomUUID().toString();
        }
        // An existing key is replaced in place, since a LinkedHashMap keeps the first insertion's
        // position. Rows given a generated key cannot later be found by key or by remove, because
        // that key is not stored on the entity.
        _rowList.put(key, itemCols);
    }
    
    

    public void remove(Entity entity) {
        // Removes by the current key value, so it misses rows filed under a generated key or under
        // a value changed since.
        _rowList.remove(entity.getKeyColumn().getValue());
    }

    /**
     * Add Child's Collection
     */
    public void add(String key, Entity itemCols) {
        _rowList.put(key, itemCols);
    }

    /**
     * Get Row's Collection
     * 
     * @param key
     * @return
     */
    public Entity get(String key) {
        return _rowList.get(key);
    }
    
    
    public Entity get(int index) {
        // Walks the map from the start, so each call costs up to index steps; an index past the
        // end returns null.
        int count = 0;
        
        Entity result = null;
        
        try{
            for (Map.Entry<String, Entity> col :_rowList.entrySet()){
                if (count == index){
                    result = col.getValue();
                    break;
                }
                count++;
            }
            
        }catch(Exception ex){
            LogWriter.error(ex);
        }
        return result;
    }
    

    /**
     * Clear Row's Collection
     */
    public void clear() {
        _rowList.clear();
    }

    /**
     * Get Rows counts
     * 
     * @return
     */
    public int count() {
        // count and containRow treat a null map as empty.
        return _rowList == null ? 0 : _rowList.size();
    }

    public boolean containRow(String rowname) {

        return _rowList == null ? false : _rowList.containsKey(rowname);
    }

    /**
     * Get All Rows Data
     */
    public Set<Map.Entry<String, Entity>> getRowCollection() {
        return _rowList.entrySet();
    }

    public void add(EntityCollection result) {

        for (Map.Entry<String, Entity> entity : result.getRowCollection()) {
            String key = entity.getKey();
            Entity value = entity.getValue();
            // Entries keep their keys, so a key already present here is overwritten by the
            // incoming row.
            this._rowList.put(key, value);
        }
    }

    public List<Entity> toList() {
        Collection<Entity> values = _rowList.values();

        Entity[] a = new Entity[0];
        Entity[] data = values.toArray(a);
        
        // Arrays.asList gives a fixed-size list over a new array: set works, add and remove throw,
        // and later changes to the collection are not reflected.
        return Arrays.asList(data);
    }
    
    
    public List<String> toListString(String colName) {
        Collection<Entity> values = _rowList.values();
        
        List<String> resultList = new ArrayList<String>();
        
        for(Entity row : values){
            // Entity.getValue throws NullPointerException for a row lacking colName.
            resultList.add(row.getValue(colName));
        }
        
        return resultList;
    }
    
    

    public void parse(List<Entity> list) {
        if (list != null) {

            for (Entity l : list) {
                this.add(l);
            }
        }

    }
    
    
    
    
    public String[] parseArray(String key) {
        List<Entity> list = toList();
        
        
        // An empty collection gives null rather than an empty array.
        if (list.size() < 1){
            return null;
        }
        List<String> childList = new ArrayList<String>();
        
        for(Entity item : list){
            childList.add(item.getValue(key)); // Name
            
        }
        
        return childList.toArray(new String[0]);
    }
    
    
    public String getNames(String colName, int limit){
        
        String splitter = ",";
        StringBuilder names = new StringBuilder();
        
        int cnt =0;
        for(Map.Entry<String, Entity> entry : this.getRowCollection()){
            
            // The check runs before appending, so up to limit names are joined. With limit 2 and
            // five rows, the result is "a,b".
            if (cnt >= limit){
                break;
            }
            
            if (names.length() > 0 ){
                names.append(splitter);
            }
            
            Entity entity = entry.getValue();
            names.append(entity.getValue(colName));
            
            cnt++;
            
        }
       
        return names.toString();
    }
    
    
    public  EntityCollection reverse(){
        EntityCollection result = new EntityCollection();
        
        int max = this.getRowCollection().size();
        
        for (int i = max-1; i >= 0; i--){
            // Results are keyed by each entity's row key from getKey, not by the keys of this
            // collection, so get with the old key fails on the result.
            Entity entity = this.get(i);
            String key = entity.getKey();
            result.add(key, entity);
        }
        
        return result;
    }
   
    public EntityCollection copy(){
        
        EntityCollection result;
        
        // An empty collection copies to null; otherwise each row is cloned and filed under its old
        // key.
        if (this.count() < 1){
            result = null;
        } else{
            result = new EntityCollection();
            for (Map.Entry<String, Entity> entry : this.getRowCollection()){
                String key = entry.getKey();
                Entity value = entry.getValue().clone();
                result.add(key, value);
            }
        }
        return result;
    }
    
    // pretty lame merge method
    public static EntityCollection merge(EntityCollection col1, EntityCollection col2){
        EntityCollection result = new EntityCollection();
        
        // Null and empty inputs count as absent; with both absent the result is null.
        if ((col1 == null || col1.count() < 1) && (col2 == null || col2.count() < 1) ){
            result = null;
        }else if((col1 != null && col1.count() >= 1) && (col2 != null && col2.count() >= 1)){
            result = col1.copy();
            
            final EntityCollection copyTmp = col2.copy();
            // col2's rows replace col1's rows under equal keys, keeping col1's order for those
            // keys and appending the rest.
            result._rowList.putAll(copyTmp._rowList);
            
        }else if (col1 != null && col1.count() >= 1){
            
            result = col1.copy();
            
            
            
        }else {
            result = col2.copy();
            
        }
        
        return result;
    }
    
}
