/*
 * Builds the ActiveAndroid database configuration from the name and version given to the
 * constructor. It registers the six model classes and the two Joda serializers, so date columns
 * are stored as longs.
 */
package ru.evdedor.dating.di.modules

import android.app.Application

import com.activeandroid.Configuration

import ru.evdedor.dating.db.ChatUser
import ru.evdedor.dating.db.DateTimeSerializer
import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.db.InAppBadgeModel
import ru.evdedor.dating.db.LocalDateSerializer
import ru.evdedor.dating.db.Message
import ru.evdedor.dating.db.NotificationModel
import ru.evdedor.dating.db.User

open class ActiveAndroidModule(private val databaseName: String, private val databaseVersion: Int) {

    /**
     * A model class left out of setModelClasses is not registered with this configuration, so each
     * new entity has to be listed here.
     */
    fun provideConfiguration(application: Application): Configuration =
        Configuration.Builder(application)
            .setDatabaseName(databaseName)
            .setDatabaseVersion(databaseVersion)
            .setModelClasses(
                User::class.java, HeartUser::class.java, Message::class.java, ChatUser::class.java,
                NotificationModel::class.java, InAppBadgeModel::class.java
            )
            .addTypeSerializers(
                LocalDateSerializer::class.java,
                DateTimeSerializer::class.java
            )
            .create()

}
