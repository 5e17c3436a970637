// Stand-in for the Firebase Realtime Database's DataSnapshot: the value at one location at one
// time, readable as stored or mapped onto the public fields of a class.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null;
    }

    /** The value as stored (String, Boolean, Long, Double or a Map of children), or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(mValue);
    }

    /**
     * The value as an instance of valueType, or null when there is none. A stored map fills the
     * public fields of the same name, except those marked @Exclude; a value that does not fit its
     * field throws DatabaseException.
     */
    public <T> T getValue(Class<T> valueType) {
        return mValue == null ? null : convert(mValue, valueType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object value, Class<T> type) {
        if (type == Object.class || type == Map.class && value instanceof Map) {
            return (T) FirebaseDatabase.copy(value);
        }
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toObject((Map<?, ?>) value, type);
        }
        if (value instanceof Number) {
            return (T) convertNumber((Number) value, type);
        }
        if (type.isInstance(value) || type == boolean.class && value instanceof Boolean) {
            return (T) value;
        }
        throw new DatabaseException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    private static Object convertNumber(Number number, Class<?> type) {
        boolean whole = number instanceof Long || number.doubleValue() == Math.rint(number.doubleValue());
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        if ((type == long.class || type == Long.class) && whole) {
            return number.longValue();
        }
        if ((type == int.class || type == Integer.class) && whole
                && number.longValue() >= Integer.MIN_VALUE && number.longValue() <= Integer.MAX_VALUE) {
            return number.intValue();
        }
        throw new DatabaseException("Failed to convert " + number + " to " + type.getName());
    }

    private static <T> T toObject(Map<?, ?> map, Class<T> type) {
        T object;
        try {
            object = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(type.getName() + " has no usable constructor without arguments");
        }
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class)
                    || !map.containsKey(field.getName())) {
                continue;
            }
            try {
                field.set(object, convert(map.get(field.getName()), field.getType()));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Cannot set " + field.getName() + " of " + type.getName());
            }
        }
        return object;
    }
}
