// Replacement for the image cropper: holds the guidelines choice the callers pass to CropImage.
package com.theartofdev.edmodo.cropper

object CropImageView {
    enum class Guidelines { ON }
}
