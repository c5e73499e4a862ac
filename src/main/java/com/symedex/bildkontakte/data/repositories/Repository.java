package com.symedex.bildkontakte.data.repositories;

/**
 * Stores, loads and deletes models of one type
 *
 * @param <T> Model class
 */
public interface Repository<T> {
    void delete(RepositoryCriteria<T> criteria);

    T find(RepositoryCriteria<T> criteria);

    void save(T model);

    /**
     * Called by RepositoryManager after register adds the repository, and after unregister removes
     * it, outside the map lock.
     */
    void onRegistered();

    void onUnregistered();
}
