/*
 * User data built from a favorite entry's user, keeping the entry's notice as its note.
 */
package com.symedex.bildkontakte.data.models;

public class FavoriteUserDataModel extends UserDataModel{
    private String note;

    public FavoriteUserDataModel(FavoriteModel.Favorite favorite){
        super(favorite.favorite);
        note = favorite.notice;
    }

    public String getNote() {
        return note;
    }
}
