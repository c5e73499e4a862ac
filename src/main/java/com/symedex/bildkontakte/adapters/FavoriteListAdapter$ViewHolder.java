package com.symedex.bildkontakte.adapters;

/**
 * Binding target for its injector. It declares no view fields.
 */
class FavoriteListAdapter$ViewHolder {

}
