/*
 * Uploads image files in the background with one AsyncTask per image and keeps upload state across
 * app restarts. Images go into a queued list through enqueue, move into an active list through
 * startQueued, and each UploadTask then reports start, progress, success, failure or cancellation
 * back to the singleton. The singleton updates the active list, persists both lists as JSON
 * through two PersistentStorage strings, and forwards each event to the registered listeners.
 * Every Image state change also persists both lists. Both lists are guarded by activeLock.
 */
package com.symedex.bildkontakte.services;

import android.os.AsyncTask;
import android.util.Log;

import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.CountingFileRequestBody;
import com.symedex.bildkontakte.data.SessionHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.utils.Utils;
import com.symedex.bildkontakte.utils.persistence.PersistentStorage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class ImageUploadService {
    private final static String TAG = "ImageUploadService";

    private static ImageUploadService instance = new ImageUploadService();

    /**
     * Images handed to startQueued stay here while uploading; finished and canceled images are
     * removed from it, while failed ones remain so they can be resumed or removed.
     */
    private List<Image> activeImages = new ArrayList<Image>();

    private List<Image> queuedImages = new ArrayList<Image>();

    /**
     * Both storages share one storage name and differ only by key, one per list.
     */
    private PersistentStorage.String activeStorage = new PersistentStorage.String(PersistentStorage.ClearSetting.Delete, "imageUploadServiceStorage", "activeImageUploads", null);
    private PersistentStorage.String queuedStorage = new PersistentStorage.String(PersistentStorage.ClearSetting.Delete, "imageUploadServiceStorage", "queuedImageUploads", null);

    private final Gson gson;

    private List<UploadStateListener> listeners = new ArrayList<UploadStateListener>();

    private final Object activeLock = new Object();

    private final Object queueLock = new Object();

    private OkHttpClient client = new OkHttpClient();

    private ImageUploadService() {
        GsonBuilder builder = new GsonBuilder();
        // The custom adapter controls the JSON form of each Image, so the transient uploadTask is
        // never written.
        builder.registerTypeAdapter(Image.class, new ImageTypeAdapter());
        gson = builder.create();

        // Restoring in the constructor means the lists are filled as soon as getInstance is first
        // used.
        loadState();
    }

    private void loadState() {
        synchronized (activeLock) {
            // The anonymous subclass keeps the generic type ArrayList<Image> at runtime, so Gson
            // builds Image elements through the registered adapter.
            TypeToken<ArrayList<Image>> typeToken = new TypeToken<ArrayList<Image>>() {};

            // Load active uploads from persistent storage
            if (activeStorage.get() != null) {
                activeImages = gson.fromJson(activeStorage.get(), typeToken.getType());
            }

            // Load queued uploads from persistent storage
            if (queuedStorage.get() != null) {
                queuedImages = gson.fromJson(queuedStorage.get(), typeToken.getType());
            }

            // Drop incomplete records that were read back as null elements
            activeImages.removeAll(Collections.singleton(null));
            queuedImages.removeAll(Collections.singleton(null));

            // Mark all active images that were frozen while uploading as failed
            for (Image image : activeImages) {
                if (image.getState() == Image.State.Uploading) {
                    // No task survives a restart, so an image saved as Uploading could never
                    // finish. The field is set directly because setState calls
                    // getInstance().saveState(), and the static instance is still null while this
                    // constructor runs.
                    image.state = Image.State.Failed;
                }
            }
        }
    }

    private void saveState() {
        synchronized (activeLock) {
            // Generate JSON strings
            String activeJson = gson.toJson(activeImages);
            String queueJson = gson.toJson(queuedImages);

            // Write everything to persistent storage
            activeStorage.set(activeJson);
            queuedStorage.set(queueJson);
        }
    }

    private void startUpload(Image image) {
        // Locking on the image keeps two callers from creating two tasks for the same image at
        // once.
        synchronized (image) {
            // Task already running for this image?
            if (image.uploadTask != null && image.uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // A task that has finished, failed or been canceled is replaced by a new one.
                return;
            }

            // An AsyncTask can only be executed once, so each start or resume needs a new task
            // object.
            image.uploadTask = new UploadTask(image);
            image.uploadTask.execute();
        }
    }

    public void cancelAll() {
        synchronized (activeLock) {
            // The iterator allows removing during the loop without a
            // ConcurrentModificationException.
            ListIterator<Image> iterator = activeImages.listIterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();

                // If upload task is running
                if (image.getState() == Image.State.Uploading) {
                    // Stop task and remove element
                    image.uploadTask.cancel(true);
                    // Canceling marks the gap until the task's cancel callback sets Canceled.
                    image.setState(Image.State.Canceling);
                }

                // Every active image leaves the list here, whatever its state, so the later
                // onUploadCanceled removal finds nothing to remove.
                iterator.remove();
            }
            saveState();
        }
    }

    public void removeImage(Image image) {
        synchronized (activeLock) {
            // If upload task is running
            if (image.getState() == Image.State.Uploading) {
                // Stop task and remove element
                image.uploadTask.cancel(true);
                image.setState(Image.State.Canceling);
            } else if (image.getState() == Image.State.Failed || image.getState() == Image.State.Canceled) {
                // Otherwise remove the image from active list
                synchronized (activeLock) {
                    activeImages.remove(image);
                }

                saveState();
            }
        }
    }

    /**
     * Runs on the main thread from the task callback and changes activeImages under activeLock.
     */
    protected void onUploadCanceled(Image image) {
        Log.d(TAG, "Canceling upload for image " + image.getId() + " path=" + image.getFile().getAbsolutePath());

        // Remove image from active images
        synchronized (activeLock) {
            activeImages.remove(image);
        }

        saveState();

        // Iterating over a copy lets a listener add or remove itself during the callback without
        // breaking the loop.
        for (UploadStateListener listener : new ArrayList<UploadStateListener>(listeners)) {
            listener.onCanceled(image);
        }
    }

    /**
     * Runs from onPostExecute on the main thread once the server reported success.
     */
    protected void onUploadFinished(Image image, BaseModel<StateModel> result) {
        Log.d(TAG, "Finished upload for image " + image.getId() + " path=" + image.getFile().getAbsolutePath());

        // Remove image from active images
        synchronized (activeLock) {
            activeImages.remove(image);
        }

        saveState();

        for (UploadStateListener listener : new ArrayList<UploadStateListener>(listeners)) {
            listener.onFinished(image, result);
        }
    }

    protected void onUploadProgress(Image image, Long progress) {
        // Progress is reported in bytes against the file length, e.g. 51200/204800 means a quarter
        // of the file is sent.
        Log.d(TAG, "Upload progress " + progress + "/" + image.getFile().length() + " bytes for image " + image.getId() + " path=" + image.getFile().getAbsolutePath());

        for (UploadStateListener listener : new ArrayList<UploadStateListener>(listeners)) {
            listener.onProgress(image, progress);
        }
    }

    /**
     * Called from onPreExecute on the main thread before the background work starts; maxProgress
     * is the file length in bytes.
     */
    protected void onUploadStarted(Image image, Long maxProgress) {
        Log.d(TAG, "Starting upload for image " + image.getId() + " path=" + image.getFile().getAbsolutePath());

        saveState();

        for (UploadStateListener listener : new ArrayList<UploadStateListener>(listeners)) {
            listener.onStarted(image, maxProgress);
        }
    }

    /**
     * Unlike finish and cancel, failure leaves the image in the active list so resumeUpload or
     * removeImage can act on it later.
     */
    protected void onUploadFailed(Image image, BaseModel result, Exception e) {
        Log.d(TAG, "Upload failed for image " + image.getId() + " path=" + image.getFile().getAbsolutePath());

        for (UploadStateListener listener : new ArrayList<UploadStateListener>(listeners)) {
            listener.onFailed(image, result, e);
        }
    }

    /**
     * Only stores the image; nothing uploads until startQueued moves it to the active list.
     */
    public void enqueue(Image image) {
        synchronized (activeLock) {
            queuedImages.add(image);
            saveState();
        }
    }

    /**
     * The duplicate check keeps one listener from getting each event twice.
     */
    public void addListener(UploadStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearQueue() {
        synchronized (activeLock) {
            queuedImages.clear();
            saveState();
        }
    }

    /**
     * Starts a new task only for Queued, Failed or Canceled images; the image is not added to
     * either list here.
     */
    public void resumeUpload(Image image) {
        if (image.getState() == Image.State.Queued ||
            image.getState() == Image.State.Failed ||
            image.getState() == Image.State.Canceled) {
            startUpload(image);
        }
    }

    public void removeListener(UploadStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void startQueued() {
        synchronized (activeLock) {
            // Queued images move to the active list before any task starts, so callbacks find them
            // there.
            activeImages.addAll(queuedImages);
            queuedImages.clear();

            for (Image item : activeImages) {
                // Only Queued images start here; Failed ones already in the active list wait for
                // resumeUpload.
                if (item.getState() == Image.State.Queued) {
                    startUpload(item);
                }
            }

            saveState();
        }
    }

    public static ImageUploadService getInstance() {
        return instance;
    }

    /**
     * Returns the internal list itself, so callers see later changes and any change they make
     * affects what saveState writes.
     */
    public List<Image> getActiveImages() {
        return activeImages;
    }

    protected OkHttpClient getClient() {
        return client;
    }

    public List<Image> getQueuedImages() {
        return queuedImages;
    }

    /**
     * An upload job: the file and its kind, two hashes, a generated id and the current state;
     * uploadTask links it to its running task.
     */
    public static class Image {
        protected UploadTask uploadTask;

        private final String id;
        private final File file;
        private final Type type;
        private final String hash;
        private final String originalHash;
        private State state;

        public enum Type {
            /**
             * Photocheck picture
             */
            Fotocheck,

            /**
             * Id card picture
             */
            IdCheck,

            /**
             * Profile picture
             */
            UserImage
        }

        public enum State {
            /**
             * Image is queued for the upload
             */
            Queued,

            /**
             * Image is being uploaded
             */
            Uploading,

            /**
             * Upload failed
             */
            Failed,

            /**
             * Image is being canceled
             */
            Canceling,

            /**
             * Upload was canceled
             */
            Canceled,

            /**
             * Image was successfully uploaded
             */
            Finished
        }

        /**
         * Deserialization constructor
         */
        public Image(String id, File file, Type type, String hash, String originalHash, State state) {
            this.id = id;
            this.file = file;
            this.type = type;
            this.hash = hash;
            this.originalHash = originalHash;
            this.state = state;
        }

        /**
         * Each state change saves both lists through the singleton, so the stored state follows
         * every transition.
         */
        public void setState(State state) {
            this.state = state;

            // Synchronize image states
            ImageUploadService.getInstance().saveState();
        }

        /**
         * New images start as Queued with a random 32-character id, used in log output and as the
         * request tag.
         */
        public Image(File file, Type type, String hash, String originalHash) {
            this(generateId(), file, type, hash, originalHash, State.Queued);
        }

        private static String generateId() {
            return Utils.randomString(32);
        }

        public File getFile() {
            return file;
        }

        public String getId() {
            return id;
        }

        public String getOriginalHash() {
            return originalHash;
        }

        public State getState() {
            return state;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * Stores an Image as a flat JSON object of six strings, with the file as its path and both
     * enums by name.
     */
    private static class ImageTypeAdapter extends TypeAdapter<Image> {
        @Override
        public Image read(JsonReader reader) throws IOException {
            String id = null;
            String file = null;
            Image.Type type = null;
            String imageHash = null;
            String originalHash = null;
            Image.State state = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                switch (name) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "file":
                        file = reader.nextString();
                        break;
                    case "type":
                        // valueOf throws IllegalArgumentException for a name that matches no
                        // constant.
                        type = Image.Type.valueOf(reader.nextString());
                        break;
                        case "hash":
                            imageHash = reader.nextString();
                            break;
                    case "originalHash":
                        originalHash = reader.nextString();
                        break;
                    case "state":
                        state = Image.State.valueOf(reader.nextString());
                        break;
                }
            }
            reader.endObject();

            // When the check on the six read values holds, null is returned in place of an Image;
            // loadState then drops these entries.
            if (Utils.isAnyNull(id, file, type, imageHash, originalHash, state)) {
                return null;
            }

            return new Image(id, new File(file), type, imageHash, originalHash, state);
        }

        @Override
        public void write(JsonWriter writer, Image image) throws IOException {
            writer.beginObject();

            writer.name("id").value(image.id);
            // The file is stored as its path string and rebuilt with new File on read.
            writer.name("file").value(image.file.toString());
            writer.name("hash").value(image.hash);
            writer.name("type").value(image.type.toString());
            writer.name("originalHash").value(image.originalHash);
            writer.name("state").value(image.state.toString());

            writer.endObject();
        }
    }

    public static interface UploadStateListener {
        void onStarted(Image image, Long maxProgress);

        void onProgress(Image image, Long progress);

        void onFinished(Image image, BaseModel<StateModel> result);

        void onFailed(Image image, BaseModel result, Exception e);

        void onCanceled(Image image);
    }

    protected static class UploadTask extends AsyncTask<Void, Long, UploadResult> {
        private Image image;

        /**
         * Holds the last HTTP response of this task.
         */
        Response response;

        /**
         * Kept as a field so the progress callback can cancel the running HTTP call.
         */
        private Call call;

        private Exception exception;

        public UploadTask(Image image) {
            this.image = image;
        }

        @Override
        protected UploadResult doInBackground(Void... params) {
            UploadResult result = new UploadResult();

            try {
                // UserImage uses this default endpoint; the switch below swaps it for the two
                // validation kinds.
                String apiMethod = "/api/userImage/upload/";

                switch (image.getType()) {
                    case Fotocheck:
                        apiMethod = "/api/validation/photocheck/upload/";
                        break;

                    case IdCheck:
                        apiMethod = "/api/validation/idCard/upload/";
                        break;
                }

                // Multipart form with the file under the field name image plus the original hash
                // as checksum; the counting body reports bytes written as they are sent.
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"image\"; filename=\"" + image.getFile().getName() + "\""),
                                new CountingFileRequestBody(image.getFile(), new CountingFileRequestBody.ProgressListener() {
                                    @Override
                                    public void onProgress(long progress) {
                                        // AsyncTask.cancel alone does not stop a blocking HTTP
                                        // call, so each progress report checks for cancellation
                                        // and cancels the call itself.
                                        if (isCancelled() && call != null) {
                                            call.cancel();
                                        }

                                        // publishProgress hands the byte count to onProgressUpdate
                                        // on the main thread.
                                        publishProgress(progress);
                                    }
                                }))
                        .addFormDataPart("checksum", image.getOriginalHash())
                        .build();

                // The request is tagged with the image id and authorized with the current
                // session's bearer token.
                Request request = new Request.Builder()
                        .tag(image.getId())
                        .header("Authorization", "Bearer " + SessionHandler.getInstance().getAuthToken())
                        .url(Calls.getApiBaseUrl() + apiMethod + "?appVersion=1.17.1")
                        .post(requestBody)
                        .build();

                call = ImageUploadService.getInstance().getClient().newCall(request);

                // Uploading is set and persisted before the blocking call, so a restart during the
                // call finds Uploading and loadState turns it into Failed.
                image.setState(Image.State.Uploading);
                response = call.execute();

                // A non-2xx status returns no result at all, which onPostExecute treats as a
                // failure with no error model.
                if (!response.isSuccessful()) {
                    exception = null;
                    return null;
                }

                String responseBody = response.body().string();
                Gson gson = new Gson();

                Log.d(ImageUploadService.TAG, "Response:\n" + responseBody);

                try {
                    // The body is first read as a success model; if it does not fit that shape, it
                    // is parsed again as a model holding a list of integers for the failure path.
                    result.successModel = gson.fromJson(responseBody, new TypeToken<BaseModel<StateModel>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    result.exception = e;
                    result.errorModel = gson.fromJson(responseBody, new TypeToken<BaseModel<List<Integer>>>(){}.getType());
                }
            } catch (Exception e) {
                // Any other exception, such as an I/O error or a canceled call, ends here, leaving
                // successModel null so the task counts as failed.
                result.exception = e;
            }

            return result;
        }

        @Override
        protected void onCancelled(UploadResult result) {
            this.image.setState(Image.State.Canceled);
            instance.onUploadCanceled(this.image);
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            // Three cases fail: no result (HTTP error), no success model (exception or unreadable
            // body), or a success model whose error flag is set.
            if (result == null || result.successModel == null || result.successModel.error) {
                this.image.setState(Image.State.Failed);
                instance.onUploadFailed(this.image, result != null ? result.errorModel : null, this.exception);
            } else {
                this.image.setState(Image.State.Finished);
                instance.onUploadFinished(this.image, result.successModel);
            }
        }

        @Override
        protected void onCancelled() {
            this.image.setState(Image.State.Canceled);
            instance.onUploadCanceled(this.image);
        }


        @Override
        protected void onProgressUpdate(Long... progress) {
            // Only the first value is used, as doInBackground publishes one byte count per call.
            instance.onUploadProgress(this.image, progress[0]);
        }

        @Override
        protected void onPreExecute() {
            instance.onUploadStarted(this.image, this.image.getFile().length());
        }
    }

    /**
     * Carries the outcome of doInBackground to the main thread; at most one of the two models is
     * normally set.
     */
    protected static class UploadResult {
        public BaseModel<StateModel> successModel;
        public BaseModel<List<Integer>> errorModel;
        public Exception exception;
    }
}
