/*
 * Converts Joda DateTime values to epoch milliseconds for storage and back; a value of any other
 * type serializes or deserializes to null.
 */
package ru.evdedor.dating.db

import com.activeandroid.serializer.TypeSerializer

import org.joda.time.DateTime

class DateTimeSerializer : TypeSerializer() {
    override fun getDeserializedType(): Class<*> = DateTime::class.java

    override fun getSerializedType(): Class<Long> = Long::class.javaPrimitiveType!!

    override fun serialize(data: Any?): Long? = (data as? DateTime)?.millis

    override fun deserialize(data: Any?): DateTime? = (data as? Long)?.let { DateTime(it) }
}
