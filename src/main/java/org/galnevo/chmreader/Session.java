/*
 * A process-wide key to object map, created on the first getSession call; entries stay until they
 * are removed or cleared.
 */
package org.galnevo.chmreader;

import java.util.HashMap;
import java.util.Map;

public class Session {
    private static Session session = null;
    private Map<Object, Object> objectContainer = new HashMap<Object, Object>();

    private Session() {

    }

    public static Session getSession() {
        if (null != session) {
            return session;
        }
        session = new Session();
        return session;
    }

    public void put(Object key, Object obj) {
        objectContainer.put(key, obj);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object get(Object key) {
        return objectContainer.get(key);
    }

    public void remove(Object key) {
        objectContainer.remove(key);
    }

    public void clear() {
        objectContainer.clear();
    }

}
