/*
 * Abstract contract for per-bean database writes: single and batch insert, update and delete.
 */
package com.obtatec.infostreamsdk.db.proxy;

import java.util.List;

public abstract class DBBaseProxy<T> {
    public abstract void insert(T t);
    
    public abstract void insert(List<T> list);
    
    public abstract void update(T t);
    
    public abstract void delete(T t);
}
