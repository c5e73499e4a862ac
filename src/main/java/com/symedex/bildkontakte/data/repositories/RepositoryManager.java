/*
 * Keeps one Repository per model class in a lazily created, process-wide instance. register
 * replaces any earlier repository for the class and runs the lifecycle callbacks. get hands back
 * the typed repository or fails.
 */
package com.symedex.bildkontakte.data.repositories;

import java.util.HashMap;
import java.util.Map;

public class RepositoryManager {
    private static RepositoryManager instance;

    private final Map<Class<?>, Repository> repositories = new HashMap<>();

    private RepositoryManager() {
    }

    public static synchronized RepositoryManager getInstance() {
        if (instance == null) {
            instance = new RepositoryManager();
        }
        return instance;
    }

    public boolean isRegistered(Class<?> modelClazz) {
        synchronized (repositories) {
            return repositories.containsKey(modelClazz);
        }
    }

    /**
     * The old repository's onUnregistered runs while the map lock is held, since the nested
     * synchronized block is reentrant. The new repository's onRegistered runs only after the lock
     * is released.
     */
    public void register(Class<?> modelClazz, Repository repository) {
        synchronized (repositories) {
            if (repositories.containsKey(modelClazz)) {
                unregister(modelClazz);
            }
            repositories.put(modelClazz, repository);
        }
        repository.onRegistered();
    }

    @SuppressWarnings("unchecked")
    public <T> Repository<T> get(Class<T> modelClazz) {
        synchronized (repositories) {
            if (repositories.containsKey(modelClazz)) {
                return (Repository<T>) repositories.get(modelClazz);
            }
        }
        // Reached when nothing is registered, so callers get an exception rather than null.
        throw new IllegalArgumentException("no repository registered for " + modelClazz.getCanonicalName());
    }

    public void unregister(Class<?> modelClazz) {
        Repository repository;
        synchronized (repositories) {
            repository = repositories.remove(modelClazz);
        }
        if (repository != null) {
            repository.onUnregistered();
        }
    }
}
