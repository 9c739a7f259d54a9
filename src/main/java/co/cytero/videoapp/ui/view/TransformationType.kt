/*
 * Bit flags combined in transformTypes and tested by masking against value.
 */
package co.cytero.videoapp.ui.view

enum class TransformationType(val value: Int) {
    NONE(0),
    BLUR(0b1),
    CENTER_CROP(0b10),
    FIT_CENTER(0b100),
    CENTER_CROP_ON_ERROR(0b1000),
    FIT_CENTER_ON_ERROR(0b10000);
}
