package app.json.adapters;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.JavaVersion;
import com.google.gson.internal.PreJava9DateFormatProvider;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapts {@link java.util.Date} Java objects to and from JSON strings.
 *
 * <p>On deserialization the US date-time format is tried first, then the
 * default-locale format if the default locale differs, then (on Java 9 or
 * later) the pre-Java-9 US format, and finally a fallback parser.
 *
 * <p>On serialization the first format is used.
 */
public final class DateAdapter extends TypeAdapter<Date> {
    public static final TypeAdapterFactory factory = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Uses == on the raw type, so Date subclasses are not matched here.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateAdapter() : null;
        }
    };

    /**
     * Order matters. Reads try these in order, and writes always use index 0, the US format,
     * whatever the default locale.
     */
    private final List<DateFormat> formats = new ArrayList<DateFormat>();

    public DateAdapter() {
        Locale defaultLocale = Locale.US;
        formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, defaultLocale));

        // Added only when the default locale differs, so the same pattern is not tried twice.
        if (!Locale.getDefault().equals(defaultLocale)) {
            formats.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
        if (JavaVersion.isJava9OrLater()) {
            formats.add(PreJava9DateFormatProvider.getUSDateTimeFormat(DateFormat.DEFAULT, DateFormat.DEFAULT));
        }
    }

    /**
     * Synchronized because DateFormat is not thread-safe and these instances are shared by every
     * call on this adapter.
     */
    private synchronized Date parseDate(String json) {
        for (DateFormat format : formats) {
            try {
                // The first format that parses wins; later formats never see the string.
                return format.parse(json);
            } catch (ParseException ignored) {
            }
        }
        try {
            // Last resort. Its failure becomes a JsonSyntaxException carrying the input text.
            return ISO8601Utils.parse(json, new ParsePosition(0));
        } catch (ParseException e) {
            throw new JsonSyntaxException(json, e);
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return parseDate(in.nextString());
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        String dateFormatAsString = formats.get(0).format(value);
        out.value(dateFormatAsString);
    }
}
