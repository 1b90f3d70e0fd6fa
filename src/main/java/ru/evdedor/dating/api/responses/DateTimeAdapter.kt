/*
 * Gson type adapter storing Joda DateTime values as their ISO string form.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import org.joda.time.DateTime

class DateTimeAdapter: TypeAdapter<DateTime>() {
	override fun write(writer: JsonWriter, value: DateTime?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.value(value.toString())
		}
	}
	
	/**
	 * JSON null is consumed and mapped to null, and blank strings and any parse failure also yield
	 * null instead of aborting the whole object.
	 */
	override fun read(reader: JsonReader): DateTime? {
		return if (reader.peek() == JsonToken.NULL) {
			reader.nextNull()
			null
		} else {
			try {
				val s = reader.nextString()
				if (s.isNotBlank()) {
					DateTime.parse(s)
				} else {
					null
				}
			} catch (t: Throwable) {
				null
			}
		}
	}
}
