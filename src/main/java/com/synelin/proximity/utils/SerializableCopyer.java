package com.synelin.proximity.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Class to deep clone item by serializing it, then deserializing it again.
 */
public abstract class SerializableCopyer {
    /**
     * Every object reachable from t must be serializable. Any failure returns null instead of
     * throwing.
     */
    public static <T extends Serializable> T copy(T t) {
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(t);
            oos.flush();
            // Closing the stream before toByteArray makes sure all buffered bytes are in the
            // array.
            oos.close();
            bos.close();
            byte[] byteData = bos.toByteArray();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object object = ois.readObject();
            // This is an unchecked cast. The result is a new object graph that shares no objects
            // with t.
            return (T) object;
        } catch (Exception e) {
            return null;
        }
    }
}
