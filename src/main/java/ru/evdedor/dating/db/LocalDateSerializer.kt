package ru.evdedor.dating.db

import com.activeandroid.serializer.TypeSerializer

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

class LocalDateSerializer : TypeSerializer() {
    override fun getDeserializedType(): Class<*> = LocalDate::class.java

    override fun getSerializedType(): Class<Long> = Long::class.javaPrimitiveType!!

    /**
     * Saved as the epoch millis of the date's midnight in the default time zone.
     */
    override fun serialize(data: Any?): Long? = (data as? LocalDate)?.run { toDateTimeAtStartOfDay()?.millis }

    /**
     * Read back as the calendar date of those millis in the default time zone.
     */
    override fun deserialize(data: Any?): LocalDate? = (data as? Long)?.let { LocalDate(it, DateTimeZone.getDefault()) }
}
