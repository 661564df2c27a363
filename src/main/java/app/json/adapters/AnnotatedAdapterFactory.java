package app.json.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.bind.TreeTypeAdapter;

import com.google.gson.reflect.TypeToken;

public final class AnnotatedAdapterFactory implements TypeAdapterFactory {

    private final ConstructorConstructor constructorConstructor;

    public AnnotatedAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The annotation is read from the raw class only, so for List<Foo> it is looked up on
        // List, not on Foo.
        JsonAdapter annotation = type.getRawType().getAnnotation(JsonAdapter.class);
        if (annotation == null) {
            // Returning null tells Gson this factory does not handle the type, so the next factory
            // is tried.
            return null;
        }
        return (TypeAdapter<T>) createAdapter(constructorConstructor, gson, type, annotation);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    TypeAdapter<?> createAdapter(
            ConstructorConstructor constructorConstructor, Gson gson,
            TypeToken<?> type, JsonAdapter annotation) {
        Object instance = constructorConstructor.get(TypeToken.get(annotation.value())).construct();

        TypeAdapter<?> typeAdapter;
        if (instance instanceof TypeAdapter) {
            typeAdapter = (TypeAdapter<?>) instance;
        } else if (instance instanceof TypeAdapterFactory) {
            typeAdapter = ((TypeAdapterFactory) instance).create(gson, type);
        } else if (instance instanceof JsonSerializer || instance instanceof JsonDeserializer) {
            // An instance may implement one or both interfaces; the side it lacks is passed as
            // null.
            JsonSerializer<?> s = instance instanceof JsonSerializer
                    ? (JsonSerializer<?>) instance
                    : null;
            JsonDeserializer<?> d = instance instanceof JsonDeserializer
                    ? (JsonDeserializer<?>) instance
                    : null;
            typeAdapter = new TreeTypeAdapter(s, d, gson, type, null);
        } else {
            // Anything that is none of the four accepted kinds fails here rather than being
            // silently ignored.
            throw new IllegalArgumentException("Invalid attempt to bind an instance of "
                    + instance.getClass().getName() + " as a @JsonAdapter for " + type.toString()
                    + ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory,"
                    + " JsonSerializer or JsonDeserializer.");
        }

        // A nested TypeAdapterFactory may return null; that null is passed back unchanged and
        // nullSafe is skipped.
        if (typeAdapter != null && annotation.nullSafe()) {
            typeAdapter = typeAdapter.nullSafe();
        }

        return typeAdapter;
    }
}
