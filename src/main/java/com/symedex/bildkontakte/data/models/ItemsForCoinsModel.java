/*
 * Gson model for the list of items buyable with coins, each with an id, an integer type and a
 * price. The TYPE_ constants and the Type enum carry the same eight type ids, 1 to 8, in the same
 * order, so either one can be compared with Item.type.
 */
package com.symedex.bildkontakte.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemsForCoinsModel {
    @SerializedName("items")
    public ArrayList<Item> items;

    public static class Item {
        @SerializedName("id")
        public int id;

        @SerializedName("type")
        public int type;

        @SerializedName("price")
        public int price;

        public static final int TYPE_MATCHING_LIST_USER = 1;
        public static final int TYPE_MATCHING_YOU_WANT_KNOW_LIST_USER = 2;
        public static final int TYPE_MATCHING_CLICKABLE_NICKNAME = 3;
        public static final int TYPE_PROFILE_VISITOR_LIST = 4;
        public static final int TYPE_WALL_OF_FAME_ENTRY = 5;
        public static final int TYPE_MATCHING_WANT_TO_KNOW_ME = 6;
        public static final int TYPE_FAVORITE_LOGIN_NOTIFICATION = 7;
        public static final int TYPE_FAVORITE_LOGIN_NOTIFICATION_PERMANENT = 8;

        /**
         * getId returns the number that matches Item.type. A new type needs both a constant and an
         * enum value for the two to stay aligned.
         */
        public enum Type{
            MatchingListUser(1),
            MatchingYouWantToKnowListUser(2),
            ClickableNickname(3),
            ProfileVisitorList(4),
            WallOfFameEntry(5),
            MatchingWantToKnowMe(6),
            FavoriteLoginNotification(7),
            FavoriteLoginNotificationPermanent(8);

            private final int id;

            Type(int id){
                this.id = id;
            }

            public int getId(){
                return id;
            }
        }
    }
}
