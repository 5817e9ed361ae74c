/*
 * Checks whether campaign sync is allowed, then fetches campaign data and records the sync time
 * when the fetch succeeds. Local and remote repository members are reached through Kotlin
 * interface delegation, so each unqualified or this call goes to whichever delegate declares it.
 * The request passed to fetchCampaign is a b_2 built from app info, the last sync time and
 * forceSync.
 */
package campaign.sync

import com.moengage.pushamp.internal.model.CampaignData
import exceptions.FeatureDisabledException
import exceptions.SyncException
import fg.b_2
import local.LocalCampaignRepository
import remote.RemoteCampaignRepository
import sdk.ApiFailure
import sdk.ApiSuccess
import sdk.SdkInstance
import utils.currentTime

/**
 * Unified Repository for Campaigns.
 *
 * Delegates to the local and the remote campaign repositories.
 */
internal class CampaignRepository(
    private val localRepository : LocalCampaignRepository,
    private val remoteRepository: RemoteCampaignRepository,
    private val sdkInstance: SdkInstance,
    ) : LocalCampaignRepository by localRepository, RemoteCampaignRepository by remoteRepository {

    @Throws(FeatureDisabledException::class, SyncException::class)
    fun syncCampaignData(forceSync: Boolean): CampaignData {

        // The allow check runs before any request is built, so a disabled feature never reaches
        // the network.
        if (!isSyncAllowed()) {
            throw FeatureDisabledException("Account/SDK/Feature disabled.")
        }

        val request = b_2(
            this.getAppInfo(),
            this.getLastSyncTime(),
            forceSync
        )

        return when (val result = this.fetchCampaign(request)) {
            is ApiSuccess -> {
                // The sync time is written only on ApiSuccess, so after a failure the next request
                // still carries the previous sync time.
                setLastSyncTime(currentTime())
                result.data as CampaignData
            }
            is ApiFailure -> throw SyncException("API Sync Failed")
        }
    }

    fun isSyncAllowed(): Boolean {
        // All three flags must be true, and evaluation stops at the first false one.
        return this.isLocallyEnabled() &&
                sdkInstance.remoteConfig.isEnabled &&
                sdkInstance.remoteConfig.campaign.isEnabled
    }
}
