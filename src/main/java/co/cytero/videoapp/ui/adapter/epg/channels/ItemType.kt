/*
 * Row kinds; their ordinals serve as view types, so reordering them changes those numbers.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

enum class ItemType {
    CATEGORY, CHANNEL
}
