/*
 * Fills View-typed fields of an object by reflection, matching each field name to a view id of the
 * same name and assigning the result of findViewById on a root view. find handles one named field
 * and resolves the id through ResourceUtils unless one is given. findAll handles every View-typed
 * field of the class and, optionally, of its superclasses. A missing view leaves its field
 * unchanged, and reflection errors are printed and swallowed.
 */
package com.torroro.framework.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewFinder {

    public static void find(Object object, View view, String viewName) {
        ViewFinder.find(object, view, viewName, false);
    }

    public static void find(Object object, View view, String viewName, boolean searchInSuperClasses) {
        if (view == null || view.getContext() == null)
            return;

        // The id is resolved from the field name; an id of 0 or less makes the overload below
        // return without doing anything.
        int viewId = ResourceUtils.getId(viewName, view.getContext());

        ViewFinder.find(object, view, viewName, viewId, searchInSuperClasses);
    }

    public static void find(Object object, View view, String viewName, int id) {
        ViewFinder.find(object, view, viewName, id, false);
    }

    public static void find(Object object, View view, String viewName, int id, boolean searchInSuperClasses) {
        // Missing input or a non-positive id returns without touching the object.
        if (object == null || view == null || viewName == null || id <= 0)
            return;

        try {
            Field field;

            if (searchInSuperClasses)
                field = getFieldFromSuperClasses(object, viewName);
            else
                field = object.getClass().getDeclaredField(viewName);

            if (field == null)
                return;

            // A field of a non-View type is left alone even when its name matches.
            if (View.class.isAssignableFrom(field.getType())) {
                // Needed so that private fields can be written.
                field.setAccessible(true);

                View v = view.findViewById(id);

                if (v != null)
                    field.set(object, v);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void findAll(Object object, View view) {
        // The 3 has no effect here because superclass search is off.
        ViewFinder.findAll(object, view, false, 3);
    }

    public static void findAll(Object object, View view, int numberOfSuperClasses) {
        ViewFinder.findAll(object, view, true, numberOfSuperClasses);
    }

    public static void findAll(Object object, View view, boolean searchInSuperClasses, int numberOfSuperClasses) {
        if (object == null || view == null || view.getContext() == null)
            return;

        Context context = view.getContext();

        try {
            Field fields[] = null;

            if (searchInSuperClasses)
                fields = getAllFieldsFromSuperClasses(object, numberOfSuperClasses);
            else
                fields = object.getClass().getDeclaredFields();

            // Non-View fields are skipped, and the name of each View field is looked up as an id;
            // a null lookup leaves the field's current value.
            for (Field field : fields) {
                if (View.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);

                    int id = ResourceUtils.getId(field.getName(), context);

                    View v = view.findViewById(id);

                    if (v != null)
                        field.set(object, v);
                }
            }
        } catch (Throwable e) {
            Log.d("lol", "lol: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static Field getFieldFromSuperClasses(Object object, String fieldName) {
        List<Field> fields = new ArrayList<>();
        Class<?> clazz = object.getClass();

        // Collects the object's own class first and then each ancestor up to Object, so the first
        // match is the most derived field and shadows same-named fields above it.
        while (clazz != null) {
            Collections.addAll(fields, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
        }

        Field result = null;

        for (int i = 0; i < fields.size(); i++)
            if (fields.get(i).getName().equals(fieldName)) {
                result = fields.get(i);
                // cancel further search
                i = fields.size();
            }

        return result;
    }

    private static Field[] getAllFieldsFromSuperClasses(Object object, int numberOfSuperClasses) {
        List<Field> fields = new ArrayList<Field>();
        Class<?> clazz = object.getClass();

        int counter = 0;
        // counter <= n visits n + 1 classes: with 3, the object's own class plus up to three
        // ancestors.
        while (clazz != null && counter <= numberOfSuperClasses) {
            Collections.addAll(fields, clazz.getDeclaredFields());
            clazz = clazz.getSuperclass();
            counter++;
        }

        Field[] result = new Field[fields.size()];

        for (int i = 0; i < fields.size(); i++)
            result[i] = fields.get(i);

        return result;
    }
}
