package com.symedex.bildkontakte.services;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Can be used to register deep linking actions, parse URIs and perform actions. New
 * classes, that can be used as actions, only need to be registered using the register() method.
 */
public class DeepLinkingService {
    /**
     * Eager singleton; actions must be registered through register() before parseAction or
     * fromBundle can find them.
     */
    public static DeepLinkingService instance = new DeepLinkingService();

    private final Object lock = new Object();

    /**
     * Guarded by lock; searched in registration order, so the first action whose canHandleData
     * accepts the data wins.
     */
    private List<ActionContainer> containers = new ArrayList<ActionContainer>();

    private DeepLinkingService() {}

    /**
     * Creates an instance of an action
     * @param data URI path segments
     * @param params URI query parameter
     * @return Action with all parameters set
     */
    private Action createAction(List<String> data, Set<String> params) {
        // Find an action that can handle these parameters
        ActionContainer container = findContainer(data, params);
        if (container == null) {
            return null;
        }

        Action action = null;

        try {
            // Construct the action
            action = container.constructor.newInstance();
        } catch (InstantiationException e) {
            // Thrown when the action class is abstract or otherwise can't be instantiated.
            throw new IllegalArgumentException("Unable to instantiate class " + container.actionClass.getCanonicalName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Class " + container.actionClass.getCanonicalName() + " constructor is not accessible", e);
        } catch (InvocationTargetException e) {
            // A constructor that throws is only recorded, and null is returned, so callers see it
            // as an unparseable link.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return action;
    }

    /**
     * Builds a URI from an action
     * @param action Action to use for building
     * @return URI created from action's data
     */
    public String buildUri(Action action) {
        Uri.Builder builder = new Uri.Builder();
        // Uses the same scheme that parseAction requires, so built URIs can be parsed back.
        builder.scheme("bildkontakte");

        // Add path segments
        for (String segment : action.getPathSegments()) {
            builder.appendPath(segment);
        }

        // Add query parameter
        for (String param : action.getParamNames()) {
            builder.appendQueryParameter(param, action.getParam(param));
        }

        return builder.build().toString();
    }

    /**
     * Returns a container whose action can handle all given data and params
     * @param data URI path segments
     * @param params URI query parameter
     * @return ActionContainer that can handle the given data and params (or null if none was found)
     */
    protected ActionContainer findContainer(List<String> data, Set<String> params) {
        synchronized (lock) {
            // Iterate through container
            for (ActionContainer container : containers) {
                try {
                    // Call canHandleData method
                    Boolean result = (Boolean)container.canHandleMethod.invoke(null, data, params);
                    if (result) {
                        return container;
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Static method canHandleData in class " + container.actionClass.getCanonicalName() + " is not accessible", e);
                } catch (InvocationTargetException e) {
                    // A canHandleData that throws is recorded and treated as not handling, and the
                    // search goes on to the next container.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // Not found
        return null;
    }

    /**
     * Finds a container for a given class
     * @param actionClass Class to search for
     * @return Container that contains the given class
     */
    protected ActionContainer findContainerByClass(Class<? extends Action> actionClass) {
        synchronized (lock) {
            for (ActionContainer container : containers) {
                if (container.actionClass.equals(actionClass)) {
                    return container;
                }
            }
        }

        return null;
    }

    /**
     * Parses the given URI and returns the built action or null if the given URI cannot be parsed
     */
    public Action parseAction(String uri) {
        Uri parsedUri = Uri.parse(uri);

        // A URI with no scheme makes getScheme return null, which is treated as a foreign
        // scheme.
        if (!"bildkontakte".equals(parsedUri.getScheme())) {
            return null;
        }

        List<String> segments = parsedUri.getPathSegments();
        if (segments.size() < 1) {
            return null;
        }

        // Try to create the action for this URI
        Action action = createAction(segments, parsedUri.getQueryParameterNames());
        if (action == null) {
            return null;
        }

        // Set parameters
        for (String param : parsedUri.getQueryParameterNames()) {
            // Query values are copied after construction, so the action constructor sees no
            // parameters.
            action.putParam(param, parsedUri.getQueryParameter(param));
        }

        // Set path segments (including unused ones)
        action.setPathSegments(segments);

        return action;
    }

    /**
     * Register an action.
     * @param actionClass Action class to add
     */
    public void register(Class<? extends Action> actionClass) {
        // Is the class already registered?
        synchronized (lock) {
            // isRegistered takes the same lock again; this works because Java monitors are
            // reentrant.
            if (isRegistered(actionClass)) {
                throw new IllegalArgumentException("Class " + actionClass.getCanonicalName() + " is already registered");
            }

            // Create container
            ActionContainer container = new ActionContainer();
            container.actionClass = actionClass;

            // Check if class contains method that can check if a URI can be parsed
            try {
                // getMethod only finds public methods, including inherited ones, so canHandleData
                // must be public.
                container.canHandleMethod = actionClass.getMethod("canHandleData", List.class, Set.class);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + actionClass.getCanonicalName() + " does not implement static method canHandleData", e);
            }

            // Check if class is default constructible
            try {
                // Needs a public no-argument constructor; parameters are filled in later through
                // putParam.
                container.constructor = actionClass.getConstructor();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + actionClass.getCanonicalName() + " is not default constructible", e);
            }

            // Added only after both reflective lookups succeed, so every stored container is
            // complete.
            containers.add(container);
        }
    }

    public static DeepLinkingService getInstance() {
        return instance;
    }

    /**
     * Returns true if the given class is already registered
     * @param actionClass Class to search for
     * @return True if the given class is already registered
     */
    protected boolean isRegistered(Class<? extends Action> actionClass) {
        return findContainerByClass(actionClass) != null;
    }

    /**
     * Base class for actions that can be performed using deep linking
     */
    public static abstract class Action {
        private Bundle params = new Bundle();

        /**
         * Builds an action from the given bundle
         * @param bundle Bundle to build the action from
         * @return Action with all parameters set
         */
        public static Action fromBundle(Bundle bundle) {
            // Keys match toBundle; a bundle lacking "params" makes params null and the keySet call
            // below throws.
            ArrayList<String> data = bundle.getStringArrayList("data");
            Bundle params = bundle.getBundle("params");

            // Try to create action for this URI
            Action action = DeepLinkingService.getInstance().createAction(data, params.keySet());
            if (action != null) {
                // The bundle is adopted as is, not copied, so later changes are shared with the
                // source.
                action.params = params;
                action.setPathSegments(data);
            }

            return action;
        }

        /**
         * Creates a bundle and initializes it with the data from this action
         * @return Created bundle with initialized data
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because putStringArrayList requires that type.
            bundle.putStringArrayList("data", new ArrayList<String>(getPathSegments()));
            bundle.putBundle("params", params);
            return bundle;
        }

        /**
         * Sets the path segments of this action
         * @param segments Path segments to set
         */
        public abstract void setPathSegments(List<String> segments);

        /**
         * Returns the path segments of this action
         * @return Path segments
         */
        public abstract List<String> getPathSegments();

        /**
         * Performs this action
         */
        public abstract void perform();

        /**
         * Returns a parameter
         * @param name Name of the parameter to get
         * @return Value of the parameter with the given name
         */
        public String getParam(String name) {
            return params.getString(name);
        }

        /**
         * Returns the names of the parameters
         */
        public Set<String> getParamNames() {
            return params.keySet();
        }

        /**
         * Sets a parameter
         * @param name Name of the parameter
         * @param value Value of the parameter
         */
        public void putParam(String name, String value) {
            params.putString(name, value);
        }
    }

    /**
     * Container that contains the action class, the default constructor and the
     * canHandleData method
     */
    private static class ActionContainer {
        public Class<? extends Action> actionClass;
        public Constructor<? extends Action> constructor;
        public Method canHandleMethod;
    }
}
