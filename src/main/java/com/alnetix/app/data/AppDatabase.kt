package com.alnetix.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Default id 0 lets Room generate the key.
 */
@Database(
    entities = [GameScore::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gameScoreDao(): GameScoreDao
    
    companion object {
        /**
         * Volatile so other threads see the cached instance once set.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so that two first callers share one database.
                // Application context keeps the cached database from holding an Activity alive.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "alnetix_database"
                ).build()
                    .also { INSTANCE = it }
            }
        }
    }
}
