package com.symedex.bildkontakte.adapters;

/**
 * Empty holder type with no fields.
 */
class MatchingListAdapter$ViewHolder {}
