/*
 * Process-wide setup: onCreate builds the profile manager and the device id provider kept on the
 * application object, then passes the application to the init call of each store and of
 * UpdateManager.
 */
package com.solsavan.app

import android.app.Application
import com.solsavan.app.data.device.DeviceIdProvider
import com.solsavan.app.data.favorites.FavoritesStore
import com.solsavan.app.data.live.RecentChannelsStore
import com.solsavan.app.data.parental.ParentalStore
import com.solsavan.app.data.profile.ProfileManager
import com.solsavan.app.data.profile.WatchProfileStore
import com.solsavan.app.data.vod.VodProgressStore
import com.solsavan.app.data.vod.VodTrackPrefs
import com.solsavan.app.update.UpdateManager

class TopPlayerApp : Application() {
    /**
     * Both fields are lateinit, so reading either one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profileManager: ProfileManager
    lateinit var deviceIdProvider: DeviceIdProvider

    override fun onCreate() {
        super.onCreate()
        profileManager = ProfileManager(this)
        deviceIdProvider = DeviceIdProvider(this)
        FavoritesStore.init(this)
        ParentalStore.init(this)
        RecentChannelsStore.init(this)
        VodProgressStore.init(this)
        VodTrackPrefs.init(this)
        WatchProfileStore.init(this)
        UpdateManager.init(this)
    }
}
