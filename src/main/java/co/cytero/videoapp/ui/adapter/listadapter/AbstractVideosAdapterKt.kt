/*
 * DiffUtil callback shared by the video adapters. Items match by uid and contents always compare
 * equal, so list updates report inserts, removes and moves but never a changed row.
 */
@file:JvmName("AbstractVideosAdapterKt")

package co.cytero.videoapp.ui.adapter.listadapter

import android.support.v7.util.DiffUtil

import co.cytero.core.api.model.VideoItem

internal val diffCallback = object: DiffUtil.ItemCallback<VideoItem>() {
    override fun areItemsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean {
        return oldItem.uid == newItem.uid
    }

    override fun areContentsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean {
        return true
    }
}
