/*
 * Wraps one shared Gson instance so all JSON reading and writing in the app uses the same
 * settings, chief among them a String adapter that turns JSON null into an empty string. The
 * fromJson and toJson overloads pass straight through to that instance. The two formatJson methods
 * parse JSON text into a tree and print it again through JsonConvertor's instance, with a fallback
 * when anything throws.
 */
package com.albelio.assistant.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.readystatesoftware.chuck.internal.support.JsonConvertor;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

public class Convert {

    private static Gson create() {
        // Every overload goes through this single holder instance rather than a new Gson, so the
        // registered String adapter applies everywhere.
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException {
            return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type type) {
        return create().fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException, JsonSyntaxException {
           return create().fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException, JsonIOException {
            return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {

            return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return create().toJson(src);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return create().toJson(src, typeOfSrc);
    }

    /**
     * The JVM loads this class only on first access to gson, so the instance is created lazily and
     * thread-safely without locking.
     */
    private static class GsonHolder {


        private static Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
                .create();


    }

    public static String formatJson(String json) {
        try {
            JsonParser parser = new JsonParser();
            return JsonConvertor.getInstance().toJson(parser.parse(json));
        } catch (Exception e) {
            // Any failure, such as malformed text, hands back the input unchanged, so the caller
            // always gets a string.
            return json;
        }
    }
    public static String formatJson(Object obj) {
        try {
            JsonParser parser = new JsonParser();
            // obj is serialized with the shared Gson first, so its String rules apply, and the
            // result is then reparsed; on failure the exception's message is returned instead of
            // JSON.
            return JsonConvertor.getInstance().toJson(parser.parse(toJson(obj)));
        } catch (Exception e) {
            return e.getMessage();
        }
    }
    /**
     * 处理gson解析后类Null值
     */
    public static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            // Returning null for every type other than String makes Gson fall through to its other
            // adapters.
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }
    public static class StringNullAdapter extends TypeAdapter<String> {
        public StringNullAdapter() {
        }

        @Override
        public String read(JsonReader reader) throws IOException {
            // Only an explicit JSON null becomes "", while a missing key leaves the field at its
            // default. For example, {"msg":null} gives msg "". nextString also accepts a number
            // token and returns its text.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }
        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }
}
