/*
 * Gson adapter that writes Sex as a JSON integer via toInt and reads it back with Sex.fromInt,
 * keeping JSON null as Kotlin null in both directions.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import ru.evdedor.dating.utils.Sex

class SexAdapter : TypeAdapter<Sex>() {
    override fun write(writer: JsonWriter, value: Sex?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value.toInt())
        }
    }

    override fun read(reader: JsonReader): Sex? {
        return if (reader.peek() == JsonToken.NULL) {
            // The null token has to be consumed, or the reader would stay on it for the next read.
            reader.nextNull()
            null
        } else Sex.fromInt(reader.nextInt())
    }
}
