/*
 * Gson-mapped gallery: a list of images, each with an image string, a main marker, a status code
 * and a description.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserGalleryModel {
    @SerializedName("gallery")
    public ArrayList<UserImage> gallery;

    public static class UserImage {
        public static final int STATUS_NOT_APPROVED = 0;
        public static final int STATUS_OK = 1;
        public static final int STATUS_OK_NOT_MAIN = 2;
        public static final int STATUS_OK_NO_RATINGS = 3;
        public static final int STATUS_OK_DISABLED = 7;
        public static final int STATUS_OK_NOT_MAIN_DISABLED = 8;
        public static final int STATUS_REJECTED = 9;

        @SerializedName("image")
        public String image;

        @SerializedName("main")
        public int main;

        @SerializedName("status")
        public int status;

        @SerializedName("description")
        public String description;

        /**
         * Only a main value of exactly 1 counts; 0 or any other number gives false.
         */
        public boolean isMain() {
            return main == 1;
        }

        public boolean isOkForProfile() {
            // True only for statuses 1, 3 and 7; 0, 2, 8, 9 and any unlisted value give false.
            return status == STATUS_OK || status == STATUS_OK_DISABLED || status == STATUS_OK_NO_RATINGS;
        }
    }
}
