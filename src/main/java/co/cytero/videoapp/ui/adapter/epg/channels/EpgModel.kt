/*
 * Builds the flat EPG list, in which each LiveChannelCategory header is followed by its
 * LiveChannel rows. Sections come in this order: a built-in recently-watched section if any
 * channel has lastViewed set, then each category that has at least one channel, then an
 * all-channels section. One channel can appear in several sections. getItemType classifies each
 * entry by its runtime type for the adapter.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

class EpgModel (val categories: ArrayList<LiveChannelCategory>, val channels: ArrayList<LiveChannel>){

    /**
     * Filled only in init, so later changes to categories or channels do not show here.
     */
    val items = arrayListOf<Any>()

    init {
        val channelsByCategoriesMap = extractChannelsByCategories(categories, channels)
        val lastWatchedChannels = extractLastWatchedChannels(channels)

        // Build section for last viewed channels
        if (lastWatchedChannels.size > 0) {
            // A header made only for display, with no uid; its label comes from the application's
            // string resources.
            val category = LiveChannelCategory()
            category.name = CyteroApplication.getInstance().getString(R.string.epg_channels_type_recently_watched)
            items.add(category)
            items.addAll(lastWatchedChannels)
        }

        // Add separate section for every category
        for (category in categories) {
            // For example, a channel whose categories list holds "a" and "b" is listed under both
            // matching sections, and a category with a null uid has no map entry, so it is
            // skipped.
            val categoryChannels = channelsByCategoriesMap[category.uid]
            if (categoryChannels != null && categoryChannels.size > 0) {
                items.add(category)
                items.addAll(categoryChannels)
            }
        }

        // For example, three channels with one watched give a recent header with one channel, then
        // the category sections, then an all-channels header with all three.
        if (channels.size > 0) {
            val all = LiveChannelCategory()
            all.name = CyteroApplication.getInstance().getString(R.string.epg_channels_type_all_channels)
            items.add(all)
            items.addAll(channels)
        }
   }

    private fun extractLastWatchedChannels(allChannels: ArrayList<LiveChannel>): ArrayList<LiveChannel> {
        val lastViewedChannels = arrayListOf<LiveChannel>()
        for (channel in allChannels){
            if (channel.lastViewed) {
                lastViewedChannels.add(channel)
            }
        }

        return lastViewedChannels
    }

    private fun extractChannelsByCategories(categories: ArrayList<LiveChannelCategory>, allChannels: ArrayList<LiveChannel>): HashMap<String, ArrayList<LiveChannel>> {

        val channelsByCategoriesMap = hashMapOf<String, ArrayList<LiveChannel>>()
        for (category in categories){
            category.uid?.also {
                channelsByCategoriesMap.put(it, arrayListOf() )
            }
        }

        for (channel in allChannels) {
            val channelsCategories = channel.siteOptions.categories
            if (channelsCategories != null) {
                // Add channel to every category where it belongs
                for (categoryTitle in channelsCategories) {
                    // Entries are matched against category uids, and ids with no matching category
                    // are dropped by the safe call.
                    channelsByCategoriesMap[categoryTitle]?.add(channel)
                }
            }
        }

        return channelsByCategoriesMap
    }

    fun getItemType(position: Int): ItemType{
        // Init adds only categories and channels, and a position outside the list throws an index
        // error before this check.
        return when(items.get(position)){
            is LiveChannel -> ItemType.CHANNEL
            is LiveChannelCategory -> ItemType.CATEGORY
            else -> throw RuntimeException("Wrong objects type")
        }
    }
}
