/*
 * Receives where the user chose to get an attachment picture from: a file or the camera.
 */
package com.cyvelix.config.api;

public interface ChoiceAttachmentItemClickCallBack {
    void choicePicturFromFile();

    void capturePictureFromCamera();
}
