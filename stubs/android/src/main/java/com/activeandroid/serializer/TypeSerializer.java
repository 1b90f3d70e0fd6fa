// Stand-in for ActiveAndroid's TypeSerializer: converts a field type the database cannot hold
// (getDeserializedType) to one it can (getSerializedType) and back.
package com.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
