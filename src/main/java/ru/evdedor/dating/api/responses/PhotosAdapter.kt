/*
 * Gson type adapter converting UserContent.Photos to and from a plain JSON array of strings.
 */
package ru.evdedor.dating.api.responses

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import ru.evdedor.dating.api.responses.content.UserContent

class PhotosAdapter: TypeAdapter<UserContent.Photos>() {
	/**
	 * Null is written as JSON null. Otherwise each element is written as a string in iteration
	 * order.
	 */
	override fun write(writer: JsonWriter, value: UserContent.Photos?) {
		if (value == null) {
			writer.nullValue()
		} else {
			writer.beginArray()

			for (it in value) {
				writer.value(it)
			}

			writer.endArray()
		}
	}

	/**
	 * A null token yields null. Otherwise every array element is read as a string, so three
	 * entries give a three-item Photos.
	 */
	override fun read(reader: JsonReader): UserContent.Photos? {
		return if (reader.peek() == JsonToken.NULL) {
			reader.nextNull()
			null
		} else {
			val photos = UserContent.Photos()
			reader.beginArray()

			while (reader.hasNext()) {
				photos.add(reader.nextString())
			}

			reader.endArray()

			photos
		}
	}
}
