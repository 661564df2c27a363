/*
 * Gson adapter that reads and writes Java arrays, both object and primitive, as JSON arrays.
 * FACTORY accepts generic array types and array classes, looks up the adapter for the component
 * type, and builds an instance with that adapter and the component's raw class. Elements pass
 * through a TypeAdapterWrapper.
 */
package app.json.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that handles arrays, using the component type's adapter
 * for each element.
 */
public final class ObjectArrayAdapter<E> extends TypeAdapter<Object> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Type genericType = type.getType();
            // Matches both GenericArrayType, such as List<String>[], and plain array classes, such
            // as String[] or int[].
            if (!(genericType instanceof GenericArrayType || (genericType instanceof Class && ((Class<?>) genericType).isArray()))) {
                return null;
            }

            Type componentType = $Gson$Types.getArrayComponentType(genericType);
            TypeAdapter<?> componentTypeAdapter = gson.getAdapter(TypeToken.get(componentType));
            // The raw component class is passed along so read can create an array of exactly that
            // class.
            return new ObjectArrayAdapter(gson, componentTypeAdapter, $Gson$Types.getRawType(componentType));
        }
    };

    private final Class<E> componentType;
    private final TypeAdapter<E> elementAdapter;

    public ObjectArrayAdapter(Gson context, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
        this.elementAdapter = new TypeAdapterWrapper<E>(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Elements are first buffered in a list because the array length is only known after
        // endArray.
        List<E> list = new ArrayList<E>();
        in.beginArray();
        while (in.hasNext()) {
            E instance = elementAdapter.read(in);
            list.add(instance);
        }
        in.endArray();
        // Array.newInstance with a primitive class such as int.class gives an int[], and Array.set
        // unboxes each element into it.
        Object array = Array.newInstance(componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, Object array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        // Array.getLength and Array.get work on primitive arrays too; values come back boxed
        // before reaching the element adapter.
        for (int i = 0, length = Array.getLength(array); i < length; i++) {
            E value = (E) Array.get(array, i);
            elementAdapter.write(out, value);
        }
        out.endArray();
    }
}
