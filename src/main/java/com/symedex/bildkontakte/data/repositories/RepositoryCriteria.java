package com.symedex.bildkontakte.data.repositories;

/**
 * Marker interface to define query options for repositories
 *
 * @param <T> Model class
 */
public interface RepositoryCriteria<T> {
}
