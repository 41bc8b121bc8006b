/*
 * Builds a debug string by reflection: it walks the object's own declared fields, skips static
 * ones, and appends name=value pairs joined by ", " between braces.
 */
package app.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionToString {

    /** The class name and each instance field with its value, for example "ProxyState{code=1}". */
    public String toStringOf(Object object) {
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('{');
        String separator = "";
        // Only fields declared by the object's own class are listed, not inherited ones, and
        // reflection gives them in no fixed order.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets private fields be read; if a read still fails, "?" takes the value's place.
            field.setAccessible(true);
            try {
                builder.append(separator).append(field.getName()).append('=').append(field.get(object));
            } catch (IllegalAccessException e) {
                builder.append(separator).append(field.getName()).append("=?");
            }
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
