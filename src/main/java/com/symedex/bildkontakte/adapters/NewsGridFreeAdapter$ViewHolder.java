package com.symedex.bildkontakte.adapters;

/**
 * Has no fields or methods, so nothing can be bound to it.
 */
class NewsGridFreeAdapter$ViewHolder {
}
