package com.symedex.bildkontakte.adapters;

/**
 * An empty holder with no views to bind.
 */
class ProfileVisitorsAdapter$ViewHolder {
  }
