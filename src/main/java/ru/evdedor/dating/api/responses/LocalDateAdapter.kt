/*
 * Gson type adapter for Joda LocalDate, written with toString and read back from a string.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import org.joda.time.LocalDate
import org.joda.time.format.ISODateTimeFormat

class LocalDateAdapter: TypeAdapter<LocalDate>() {
	/**
	 * Parses with the full ISO date-time parser, so a timestamp string yields just its date part.
	 * Unlike DateTimeAdapter, a malformed string throws.
	 */
	override fun read(reader: JsonReader): LocalDate? {
		return if (reader.peek() == JsonToken.NULL) {
			reader.nextNull()
			null
		} else {
			LocalDate.parse(reader.nextString(), ISODateTimeFormat.dateTimeParser())
		}
	}
	
	override fun write(writer: JsonWriter, value: LocalDate?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.value(value.toString())
		}
	}
}
