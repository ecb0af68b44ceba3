package json;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * Gson field naming by {@link JsonField}: the annotated key, or the field's own name without one.
 */
public final class JsonFieldNaming implements FieldNamingStrategy {

    @Override
    public String translateName(Field field) {
        JsonField key = field.getAnnotation(JsonField.class);
        return key != null ? key.value() : field.getName();
    }
}
