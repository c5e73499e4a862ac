/*
 * Serves search results page by page, fetching missing ranges from the server and caching users by
 * their absolute result index. A caller asks loadResults for a start and length. A fully cached
 * range is delivered at once; otherwise the request runs now, or waits in a FIFO queue while
 * another fetch is in flight. startRequest maps the first missing index onto a distance band,
 * using band totals learned from earlier responses. It then runs a normal search for the innermost
 * band or an extended search for an outer one, and every callback ends by delivering from the
 * cache and moving to the next queued request.
 */
package com.symedex.bildkontakte.resultproviders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.calls.UnauthCalls;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.SearchFilterModel;
import com.symedex.bildkontakte.data.models.SearchProfilesModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.Bundleable;
import com.symedex.bildkontakte.utils.BundleableCache;
import com.symedex.bildkontakte.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import retrofit.RetrofitError;

public class SearchResultProvider implements ResultProvider<SearchResultProvider.Result>, Bundleable {
    private static final String TAG = "SearchResultProvider";

    // distance steps searched, in order, for each selectable radius
    private static final Map<Integer, List<Integer>> RADIUS_STEPS = new TreeMap<Integer, List<Integer>>();

    static {
        // The first step of each list equals its key, which requestNormalData relies on when it
        // stores the innermost band's total under (0, radius); each later step is the outer edge
        // of a band whose inner edge is the step before, so for 20 the bands are 0-20, 20-40, up
        // to 80-100.
        RADIUS_STEPS.put(20, Arrays.asList(20, 40, 60, 80, 100));
        RADIUS_STEPS.put(50, Arrays.asList(50, 60, 80, 100));
        RADIUS_STEPS.put(100, Arrays.asList(100, 120, 140, 160, 180, 200));
        RADIUS_STEPS.put(200, Arrays.asList(200, 220, 240, 260, 280, 300));
        RADIUS_STEPS.put(300, Arrays.asList(300, 320, 340, 360, 380, 400));
        RADIUS_STEPS.put(400, Arrays.asList(400, 420, 440, 460, 480, 500));
        RADIUS_STEPS.put(500, Arrays.asList(500));
    }

    /**
     * SearchResult marks users fetched from the innermost band by the normal search;
     * ExtendedResult marks users from any outer band.
     */
    public enum ResultType {
        SearchResult, ExtendedResult
    }

    /**
     * Non-static inner class, so each Result holds a reference to its provider; the constructor
     * fills its fields from a Bundle made from data and tags it with the band kind it came from.
     */
    public class Result extends UserDataModel {
        private ResultType resultType;

        public Result(ResultType resultType, UserDataModel data) {
            this.resultType = resultType;
            fromBundle(data.toBundle());
        }

        public UserDataModel asUserDataModel() {
            return this;
        }

        public ResultType getResultType() {
            return resultType;
        }
    }

    /**
     * Cached users keyed by absolute result index; keys can have gaps where a range was never
     * fetched.
     */
    private SparseArray<Result> results = new SparseArray<Result>();
    /**
     * Server-reported totals per distance band, keyed by (inner radius, outer radius); the first
     * response for a band sets the total and later responses never overwrite it.
     */
    private Map<Pair<Integer, Integer>, Integer> distanceCounts = new HashMap<Pair<Integer, Integer>, Integer>();
    private final SearchFilterModel filterModel;
    /**
     * Guards busy and the queue in loadResults and processNextRequest; busy stays true from the
     * start of a fetch until the queue is found empty.
     */
    private final Object lock = new Object();
    private boolean busy = false;
    private final Queue<Request> pendingRequests = new LinkedList<Request>();

    public SearchResultProvider(SearchFilterModel filterModel) {
        this.filterModel = filterModel;
    }

    /**
     * Stores users at consecutive indices beginning at start, replacing entries already there; an
     * empty collection stores nothing.
     */
    private void addResults(int start, ResultType resultType, Collection<UserDataModel> users) {
        for (UserDataModel user : users) {
            results.put(start, new Result(resultType, user));
            start++;
        }
    }

    /**
     * Builds the page from the cache and posts it to the main thread; count is clamped to the
     * loaded span and never below zero, so with keys 0-29 loaded a request for start 20 length 20
     * delivers 10 items, start 40 delivers 0, and never-loaded indices inside the span come back
     * as null because SparseArray.get returns null for absent keys.
     */
    private void deliverResults(final Request request) {
        final List<Result> list = new ArrayList<Result>();
        final int count = Math.max(0, Math.min(request.length, getLoadedCount() - request.start));

        for (int i = 0; i < count; i++) {
            list.add(results.get(request.start + i));
        }

        Log.d(TAG, "calling handler with start "
                + request.start + " length " + count + " listsize "+ list.size() + " - requested start "
                + request.start + " length " + request.length);

        // deliver through the main looper, so it runs after the calling method returns
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            request.resultRunnable.onResults(request.start, count, list);
            }
        });
    }

    /**
     * SparseArray keeps keys sorted ascending, so this is the end of the loaded span rather than
     * the number of entries: keys {0, 1, 5} give 6.
     */
    private int getLoadedCount() {
        int size = results.size();
        if (size > 0) {
            return results.keyAt(size - 1) + 1;
        } else {
            return 0;
        }
    }

    /**
     * Ends every fetch path: takes the next queued request, or clears busy so the next loadResults
     * starts at once.
     */
    private void processNextRequest() {
        synchronized (lock) {
            Request nextRequest = pendingRequests.poll();
            if (nextRequest != null) {
                startRequest(nextRequest);
            } else {
                busy = false;
            }
        }
    }

    /**
     * Narrows the request to the missing window [from, to): for a request 0-40 with 0-9 and 30-39
     * cached, from is 10 and to is 30, and anything cached inside that window is fetched again and
     * overwritten.
     */
    private void startRequest(final Request request) {
        final int from = findFirstMissing(request.start, request.start + request.length);
        final int to = findLastMissing(request.start, request.start + request.length);
        // Both are -1 together when nothing in the range is missing, as when a queued request was
        // already filled by an earlier fetch.
        if (from < 0 || to < 0) {
            deliverResults(request);
            processNextRequest();
        } else {
            Map<Integer, List<Integer>> radiusSteps = RADIUS_STEPS;

            // A radius that is not a key of RADIUS_STEPS has no step list, so it is reported
            // remotely and the shared filter model is set to 100, which later requests also use.
            if (!radiusSteps.containsKey(filterModel.getRadius())) {
                Calls.logRemotely(UnauthCalls.LogLevel.Debug, "Invalid search radius; model=" + filterModel.toString());
                filterModel.setRadius(100);
            }

            // Walks the bands outward with offset as the absolute index where the current band
            // begins, stopping at a band whose total is unknown or which contains from.
            ListIterator<Integer> it = radiusSteps.get(filterModel.getRadius()).listIterator();
            int lastRadius = 0;
            int radius = it.next();
            int offset = 0;

            Integer distanceCount;
            while (true) {
                Pair<Integer, Integer> radiusPair = new Pair<Integer, Integer>(lastRadius, radius);
                distanceCount = distanceCounts.get(radiusPair);
                // Example with radius 20 and a known total of 30 for (0,20): for from 35, 30+0 is
                // not above 35, so offset becomes 30 and the walk moves to (20,40); if that total
                // is unknown it stops there with offset 30.
                if (distanceCount == null || (distanceCount.intValue() + offset > from && offset < to)) {
                    break;
                }
                // Every band has a known total and from lies past their sum, so there is nothing
                // left to fetch and the cache is delivered as it is.
                if (!it.hasNext()) {
                    deliverResults(request);
                    processNextRequest();
                    return;
                }
                offset += distanceCount;
                lastRadius = radius;
                radius = it.next();
            }

            busy = true;

            int rangeFrom = from;
            int rangeTo = to;

            // With an unknown band total and from more than 40 past the band start, the band's
            // first 40 entries are fetched instead to learn the total; with offset 30 and from 100
            // this fetches 30-70, and the partial-response retry then runs startRequest again with
            // the total known.
            if (distanceCount == null && rangeFrom - offset > 40) {
                rangeFrom = offset;
                rangeTo = rangeFrom + 40;
            }

            // lastRadius 0 means the innermost band, served by the plain search; outer bands use
            // the extended search between lastRadius and radius.
            if (lastRadius == 0) {
                requestNormalData(rangeFrom, rangeTo, request);
            } else {
                requestExtendedData(rangeFrom, rangeTo, lastRadius, radius, offset, request);
            }
        }
    }

    /**
     * Fetches to - from users of the band between lastRadius and radius, sending from - offset as
     * the position inside the band: with from 35 and offset 30 the server is asked from position
     * 5.
     */
    private void requestExtendedData(final int from, final int to, final int lastRadius, final int radius,
                                     final int offset, final Request request) {

        Log.d(TAG, "requestDataExtended: requesting " + request.start + " +" + request.length + " actual request " + from + "-" + to + " offset " + offset + " for distance " + lastRadius + "-" + radius);

        ApiCallback<SearchProfilesModel> callback = new ApiCallback<SearchProfilesModel>() {

            @Override
            public void onError(ErrorType errorType, RetrofitError error,
                                SearchProfilesModel data) {
                // On error whatever is cached is delivered and the queue moves on.
                Utils.unknownErrorAlert();
                // Whatever is cached for the request is delivered and the queue moves on.
                Log.d(TAG, "requestDataExtended: onError");
                deliverResults(request);
                processNextRequest();
            }

            @Override
            public void onSuccess(SearchProfilesModel serverResponse, boolean isFromCache) {
                // A response flagged as from cache is dropped without delivering or advancing the
                // queue.
                if (isFromCache)
                    return;

                // A missing user list is treated as empty so the size checks below still work.
                if (serverResponse.users == null)
                    serverResponse.users = new ArrayList<UserDataModel>(0);

                Log.d(TAG, "requestDataExtended: response "
                        + request.start + " +" + request.length + " actual request " + from + "-" + to + " offset " + offset + " for distance " + lastRadius + "-" + radius + " results "
                        + serverResponse.users.size() + " result count " + serverResponse.resultCount);

                Pair<Integer, Integer> radiusPair = new Pair<Integer, Integer>(lastRadius, radius);

                if (distanceCounts.get(radiusPair) == null) {
                    distanceCounts.put(radiusPair, serverResponse.resultCount);
                }

                // Stored at absolute positions starting at from, not at the band-relative position
                // sent to the server.
                addResults(from, ResultType.ExtendedResult, serverResponse.users);

                // If the users end before the request does (a short band or a 40-entry probe),
                // startRequest runs again for the same request and may move to the next band now
                // that this total is known; the queue is not advanced, so busy stays true.
                if (request.start + request.length > from + serverResponse.users.size()) {
                    Log.d(TAG, "requestDataExtended: partial response, retrying");
                    startRequest(request);
                    return;
                }

                deliverResults(request);
                processNextRequest();
            }

            @Override
            public void onDataError(ErrorType errorType,
                                    BaseModel<SearchProfilesModel> serverResponse) {
                // A server-reported error shows its number, then the request is answered from the
                // cache like a transport error.
                Utils.errorAlert(serverResponse.errorNumber);
                Log.d(TAG, "requestDataExtended: onDataError");
                deliverResults(request);
                processNextRequest();
            }
        };

        // Searches by coordinates when the filter has a location, otherwise by geo id; both send
        // the same band and paging values.
        if (filterModel.isGotLocation()) {
            Calls.searchProfilesExtendedLatLon(
                    to - from,
                    from - offset,
                    filterModel.getAgeFrom(),
                    filterModel.getAgeTo(),
                    filterModel.getGender(),
                    filterModel.getMyGender(),
                    radius,
                    lastRadius,
                    filterModel.getLat(),
                    filterModel.getLon(),
                    filterModel.getCountry(),
                    callback);
        } else {
            Calls.searchProfilesExtended(
                    to - from,
                    from - offset,
                    filterModel.getAgeFrom(),
                    filterModel.getAgeTo(),
                    filterModel.getGender(),
                    filterModel.getMyGender(),
                    radius,
                    lastRadius,
                    filterModel.getGeoId(),
                    filterModel.getCountry(),
                    callback);
        }
    }

    /**
     * Searches the innermost band from 0 to the filter's radius; from goes to the server unchanged
     * because this band starts at absolute index 0.
     */
    private void requestNormalData(final int from, final int to, final Request request) {
        Log.d(TAG, "requestData: requesting " + request.start + " +" + request.length + " actual request " + from + "-" + to);
        ApiCallback<SearchProfilesModel> callback = new ApiCallback<SearchProfilesModel>() {

            @Override
            public void onError(ErrorType errorType, RetrofitError error, SearchProfilesModel data) {
                Utils.unknownErrorAlert();
                Log.d(TAG, "requestDataNormal: onError");
                deliverResults(request);
                processNextRequest();
            }

            @Override
            public void onSuccess(SearchProfilesModel serverResponse, boolean isFromCache) {
                // Unlike the extended path, responses flagged as from cache are processed like
                // network ones.
                if (serverResponse.users == null)
                    serverResponse.users = new ArrayList<UserDataModel>(0);

                Log.d(TAG, "requestData: response "
                        + request.start + " +" + request.length + " actual request "
                        + from + " +" + to + " results " + serverResponse.users.size()
                        + " result count " + serverResponse.resultCount);

                // Same key startRequest looks up for the first band, since each step list begins
                // with its own radius.
                Pair<Integer, Integer> radiusPair = new Pair<Integer, Integer>(0, filterModel.getRadius());

                if (distanceCounts.get(radiusPair) == null) {
                    distanceCounts.put(radiusPair, serverResponse.resultCount);
                }

                addResults(from, ResultType.SearchResult, serverResponse.users);

                // Same completeness check and retry as the extended path.
                if (request.start + request.length > from + serverResponse.users.size()) {
                    Log.d(TAG, "requestData: partial response, retrying");
                    startRequest(request);
                    return;
                }

                deliverResults(request);
                processNextRequest();
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<SearchProfilesModel> serverResponse) {
                Log.d(TAG, "requestDataNormal: onDataError");
                Utils.errorAlert(serverResponse.errorNumber);
                deliverResults(request);
                processNextRequest();
            }
        };

        if (filterModel.isGotLocation()) {
            Calls.searchProfilesLatLon(
                    to - from,
                    from,
                    filterModel.getAgeFrom(),
                    filterModel.getAgeTo(),
                    filterModel.getGender(),
                    filterModel.getMyGender(),
                    filterModel.getRadius(),
                    filterModel.getLat(),
                    filterModel.getLon(),
                    filterModel.getCountry(),
                    callback);
        } else {
            Calls.searchProfiles(
                    to - from,
                    from,
                    filterModel.getAgeFrom(),
                    filterModel.getAgeTo(),
                    filterModel.getGender(),
                    filterModel.getMyGender(),
                    filterModel.getRadius(),
                    filterModel.getGeoId(),
                    filterModel.getCountry(),
                    callback);
        }
    }

    /**
     * A fully cached range is answered without taking the lock; otherwise checking busy and then
     * queueing or starting happen together under the lock, so two callers cannot both start a
     * fetch, and the runnable is called later on the main thread.
     */
    @Override
    public void loadResults(int start, int length, ResultProvider.ResultRunnable<Result> resultRunnable) {
        Request request = new Request(start, length, resultRunnable);

        if (!hasMissing(start, length)) {
            deliverResults(request);
            return;
        }

        synchronized (lock) {
            if (busy) {
                pendingRequests.add(request);
            } else {
                startRequest(request);
            }
        }
    }

    /**
     * Equality and hashCode use only the filter model, so providers with equal filters match even
     * when their caches and queues differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchResultProvider that = (SearchResultProvider) o;

        return filterModel.equals(that.filterModel);
    }

    /**
     * Only the filter model is saved; cached results, band totals and queued requests are not, so
     * a restored provider starts empty.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putBundle("searchFilterModel", filterModel.toBundle());
        return bundle;
    }

    /**
     * One caller's page: absolute start, length and the callback that receives it.
     */
    private static class Request {
        public final int start;
        public final int length;
        public final ResultRunnable<Result> resultRunnable;

        public Request(int start, int length, ResultRunnable<Result> resultRunnable) {
            this.start = start;
            this.length = length;
            this.resultRunnable = resultRunnable;
        }
    }

    /**
     * Rebuilds a provider from toBundle's output under the same key.
     */
    private static class Factory implements Bundleable.Factory<SearchResultProvider> {
        @Override
        public SearchResultProvider createFromBundle(Bundle bundle) {
            SearchFilterModel filterModel = new SearchFilterModel();
            filterModel.fromBundle(bundle.getBundle("searchFilterModel"));

            return new SearchResultProvider(filterModel);
        }
    }

    static {
        // Runs when the class is initialized, registering the factory with BundleableCache for
        // this class.
        BundleableCache.registerFactory(SearchResultProvider.class, new Factory());
    }

    /**
     * Returns the first absent index in [from, to), or -1 when all are present.
     */
    private int findFirstMissing(int from, int to) {
        for (int i = from; i < to; i++) {
            if (results.indexOfKey(i) < 0)
                return i;
        }

        return -1;
    }

    /**
     * Returns one past the last absent index in [from, to) as an exclusive end: for 0-40 with only
     * 29 absent it returns 30, and -1 when none are absent.
     */
    private int findLastMissing(int from, int to) {
        for (int i = to - 1; i >= from; i--) {
            if (results.indexOfKey(i) < 0)
                return i + 1;
        }

        return -1;
    }

    /**
     * True if any index in [start, start+length) is absent; a zero or negative length gives false.
     */
    private boolean hasMissing(int start, int length) {
        boolean foundMissing = false;

        for (int i = 0; i < length; i++) {
            if (results.indexOfKey(start + i) < 0) {
                foundMissing = true;
                break;
            }
        }

        return foundMissing;
    }

    @Override
    public int hashCode() {
        return filterModel.hashCode();
    }

    /**
     * Drops queued requests without calling their runnables; a fetch already running still
     * completes and delivers.
     */
    public void clearPendingRequests() {
        pendingRequests.clear();
    }
}
