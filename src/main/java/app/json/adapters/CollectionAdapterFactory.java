/*
 * Gson factory that serializes any Collection type as a JSON array. It resolves the element type,
 * fetches that type's adapter from the Gson instance, and obtains a constructor for the concrete
 * collection class. The CollectionAdapter then reads and writes elements one by one through the
 * element adapter, wrapped in TypeAdapterWrapper.
 */
package app.json.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Adapt a homogeneous collection of objects.
 */
public final class CollectionAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;

    public CollectionAdapterFactory(ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();

        Class<? super T> rawType = typeToken.getRawType();
        if (!Collection.class.isAssignableFrom(rawType)) {
            // A null return for non-collections lets Gson move on to the other factories.
            return null;
        }

        // For List<String> the element type is String, and its adapter comes from the same Gson
        // instance.
        Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
        // This supplies a fresh collection of the requested type for every read call.
        ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"}) // element type is only known at runtime
                TypeAdapter<T> result = new CollectionAdapter(
                gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    private static final class CollectionAdapter<E> extends TypeAdapter<Collection<E>> {
        private final ObjectConstructor<? extends Collection<E>> collectionConstructor;
        private final TypeAdapter<E> elementAdapter;

        public CollectionAdapter(Gson context,
                                 Type elementType,
                                 TypeAdapter<E> elementAdapter,
                                 ObjectConstructor<? extends Collection<E>> collectionConstructor) {
            // Elements go through TypeAdapterWrapper together with the declared element type, not
            // through the raw element adapter.
            this.elementAdapter =
                    new TypeAdapterWrapper<E>(context, elementAdapter, elementType);
            this.collectionConstructor = collectionConstructor;
        }

        @Override
        public Collection<E> read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                // JSON null gives a null collection, not an empty one.
                return null;
            }

            // An empty JSON array gives an empty collection from the constructor. Elements are
            // added in array order, including any nulls the element adapter returns.
            Collection<E> collection = collectionConstructor.construct();
            in.beginArray();
            while (in.hasNext()) {
                E instance = elementAdapter.read(in);
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        @Override
        public void write(JsonWriter out, Collection<E> collection) throws IOException {
            // A null collection is written as JSON null; an empty one is written as [].
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            // Elements are written in the collection's own iteration order.
            for (E element : collection) {
                elementAdapter.write(out, element);
            }
            out.endArray();
        }
    }
}
