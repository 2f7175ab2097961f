/*
 * Fills fields of model objects from a JSONObject by reflection. map and mapAll locate fields,
 * walking up superclasses until Object, and hand each one to setField. setField converts the JSON
 * value to the field's generic type with convert and assigns it only when conversion succeeds, so
 * absent, null or unconvertible keys leave the field untouched. convert dispatches on scalar
 * types, Object, collections (through convertList, which rejects the whole list if any element
 * fails) and other classes built with a public constructor taking the JSON value's own class.
 * getModelList reuses the same conversion to build one model per array element.
 */
package com.torroro.framework.util.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description: JSON 값을 모델 객체의 필드에 리플렉션으로 채워주는 클래스.
 * 필드 타입에 맞게 변환하며, 키가 없거나 null 이거나 타입이 맞지 않으면 필드는 원래 값(기본값)을 유지한다.
 * <ul>
 * <li>String, int/Integer, long/Long, float/Float, double/Double, boolean/Boolean: JSON 숫자, 문자열, 불리언에서 변환</li>
 * <li>Object: JSON 값 그대로</li>
 * <li>그 외 클래스(ModelClass): JSON 값의 타입(JSONObject, JSONArray, String)을 받는 public 생성자로 생성</li>
 * <li>List/ArrayList&lt;요소&gt;: JSON 배열의 모든 요소가 요소 타입으로 변환될 때만 채움</li>
 * </ul>
 */
public class ModelParser {

    private ModelParser() {}

    /**
     * json 의 fieldName 키 값을 model 의 같은 이름의 필드에 넣는다.
     */
    public static void map(Object model, JSONObject json, String fieldName) {
        map(model, json, fieldName, fieldName);
    }

    /**
     * json 의 key 값을 model 의 fieldName 필드에 넣는다.
     */
    public static void map(Object model, JSONObject json, String fieldName, String key) {
        // Any null argument turns the call into a no-op instead of throwing.
        if (model == null || json == null || fieldName == null || key == null)
            return;

        // An unknown field name is ignored silently, and inherited private fields can be named
        // because the search continues into superclasses.
        Field field = findField(model.getClass(), fieldName);
        if (field == null)
            return;

        setField(model, field, json, key);
    }

    /**
     * model 의 모든 필드(static, final 제외)를 json 의 같은 이름의 키 값으로 채운다.
     */
    public static void mapAll(Object model, JSONObject json) {
        if (model == null || json == null)
            return;

        Class<?> clazz = model.getClass();
        // Each level of the hierarchy is visited, so a field hidden by a subclass field of the
        // same name is set at both levels from the same key.
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, have
                // no JSON key and must not be overwritten.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic())
                    continue;
                setField(model, field, json, field.getName());
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * json 배열의 각 객체로 model 과 같은 클래스의 객체를 (JSONObject) 생성자로 만들어 리스트로 돌려준다.
     * 만들 수 없는 요소는 건너뛴다.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ModelClass> ArrayList<T> getModelList(T model, JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        if (model == null || array == null)
            return list;

        for (int i = 0; i < array.length(); i++) {
            // Only the model's runtime class is used, so an element is built only through a public
            // constructor taking the element's own JSON type, normally JSONObject; null elements,
            // other types or throwing constructors are dropped, so the list can be shorter than
            // the array.
            Object item = convert(array.opt(i), model.getClass());
            if (item != null)
                list.add((T) item);
        }
        return list;
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        while (clazz != null && clazz != Object.class) {
            try {
                // getDeclaredField sees only the fields declared in that exact class, which is why
                // the loop climbs to the superclass on each miss.
                return clazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    private static void setField(Object model, Field field, JSONObject json, String key) {
        // A key holding JSON null counts as absent, so the field keeps its default instead of
        // being cleared.
        if (!json.has(key) || json.isNull(key))
            return;

        Object value = convert(json.opt(key), field.getGenericType());
        if (value == null)
            return;

        try {
            // setAccessible lets private fields be written; Field.set unboxes into primitive
            // fields, and any failure is printed and swallowed, leaving the field as it was.
            field.setAccessible(true);
            field.set(model, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON 값을 type 으로 변환한다. 변환할 수 없으면 null.
     */
    private static Object convert(Object value, Type type) {
        if (value == null || value == JSONObject.NULL)
            return null;

        // A generic field such as List<Foo> arrives as a ParameterizedType; for collections the
        // single type argument becomes the element type (Object if there is not exactly one),
        // otherwise the raw class is used and the arguments are ignored.
        if (type instanceof ParameterizedType) {
            Type raw = ((ParameterizedType) type).getRawType();
            if (raw instanceof Class && Collection.class.isAssignableFrom((Class<?>) raw)) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                return convertList(value, (Class<?>) raw, args.length == 1 ? args[0] : Object.class);
            }
            return raw instanceof Class ? convert(value, (Class<?>) raw) : null;
        }

        if (type instanceof Class)
            return convert(value, (Class<?>) type);

        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL)
            return null;

        // An Object field receives the raw JSON value, which may be a JSONObject, JSONArray,
        // String, Number or Boolean.
        if (type == Object.class)
            return value;

        if (type == String.class) {
            // Numbers and booleans become their text, so 42 gives "42"; a JSONObject or JSONArray
            // is rejected.
            if (value instanceof String || value instanceof Number || value instanceof Boolean)
                return value.toString();
            return null;
        }

        if (type == int.class || type == Integer.class) {
            // Numbers narrow with Java's primitive conversions, so 3.9 becomes 3 for an int field;
            // a string such as " 7 " is trimmed and parsed by toNumber first.
            Number n = toNumber(value);
            return n == null ? null : n.intValue();
        }
        if (type == long.class || type == Long.class) {
            Number n = toNumber(value);
            return n == null ? null : n.longValue();
        }
        if (type == float.class || type == Float.class) {
            Number n = toNumber(value);
            return n == null ? null : n.floatValue();
        }
        if (type == double.class || type == Double.class) {
            Number n = toNumber(value);
            return n == null ? null : n.doubleValue();
        }
        if (type == boolean.class || type == Boolean.class)
            return toBoolean(value);

        // A raw collection type with no type argument keeps each element as its plain JSON value.
        if (Collection.class.isAssignableFrom(type))
            return convertList(value, type, Object.class);

        // A value already of the target type, such as a JSONObject for a JSONObject field, is
        // returned as it is.
        if (type.isInstance(value))
            return value;

        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String) {
            try {
                // getConstructor matches the value's exact runtime class, so a model needs a
                // public constructor taking JSONObject, JSONArray or String respectively; any
                // failure, including a throwing constructor, yields null.
                Constructor<?> constructor = type.getConstructor(value.getClass());
                return constructor.newInstance(value);
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    private static Object convertList(Object value, Class<?> listType, Type elementType) {
        // Only a JSON array fills a collection, and only when the declared type can hold an
        // ArrayList, as List, Collection or ArrayList can; a Set or LinkedList field is rejected.
        if (!(value instanceof JSONArray) || !listType.isAssignableFrom(ArrayList.class))
            return null;

        JSONArray array = (JSONArray) value;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = convert(array.opt(i), elementType);
            // A single unconvertible element, JSON null included, discards the whole list and
            // leaves the field at its old value.
            if (item == null)
                return null;
            list.add(item);
        }
        return list;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number)
            return (Number) value;
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                // Whole-number strings are tried as Long first so that "12345678901" stays exact;
                // anything else, such as "2.5" or "1e3", falls through to Double.
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                // not a whole number
            }
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Besides true and false in any case, only "1" and "0" are accepted; other text such
            // as "yes" gives null, leaving the field unchanged.
            if ("true".equalsIgnoreCase(s) || "1".equals(s))
                return true;
            if ("false".equalsIgnoreCase(s) || "0".equals(s))
                return false;
        }
        return null;
    }
}
