package com.symedex.bildkontakte.resultproviders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.FavoriteModel;
import com.symedex.bildkontakte.data.models.FavoriteUserDataModel;
import com.symedex.bildkontakte.data.models.MatchPartnersModel;
import com.symedex.bildkontakte.data.models.PartnerModel;
import com.symedex.bildkontakte.data.models.ProfileVisitorsModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.data.models.WantToMeetMeModel;
import com.symedex.bildkontakte.data.models.WantToMeetMeUserDataModel;
import com.symedex.bildkontakte.data.models.WantToMeetModel;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit.RetrofitError;

/**
 * Provider implementation for user lists.
 * Caches retrieved entries using a SparseArray and queues requests.
 */
public class UserListResultProvider implements ResultProvider<UserDataModel>, Bundleable {
    private static final String TAG = UserListResultProvider.class.getSimpleName();
    /**
     * Stays -1 until setTotalCount is called. Among the executors shown, only
     * WANT_TO_MEET_ME_EXECUTOR sets it.
     */
    private int totalCount = -1;
    private SparseArrayCompat<UserDataModel> resultCache = new SparseArrayCompat<UserDataModel>();
    private final Object queueLock = new Object();
    private final Queue<Request> pendingRequests = new LinkedList<Request>();
    private boolean requestInFlight = false;

    private RequestExecutor executor;

    /**
     * Enum for serialization support
     */
    enum RequestorType {
        ProfileVisitor,
        Favorites,
        MatchPartners,
        WantToMeet,
        WantToMeetMe
    }

    /**
     * Definition of an interface which enables this Result Provider to treat different requests from the api generically
     * when caching results and checking if all requested data has been returned.
     * The implementation serves as a request strategy and also has to make sure to call {@code provider.processNextRequest()}
     * when a request is completed to continue processing requests.
     */
    public interface RequestExecutor {

        /**
         * It has to request the data using whatever callback or mechanism it likes
         * After an result is received {@code cacheResults()} has to be called followed by {@code deliverResults(request)}.
         * To complete the cycle {@code processNextRequest()} has to be called
         * @param offset the offset of the requested data
         * @param limit the number of items to be requested
         * @param request the current enqueued request to be processed
         * @param provider the provider instance which triggered the request. This instance has to be used to complete the cycle
         */
        public void fetch(final int offset, final int limit, Request request, UserListResultProvider provider);
        public RequestorType getRequestorType();
    }

    /**
     * Data class for enqueued requests
     */
    private static class Request {
        public final int offset;
        public final int limit;
        public final ResultRunnable<UserDataModel> callback;

        public Request(int offset, int limit, ResultRunnable<UserDataModel> callback) {
            this.offset = offset;
            this.limit = limit;
            this.callback = callback;
        }
    }

    /**
     * Create a UserListResultProvider that uses a given RequestExecutor as a strategy to fetch queued requests
     * @param executor the strategy implementation
     */
    public UserListResultProvider(RequestExecutor executor) {
        super();
        this.executor = executor;
    }

    /**
     * Adds a retrieved set of results to the cache starting at a given index
     * @param indexStart the start offset of all supplied entries
     * @param modelList the entries
     */
    private void cacheResults(int indexStart, Collection<UserDataModel> modelList) {
        int index = indexStart;
        for (UserDataModel model :  modelList) {
            resultCache.put(index, model);
            index++;
        }
    }

    /**
     * Delivers the matching range of cached results to the callback defined inside {@code request}
     * The maximum delivered range will be clipped to contain only data which is present inside the cache
     * @param request the request which provides the requested range and the method to deliver the result
     */
    private void deliverResults(final Request request) {
        final List<UserDataModel> resultList = new ArrayList<UserDataModel>();
        // Clips the delivered range to the cached upper bound. Example: offset 10, limit 20,
        // cached size 25 gives 15 entries; offset 30 gives max(0, -5) = 0, so an empty list is
        // delivered.
        final int length = Math.max(0, Math.min(request.limit, getCachedSize() - request.offset));
        for (int i = 0; i < length; i++) {
            // Indices below the cached upper bound can still be gaps, so this list may hold
            // whatever get returns for an absent index.
            resultList.add(resultCache.get(request.offset + i));
        }
        Log.d(TAG, "calling handler with start " + request.offset + " length " + length + " listsize " + resultList.size() + " - requested start " + request.offset + " length " + request.limit);

        // The callback always runs on the main thread, whichever thread delivered the results. The
        // list and length are captured before posting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.callback.onResults(request.offset, length, resultList);
            }
        });
    }

    /**
     * Calculates the exclusive upper bound of the cached data. This is only used for
     * clipping as the total size could be larger than the upper bound
     * @return the exclusive upper bound of the cached data
     */
    private int getCachedSize() {
        // Only non-empty caches take the value from the last position plus one. An empty cache
        // reports 0, so every request against it is clipped to nothing.
        int cacheSize = resultCache.size();
        if (cacheSize > 0) {
            return resultCache.keyAt(cacheSize - 1) + 1;
        }
        return 0;
    }

    /**
     * Pulls a request from the queue of pending requests.
     * If all requested data is already present in the cache it is delivered immediately
     */
    private void processNextRequest() {
        synchronized (queueLock) {
            requestInFlight = false;
            // Removes the request from the queue before it is served, whether it is served from
            // the cache or fetched.
            Request request = pendingRequests.poll();
            if (request != null) {
                // An index counts as missing when indexOfKey returns a negative value. The fetched
                // range runs from the first to the last missing index and includes any cached
                // entries in between. Example: offset 0, limit 10, with 0-2 and 5-6 cached, gives
                // queryStart 3 and queryEnd 10, so 7 entries are fetched from offset 3.
                final int queryStart = findFirstMissing(request.offset, request.offset + request.limit);
                final int queryEnd = findLastMissing(request.offset, request.offset + request.limit);
                // Both searches scan the same range, so they are either both -1 or both set.
                if (queryStart != -1 && queryEnd != -1) {
                    // The lock is held while fetch starts, but the executor's callbacks run later
                    // and call processNextRequest again to move on to the next queued request.
                    requestInFlight = true;
                    executor.fetch(queryStart, queryEnd - queryStart, request, UserListResultProvider.this);
                } else {
                    // immediately serve cached request
                    deliverResults(request);
                    processNextRequest();
                }
            }
        }
    }

    /**
     * Find the lowest missing entry index inside {@code resultCache}
     * Starts at {@code indexStart} and stop at {@code indexEnd}
     * @param indexStart first index to search
     * @param indexEnd exclusive upper bound for search
     * @return the first missing index or -1 if no index missing
     */
    private int findFirstMissing(int indexStart, int indexEnd) {
        int lowestMissing = -1;
        for (int index = indexStart; index < indexEnd; index++) {
            if (resultCache.indexOfKey(index) < 0) {
                lowestMissing = index;
                break;
            }
        }
        return lowestMissing;
    }

    /**
     * Find the highest missing entry index inside {@code resultCache}
     * Starts at {@code indexEnd} down to {@code indexStart}
     *
     * @param indexStart first index to search
     * @param indexEnd exclusive upper bound for search
     * @return the highest missing index plus one or -1 if no index missing
     */
    private int findLastMissing(int indexStart, int indexEnd) {
        int highestMissing = -1;
        // Scans downward from indexEnd - 1, so the first hit is the highest missing index.
        for (int index = indexEnd - 1; index >= indexStart; index--) {
            if (resultCache.indexOfKey(index) < 0) {
                // Returns one past the index found, so the caller can treat it as an exclusive end
                // and subtract queryStart to get a count.
                highestMissing = index + 1;
                break;
            }
        }
        return highestMissing;
    }

    @Override
    public void loadResults(final int offset, final int limit, ResultRunnable<UserDataModel> callback) {
        Request request = new Request(offset, limit, callback);
        synchronized (queueLock) {
            pendingRequests.add(request);
            // When no fetch is in flight, processing is started here; otherwise the request
            // waits until a completed fetch calls processNextRequest.
            if (!requestInFlight) {
                // if no request is currently processed start new queue
                processNextRequest();
            }
        }
    }

    @Override
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        // Only the executor type is written. A provider rebuilt from this bundle starts with an
        // empty cache and totalCount of -1.
        bundle.putString("requestorType", executor.getRequestorType().name());
        return bundle;
    }

    private static class Factory implements Bundleable.Factory<UserListResultProvider> {

        @Override
        public UserListResultProvider createFromBundle(Bundle args) {
            // valueOf throws if the stored name matches no RequestorType constant. The default
            // branch returns null.
            switch (RequestorType.valueOf(args.getString("requestorType"))) {
                case ProfileVisitor:
                    return new UserListResultProvider(PROFILE_VISITOR_EXECUTOR);
                case Favorites:
                    return new UserListResultProvider(FAVORITES_EXECUTOR);
                case MatchPartners:
                    return new UserListResultProvider(MATCH_PARTNERS_EXECUTOR);
                case WantToMeet:
                    return new UserListResultProvider(WANT_TO_MEET_EXECUTOR);
                case WantToMeetMe:
                    return new UserListResultProvider(WANT_TO_MEET_ME_EXECUTOR);
                default:
                    return null;
            }
        }
    }

    public static final RequestExecutor PROFILE_VISITOR_EXECUTOR = new RequestExecutor() {
        @Override
        public RequestorType getRequestorType() {
            return RequestorType.ProfileVisitor;
        }

        @Override
        public void fetch(final int offset, int limit, final Request request, final UserListResultProvider provider) {
            Log.d("ProfileVisitorRequest", "requestData: requesting " + request.offset + " +" + request.limit + " actual request offset " + offset + " limit " + limit);
            Calls.loadProfileVisitors(limit, offset, Calls.UserListVisibilityVariants.FirstResultVisible, new ApiCallback<ProfileVisitorsModel>() {
                @Override
                public void onSuccess(ProfileVisitorsModel successModel, boolean fromNetwork) {
                    // A null list is replaced with an empty one so cacheResults can iterate it. An
                    // empty response then caches nothing and delivers whatever is already cached.
                    if (successModel.visitors == null) {
                        successModel.visitors = new ArrayList<UserDataModel>();
                    }
                    // Results are cached at the offset that was actually fetched, not at
                    // request.offset, so each entry lands at its server position.
                    provider.cacheResults(offset, successModel.visitors);
                    provider.deliverResults(request);
                    provider.processNextRequest();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, ProfileVisitorsModel errModel) {
                    // On failure nothing is cached or delivered for this request, and its callback
                    // is not invoked. The queue still advances.
                    Utils.unknownErrorAlert();
                    Log.d("ProfileVisitorRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<ProfileVisitorsModel> model) {
                    Utils.errorAlert(model.errorNumber);
                    Log.d("ProfileVisitorRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }
            });
        }
    };

    public static final RequestExecutor FAVORITES_EXECUTOR = new RequestExecutor() {
        @Override
        public RequestorType getRequestorType() {
            return RequestorType.Favorites;
        }

        @Override
        public void fetch(final int offset, int limit, final Request request, final UserListResultProvider provider) {
            Log.d("FavoriteRequest", "requestData: requesting " + request.offset + " +" + request.limit + " actual request offset " + offset + " limit " + limit);
            Calls.loadUserFavorites(limit, offset, new ApiCallback<FavoriteModel>() {
                @Override
                public void onSuccess(FavoriteModel successModel, boolean fromNetwork) {
                    if (successModel.favorites == null) {
                        successModel.favorites = new ArrayList<FavoriteModel.Favorite>();
                    }
                    List<UserDataModel> userList = new ArrayList<UserDataModel>(successModel.favorites.size());
                    for (FavoriteModel.Favorite currentFavorite : successModel.favorites) {
                        // Each favorite is wrapped so that all executors fill the cache with
                        // UserDataModel instances.
                        userList.add(new FavoriteUserDataModel(currentFavorite));
                    }
                    provider.cacheResults(offset, userList);
                    provider.deliverResults(request);
                    provider.processNextRequest();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, FavoriteModel errModel) {
                    Utils.unknownErrorAlert();
                    Log.d("FavoriteRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<FavoriteModel> model) {
                    Utils.errorAlert(model.errorNumber);
                    Log.d("FavoriteRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }
            });
        }
    };

    public static final RequestExecutor MATCH_PARTNERS_EXECUTOR = new RequestExecutor() {
        @Override
        public RequestorType getRequestorType() {
            return RequestorType.MatchPartners;
        }

        @Override
        public void fetch(final int offset, int limit, final Request request, final UserListResultProvider provider) {
            Log.d("MatchPartnersRequest", "requestData: requesting " + request.offset + " +" + request.limit + " actual request offset " + offset + " limit " + limit);
            Calls.loadMatches(limit, offset, Calls.UserListVisibilityVariants.FirstResultVisible, new ApiCallback<MatchPartnersModel>() {
                @Override
                public void onSuccess(MatchPartnersModel successModel, boolean fromNetwork) {
                    if (successModel.matches == null) {
                        successModel.matches = new ArrayList<PartnerModel>();
                    }
                    List<UserDataModel> userList = new ArrayList<UserDataModel>(successModel.matches.size());
                    for (PartnerModel currentMatch : successModel.matches) {
                        userList.add(new UserDataModel(currentMatch));
                    }
                    provider.cacheResults(offset, userList);
                    provider.deliverResults(request);
                    provider.processNextRequest();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, MatchPartnersModel errModel) {
                    Utils.unknownErrorAlert();
                    Log.d("MatchPartnersRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<MatchPartnersModel> model) {
                    Utils.errorAlert(model.errorNumber);
                    Log.d("MatchPartnersRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }
            });
        }
    };

    public static final RequestExecutor WANT_TO_MEET_EXECUTOR = new RequestExecutor() {
        @Override
        public RequestorType getRequestorType() {
            return RequestorType.WantToMeet;
        }

        @Override
        public void fetch(final int offset, int limit, final Request request, final UserListResultProvider provider) {
            Log.d("MatchWantToMeetRequest", "requestData: requesting " + request.offset + " +" + request.limit + " actual request offset " + offset + " limit " + limit);
            Calls.loadWantToMeet(limit, offset, new ApiCallback<WantToMeetModel>() {
                @Override
                public void onSuccess(WantToMeetModel successModel, boolean fromNetwork) {
                    if (successModel.matches == null) {
                        successModel.matches = new ArrayList<PartnerModel>();
                    }
                    List<UserDataModel> userList = new ArrayList<UserDataModel>(successModel.matches.size());
                    for (PartnerModel currentMatch : successModel.matches) {
                        // Here the cached model is built from the partner's subject, not from the
                        // partner itself as in MATCH_PARTNERS_EXECUTOR.
                        userList.add(new UserDataModel(currentMatch.subject));
                    }
                    provider.cacheResults(offset, userList);
                    provider.deliverResults(request);
                    provider.processNextRequest();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, WantToMeetModel errModel) {
                    Utils.unknownErrorAlert();
                    Log.d("MatchWantToMeetRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<WantToMeetModel> model) {
                    Utils.errorAlert(model.errorNumber);
                    Log.d("MatchWantToMeetRequest", "requestData: onDataError");
                    provider.processNextRequest();
                }
            });
        }
    };

    public static final RequestExecutor WANT_TO_MEET_ME_EXECUTOR = new RequestExecutor() {
        @Override
        public RequestorType getRequestorType() {
            return RequestorType.WantToMeetMe;
        }

        @Override
        public void fetch(final int offset, int limit, final Request request, final UserListResultProvider provider) {
            Log.d("MatchWantToMeetMeReq", "requestData: requesting " + request.offset + " +" + request.limit + " actual request offset " + offset + " limit " + limit);
            Calls.loadWantToMeetMe(limit, offset, new ApiCallback<WantToMeetMeModel>() {
                @Override
                public void onSuccess(WantToMeetMeModel successModel, boolean fromNetwork) {
                    if (successModel.matches == null) {
                        successModel.matches = new ArrayList<PartnerModel>();
                    }
                    List<UserDataModel> userList = new ArrayList<UserDataModel>(successModel.matches.size());
                    for (PartnerModel currentMatch : successModel.matches) {
                        userList.add(new WantToMeetMeUserDataModel(currentMatch));
                    }
                    // The total is updated before caching and delivering, so a callback that reads
                    // getTotalCount sees the new value.
                    provider.setTotalCount(successModel.count);
                    provider.cacheResults(offset, userList);
                    provider.deliverResults(request);
                    provider.processNextRequest();
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, WantToMeetMeModel errModel) {
                    Utils.unknownErrorAlert();
                    Log.d("MatchWantToMeetMeReq", "requestData: onDataError");
                    provider.processNextRequest();
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<WantToMeetMeModel> model) {
                    Utils.errorAlert(model.errorNumber);
                    Log.d("MatchWantToMeetMeReq", "requestData: onDataError");
                    provider.processNextRequest();
                }
            });
        }
    };

    static {
        // Registers the factory when the class loads, so BundleableCache can rebuild providers
        // from bundles written by toBundle.
        BundleableCache.registerFactory(UserListResultProvider.class, new Factory());
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void clearCache() {
        resultCache.clear();
    }

    public void setLoadedRange(int start, int length) {
        // The arguments are passed straight to removeAtRange as a start and a length.
        resultCache.removeAtRange(start, length);
    }


    protected void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
