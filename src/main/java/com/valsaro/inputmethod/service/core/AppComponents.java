/*
 * Central holder for input-method components. onInit creates the preferences, the settings and two
 * databases, then registers one AsyncLoader per numeric id, each built by TaskFactory and kept in
 * a SparseArray. The getters look up a loader by id and either return the loader itself or cast
 * the result of its get() to the wanted interface; an id that was never registered yields null.
 * Events and login or download requests go to the public fields eventListener and assistClient,
 * which are set from outside and may be null. onInit must run before any getter, because the
 * loaders and databases only exist after it.
 */
package com.valsaro.inputmethod.service.core;

import android.content.Context;
import android.util.SparseArray;

import com.valsaro.common.cache.AsyncSharedPreferences;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.EventListener;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.aidl.CandidateController;
import com.valsaro.inputmethod.service.aidl.CandidateHolder;
import com.valsaro.inputmethod.service.aidl.CandidateListener;
import com.valsaro.inputmethod.service.aidl.CandidateService;
import com.valsaro.inputmethod.service.aidl.ContentManager;
import com.valsaro.inputmethod.service.aidl.EmojiSource;
import com.valsaro.inputmethod.service.aidl.FlushableLoader;
import com.valsaro.inputmethod.service.aidl.InputViewProvider;
import com.valsaro.inputmethod.service.aidl.ItemRepository;
import com.valsaro.inputmethod.service.aidl.PhraseDataCallback;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.aidl.Supplier;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.symbol.SymbolProvider;
import com.valsaro.inputmethod.service.expression.ThemeLoader;
import com.valsaro.inputmethod.service.layout.data.LayoutDataProvider;
import com.valsaro.inputmethod.service.core.data.emoticon.EmoticonProvider;
import com.valsaro.inputmethod.service.menu.config.MenuManager;
import com.valsaro.inputmethod.service.core.data.gold.PassthroughHolder;
import com.valsaro.inputmethod.service.phrase.SelfResult;
import com.valsaro.inputmethod.service.email.EmailSuffixLoader;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.PasteSignTask;
import com.valsaro.inputmethod.service.ipc.TaskFactory;
import com.valsaro.inputmethod.service.ipc.UserPhraseManager;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.service.candidate.SkinDataImpl;
import com.valsaro.inputmethod.service.dao.ImeCacheDatabase;
import com.valsaro.inputmethod.service.dao.UserPhraseDatabase;
import com.valsaro.inputmethod.serviceconn.ContextService;

public final class AppComponents extends ContextService implements ServiceContext {

    public UserSettings settings;
    public InnerPreferences preferences;
    /**
     * Shared with UserSettings, so that each settings change stamps the current time into
     * preferences.
     */
    public AsyncSharedPreferences.Listener listener;
    /**
     * Keyed by service id and holding one loader per id; it is created lazily by the first
     * register.
     */
    private SparseArray<AsyncLoader<?, ?, ?>> services;
    private UserPhraseDatabase userPhraseDatabase;
    private ImeCacheDatabase imeCacheDatabase;
    /**
     * Set in onInit and passed to TaskFactory for every loader.
     */
    public Context context;
    public AssistClient assistClient;
    /**
     * Target of onEvent; while it is null, events are dropped.
     */
    public EventListener eventListener;
    public ImeContext imeContext;

    /**
     * An id that is already present is ignored, so a repeated register keeps the first loader.
     * params.release() runs before the loader is built, and params then becomes the loader's
     * listener. A null loader from TaskFactory throws.
     */
    private void register(int serviceId, ValueHolder params) {
        if (isRegistered(serviceId)) {
            return;
        }

        params.release();
        AsyncLoader loader = TaskFactory.create(context, serviceId, this, this,
                imeCacheDatabase, userPhraseDatabase);
        if (loader == null) {
            throw new RuntimeException("business data impl must be impled");
        }

        if (services == null) {
            services = new SparseArray<>();
        }

        loader.setListener(params);
        services.put(serviceId, loader);
    }

    private boolean isRegistered(int serviceId) {
        // False when the map is missing, empty or has no entry for the id; before onInit, for
        // example, every id is unregistered.
        return !(services == null || services.size() == 0 || services.get(serviceId) == null);
    }

    /**
     * Returns the stored loader itself as the Supplier, or null for an unknown id.
     */
    public final Supplier getSupplier(int serviceId) {
        if (!isRegistered(serviceId)) {
            return null;
        }
        return services.get(serviceId);
    }

    @Override
    public final void onEvent(int event, Object data) {
        // Reads the field once into a local, so the field becoming null between the check and the
        // call cannot throw.
        EventListener eventListener = this.eventListener;
        if (eventListener == null) {
            return;
        }
        eventListener.onEvent(event, data);
    }

    @Override
    public final LoginResponse getLoginResponse() {
        AssistClient assistClient = this.assistClient;
        if (assistClient == null) {
            return null;
        }
        return assistClient.getLoginResponse();
    }

    @Override
    public final void onInit(Context context) {
        this.context = context;
        // preferences is read when onChanged fires, so it is assigned before settings, which
        // receives this listener and could report a change.
        this.listener = new AsyncSharedPreferences.Listener() {
            @Override
            public void onChanged() {
                preferences.setSettingsUpdateTime(System.currentTimeMillis());
            }
        };
        this.preferences = new InnerPreferences(context);
        this.settings = new UserSettings(context, listener);
        // Both databases must exist before register, because TaskFactory receives them.
        this.imeCacheDatabase = new ImeCacheDatabase(context);
        this.userPhraseDatabase = new UserPhraseDatabase(context);
        // Each loader comes from TaskFactory.create with the given id. Some ids share a listener
        // type: 3 and 15 both get a ThemeLoader, and 12, 13, 14, 16 and 17 each get a
        // PassthroughHolder.
        register(1, new LayoutDataProvider(context));
        register(2, new SymbolProvider(context));
        register(3, new ThemeLoader(context));
        register(5, new EmoticonProvider(context));
        register(6, new MenuManager(context));
        register(9, new EmailSuffixLoader(context));
        register(10, new SelfResult());
        register(12, new PassthroughHolder());
        register(13, new PassthroughHolder());
        register(14, new PassthroughHolder());
        register(15, new ThemeLoader(context));
        register(16, new PassthroughHolder());
        register(17, new PassthroughHolder());
    }

    @Override
    public final InputViewProvider getInputViewProvider() {
        // Loader 1 is cast to SkinDataImpl and its skinManager is returned; getItemRepository and
        // getCandidateHolder read other fields of the same object.
        SkinDataImpl impl = (SkinDataImpl) getSupplier(1);
        if (impl == null) {
            return null;
        }
        return impl.skinManager;
    }

    @Override
    public final FlushableLoader getFlushableLoader() {
        // Unlike the id-1 field lookups, this returns what the loader's get() yields, cast to
        // FlushableLoader.
        Supplier supplier = getSupplier(6);
        if (supplier == null) {
            return null;
        }
        return (FlushableLoader) supplier.get();
    }

    @Override
    public final UserSettings getSettings() {
        return settings;
    }

    @Override
    public final InnerPreferences getPreferences() {
        return preferences;
    }

    public final CandidateService getCandidateService() {
        // Uses get() on loader 1, whereas getInputViewProvider reads fields of the loader object.
        Supplier supplier = getSupplier(1);
        if (supplier == null) {
            return null;
        }
        return (CandidateService) supplier.get();
    }

    public final CandidateListener getCandidateListener() {
        Supplier supplier = getSupplier(2);
        if (supplier == null) {
            return null;
        }
        return (CandidateListener) supplier.get();
    }

    public final ItemRepository getItemRepository() {
        SkinDataImpl impl = (SkinDataImpl) getSupplier(1);
        if (impl == null) {
            return null;
        }
        return impl.keyboardController;
    }

    public final CandidateHolder getCandidateHolder() {
        SkinDataImpl impl = (SkinDataImpl) getSupplier(1);
        if (impl == null) {
            return null;
        }
        return impl.dataLoader;
    }

    public final ContentManager getContentManager() {
        Supplier supplier = getSupplier(3);
        if (supplier == null) {
            return null;
        }
        return (ContentManager) supplier.get();
    }

    @Override
    public final DownloadTaskService getDownloadService() {
        AssistClient assistClient = this.assistClient;
        if (assistClient == null) {
            return null;
        }
        return assistClient.getDownloadApi();
    }

    public final ResultCallback getResultCallback() {
        // Id 15 is the second loader that onInit registers with a ThemeLoader listener.
        Supplier supplier = getSupplier(15);
        if (supplier == null) {
            return null;
        }
        return (ResultCallback) supplier.get();
    }

    public final CandidateController getCandidateController() {
        Supplier supplier = getSupplier(5);
        if (supplier == null) {
            return null;
        }
        return (CandidateController) supplier.get();
    }

    public final EmojiSource getEmojiSource() {
        // Loader 10 itself is cast to UserPhraseManager; an unregistered id yields null.
        UserPhraseManager phraseManager = (UserPhraseManager) getSupplier(10);
        return phraseManager == null ? null : phraseManager;
    }

    public final PhraseDataCallback getPhraseDataCallback() {
        PasteSignTask signTask = (PasteSignTask) getSupplier(16);
        return signTask == null ? null : signTask;
    }
}
